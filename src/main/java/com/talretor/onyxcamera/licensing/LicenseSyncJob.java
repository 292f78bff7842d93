package com.talretor.onyxcamera.licensing;

import android.app.job.JobParameters;
import android.content.Context;

import timber.log.Timber;

/**
 * After the job starts, the thread is still running (therefore
 *  use a callback that provides notification when the job is complete).
 */

public class LicenseSyncJob implements LicenseChecker.ResultCallback {
    private JobParameters jobParameters;
    private Context appContext;
    private LicensePrefs prefs;
    private SyncJobCallback callback;

    public LicenseSyncJob(Context appContext, JobParameters jobParameters, SyncJobCallback callback) {
        this.appContext = appContext;
        this.jobParameters = jobParameters;
        this.callback = callback;
        this.prefs = new LicensePrefs();
    }

    /**
     * Runs checkAndValidate with the stored key; the result arrives later in onResult.
     */
    public void start2() {
        LicenseChecker checker = new LicenseChecker(this);
        checker.checkAndValidate(this.appContext, this.prefs.getLicenseKey(this.appContext));
    }

    @Override
    public void onResult(boolean result, String errorMessage) {
        // Only a valid result clears the usage count and schedules the next sync; the job is
        // reported finished either way, when a callback is set.
        if (result) {
            this.prefs.resetSync(this.appContext);
            Timber.d("License info successfully synced.");
        }
        if (callback != null) {
            callback.onJobFinished(jobParameters);
        }
    }

    /**
     * Notified with the job parameters when the sync job has finished.
     */
    public interface SyncJobCallback {
        void onJobFinished(JobParameters params);
    }
}
