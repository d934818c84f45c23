package androidx.tracing;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Static wrappers around platform API calls.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {

    /**
     * Returns the {@link Application} that owns the service instance.
     *
     * @param instance {@link SystemJobService} instance to find out the parent
     */
    public static Application m(SystemJobService instance) {
        return instance.getApplication();
    }

    /**
    * Returns the application {@link android.content.Context} of the {@link SystemJobService} instance
    *
    * @param instance {@link SystemJobService} instance to find out the context
    */
    public static Context m_3(SystemJobService instance) {
        // Unlike the Application above, this returns a Context, so callers needing the Application
        // type must use the other wrapper.
        return instance.getApplicationContext();
    }

    /**
     * Sets the display cutout mode of the given layout params.
     *
     * @param instance {@link WindowManager.LayoutParams} to update
     * @param mode value corresponding to the cutout mode
     */
    public static void m(WindowManager.LayoutParams instance, int mode) {
        // layoutInDisplayCutoutMode is a field added in API 28; the value is stored as given and
        // is not checked against the platform's cutout mode constants.
        instance.layoutInDisplayCutoutMode = mode;
    }

    /**
     * Sets the content mime types of the {@link EditorInfo}
     *
     * @param instance {@link EditorInfo} holding the information about the current field
     * for input
     * @param types the array of content mime types that are considered as valid inputs
     */
    public static void m(EditorInfo instance, String[] types) {
        // The array reference is assigned directly, so later changes made by the caller to the
        // same array are seen through the EditorInfo.
        instance.contentMimeTypes = types;
    }

    /**
     * Notifies the JobService that the job has completed.
     *
     * @param instance {@link SystemJobService} instance running the job
     * @param params {@link JobParameters} of the finished job
     * @param needsReschedule {@code true} if the job needs to be rescheduled for execution
     */
    public static void m(
            SystemJobService instance, JobParameters params, boolean needsReschedule) {
        // After this call the system releases the job's wake lock; passing true asks the scheduler
        // to run the job again under its back-off policy.
        instance.jobFinished(params, needsReschedule);
    }

    /**
     * Like {@link SystemForegroundService#startForeground(int, Notification)} but allows to specify
     * the type of the work being done in the foreground.
     *
     * @param instance {@link SystemForegroundService} instance to start in the foreground
     * @param notificationId the id associated with the notification
     * @param notification the notification used when starting the service in foreground
     * @param foregroundServiceType the foreground service type
     */
    public static void m(
            SystemForegroundService instance,
            int notificationId,
            Notification notification,
            int foregroundServiceType) {
        // The three-argument startForeground overload exists only from API 29, so callers must
        // check the SDK level first; on older devices this call fails at runtime rather than
        // falling back.
        instance.startForeground(
                notificationId,
                notification,
                foregroundServiceType);
    }
}
