/*
 * Runs the license sync each time the scheduled job fires. onStartJob passes the application
 * context, the job parameters and this service as callback to SyncJobStarter, then reports the job
 * finished.
 */
package com.talretor.onyxcamera.licensing.scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talretor.onyxcamera.licensing.LicenseSyncJob;
import com.talretor.onyxcamera.licensing.SyncJobStarter;

/**
 * Job service that starts the license sync job when it is run.
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkSchedulerService extends JobService implements LicenseSyncJob.SyncJobCallback {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY, the system does not recreate this service if it kills it after a
        // startService call.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        new SyncJobStarter().start(this.getApplicationContext(), params, this);
        onJobFinished(params);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onJobFinished(JobParameters parameters) {
        // Passing true asks the scheduler to run the job again.
        jobFinished(parameters, true);
    }


}
