// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): the type of a failed show (the stand-in ads never fail to show).
package com.yandex.mobile.ads.common;

public final class AdError {
}
