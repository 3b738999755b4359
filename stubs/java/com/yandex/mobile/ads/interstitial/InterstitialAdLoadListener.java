// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): told whether an interstitial ad has loaded.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdRequestError;

public interface InterstitialAdLoadListener {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdFailedToLoad(AdRequestError error);
}
