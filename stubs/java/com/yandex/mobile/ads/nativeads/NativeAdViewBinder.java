// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): the views of a NativeAdView that a NativeAd fills, collected by its Builder.
package com.yandex.mobile.ads.nativeads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class NativeAdViewBinder {
    final TextView ageView;
    final TextView bodyView;
    final Button callToActionView;
    final TextView domainView;
    final TextView priceView;
    final Rating ratingView;
    final TextView reviewCountView;
    final TextView sponsoredView;
    final TextView titleView;
    final TextView warningView;

    private NativeAdViewBinder(Builder b) {
        ageView = b.ageView;
        bodyView = b.bodyView;
        callToActionView = b.callToActionView;
        domainView = b.domainView;
        priceView = b.priceView;
        ratingView = b.ratingView;
        reviewCountView = b.reviewCountView;
        sponsoredView = b.sponsoredView;
        titleView = b.titleView;
        warningView = b.warningView;
    }

    public static final class Builder {
        private TextView ageView;
        private TextView bodyView;
        private Button callToActionView;
        private TextView domainView;
        private TextView priceView;
        private Rating ratingView;
        private TextView reviewCountView;
        private TextView sponsoredView;
        private TextView titleView;
        private TextView warningView;

        public Builder(NativeAdView nativeAdView) {
        }

        public Builder setAgeView(TextView view) {
            ageView = view;
            return this;
        }

        public Builder setBodyView(TextView view) {
            bodyView = view;
            return this;
        }

        public Builder setCallToActionView(Button view) {
            callToActionView = view;
            return this;
        }

        public Builder setDomainView(TextView view) {
            domainView = view;
            return this;
        }

        public Builder setFaviconView(ImageView view) {
            // The house ad has no images: nothing is bound here.
            return this;
        }

        public Builder setFeedbackView(ImageView view) {
            // The house ad has no images: nothing is bound here.
            return this;
        }

        public Builder setIconView(ImageView view) {
            // The house ad has no images: nothing is bound here.
            return this;
        }

        public Builder setMediaView(MediaView view) {
            // The house ad has no images: nothing is bound here.
            return this;
        }

        public Builder setPriceView(TextView view) {
            priceView = view;
            return this;
        }

        public <T extends View & Rating> Builder setRatingView(T view) {
            ratingView = view;
            return this;
        }

        public Builder setReviewCountView(TextView view) {
            reviewCountView = view;
            return this;
        }

        public Builder setSponsoredView(TextView view) {
            sponsoredView = view;
            return this;
        }

        public Builder setTitleView(TextView view) {
            titleView = view;
            return this;
        }

        public Builder setWarningView(TextView view) {
            warningView = view;
            return this;
        }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }
    }
}
