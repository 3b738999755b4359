// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): a view that shows a native ad's rating.
package com.yandex.mobile.ads.nativeads;

public interface Rating {
    void setRating(float rating);

    float getRating();
}
