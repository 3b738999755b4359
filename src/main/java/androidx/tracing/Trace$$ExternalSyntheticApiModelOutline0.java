/*
 * Static helpers that each create a platform builder or make one platform call, so callers reach
 * these Android API types only through these methods; no state is shared.
 */
package androidx.tracing;

import android.adservices.measurement.DeletionRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;
import android.webkit.TracingConfig;

import androidx.work.impl.foreground.SystemForegroundService;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Empty body, so calling it has no effect.
     */
    public static void m_6() {
    }

    public static DeletionRequest.Builder m() {
        return new DeletionRequest.Builder();
    }

    public static GetTopicsRequest.Builder m_4() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Passes i through as the trigger's flags.
     */
    public static JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static TracingConfig.Builder m_5() {
        return new TracingConfig.Builder();
    }

    /**
     * Uses the three-argument startForeground, where i2 is the foreground service type.
     */
    public static void m(SystemForegroundService systemForegroundService, int i, Notification notification, int i2) {
        systemForegroundService.startForeground(i, notification, i2);
    }
}
