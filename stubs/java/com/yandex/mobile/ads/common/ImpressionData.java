// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): the impression record handed to onAdImpression.
package com.yandex.mobile.ads.common;

public final class ImpressionData {
}
