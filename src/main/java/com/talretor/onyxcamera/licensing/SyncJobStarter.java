/*
 * Entry point for a license sync: start checks internet reachability and lets
 * SyncConnectivityCallback run LicenseSyncJob. The job parameters and callback may be null, as
 * NetworkConnectivityCallback passes them.
 */
package com.talretor.onyxcamera.licensing;

import android.app.job.JobParameters;
import android.content.Context;

import com.talretor.onyxcamera.util.InternetChecker;

public class SyncJobStarter {
    private void checkConnectivity(Context appContext, JobParameters jobParameters, LicenseSyncJob.SyncJobCallback syncJobCallback) {
        InternetChecker tester = new InternetChecker();
        tester.checkInternet(new SyncConnectivityCallback(this, appContext, jobParameters, syncJobCallback));
    }

    public void start(Context appContext, JobParameters jobParameters, LicenseSyncJob.SyncJobCallback syncJobCallback) {
        checkConnectivity(appContext, jobParameters, syncJobCallback);
    }
}
