// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): told when MobileAds.initialize has finished.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
