// Stand-in for the Yandex Mobile Ads SDK (replaces com.yandex.android:mobileads; no ad network here): show() reports shown, impression, reward and dismissed, on the main thread, to the listener set by then.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.ImpressionData;

public class RewardedAd {
    private RewardedAdEventListener listener;

    RewardedAd() {
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Posted, so a listener set right after show() still hears every event.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdShown();
            }
            if (listener != null) {
                listener.onAdImpression(new ImpressionData());
            }
            if (listener != null) {
                listener.onRewarded(new Reward());
            }
            if (listener != null) {
                listener.onAdDismissed();
            }
        });
    }
}
