// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): the checked exception bindNativeAd declares.
package com.yandex.mobile.ads.nativeads;

public class NativeAdException extends Exception {
    public NativeAdException(String message) {
        super(message);
    }
}
