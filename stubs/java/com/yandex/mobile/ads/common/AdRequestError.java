// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): the type of a failed load (the stand-in loaders never fail).
package com.yandex.mobile.ads.common;

public final class AdRequestError {
}
