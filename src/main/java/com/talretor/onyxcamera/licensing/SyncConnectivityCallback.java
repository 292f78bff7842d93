/*
 * Receives the connectivity result for SyncJobStarter and, when online, runs a LicenseSyncJob with
 * the context, job parameters and finish callback it was built with.
 */
package com.talretor.onyxcamera.licensing;

import android.app.job.JobParameters;
import android.content.Context;

import timber.log.Timber;

import com.talretor.onyxcamera.util.InternetChecker;

class SyncConnectivityCallback implements InternetChecker.InternetCheckListener {final SyncJobStarter listener;

final Context maybeAppContext;

final JobParameters maybeJobParameters;

final LicenseSyncJob.SyncJobCallback maybeSyncJobCallback;

SyncConnectivityCallback(SyncJobStarter syncJobStarter, Context appContext, JobParameters jobParameters, LicenseSyncJob.SyncJobCallback syncJobCallback) {
    this.listener = syncJobStarter;
    this.maybeAppContext = appContext;
    this.maybeJobParameters = jobParameters;
    this.maybeSyncJobCallback = syncJobCallback;
}

@Override
public void onInternetChecked(boolean isInternetAvailable, Exception e) {
    if (isInternetAvailable) {
        // start2 returns right after starting the check, and the job's result arrives later
        // through the SyncJobCallback.
        new LicenseSyncJob(this.maybeAppContext, this.maybeJobParameters, this.maybeSyncJobCallback).start2();
        Timber.d("Good! Connected to Internet");
        return;
    }
    // When offline the job is not started, so this path makes no onJobFinished call to the
    // SyncJobCallback.
    Timber.e(e, "Not connected to the Internet", new Object[0]);
}}
