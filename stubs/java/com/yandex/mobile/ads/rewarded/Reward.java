// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): the reward handed to onRewarded after a rewarded ad is watched.
package com.yandex.mobile.ads.rewarded;

public final class Reward {
    Reward() {
    }
}
