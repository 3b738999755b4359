// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): a plain house ad whose texts and rating bindNativeAd writes into the bound views.
package com.yandex.mobile.ads.nativeads;

import android.widget.TextView;

public class NativeAd {
    private final String title;
    private final String body;
    private final String domain = "localhost";
    private final String sponsored = "Advertising";
    private final String callToAction = "Open";
    private final String age = "0+";
    private final String price = "Free";
    private final String reviewCount = "0";
    private final String warning = "House ad";
    private final float rating = 5f;

    /**
     * Each text is fixed or made from the ad unit id, while the SDK fills them from the ad it was
     * served.
     */
    NativeAd(String adUnitId) {
        title = "Ad " + adUnitId;
        body = "House ad for the ad unit " + adUnitId;
    }

    public void bindNativeAd(NativeAdViewBinder binder) throws NativeAdException {
        setText(binder.titleView, title);
        setText(binder.bodyView, body);
        setText(binder.domainView, domain);
        setText(binder.sponsoredView, sponsored);
        setText(binder.callToActionView, callToAction);
        setText(binder.ageView, age);
        setText(binder.priceView, price);
        setText(binder.reviewCountView, reviewCount);
        setText(binder.warningView, warning);
        if (binder.ratingView != null) {
            binder.ratingView.setRating(rating);
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
