/*
 * Schedules an hourly background job for NetworkSchedulerService and keeps that service started
 * while the fragment is visible. newInstance stores the caller's callback in the arguments bundle.
 * onCreate schedules the job and then calls the callback's onConnected. onStart and onStop start
 * and stop the service through the host activity.
 */
package com.talretor.onyxcamera.licensing.scheduling;

import android.app.Fragment;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

public class NetworkJobFragment extends Fragment {

    /**
     * Returns a new instance of {@link NetworkJobFragment}
     *
     * @param callback the callback to handle the status of scheduling.
     * @return a new instance of {@link NetworkJobFragment}
     */
    public static NetworkJobFragment newInstance(ConnectivityCallback callback) {

        NetworkJobFragment fragment = new NetworkJobFragment();
        Bundle args = new Bundle();
        // The callback is cast to Parcelable, so a callback that does not also implement
        // Parcelable throws ClassCastException here; scheduleNetworkJob reads it back under the
        // same key.
        args.putParcelable("network_connectivity_callback", (Parcelable) callback);
        fragment.setArguments(args);
        return fragment;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation of the fragment, but the job id is always 0, so each schedule
        // replaces the earlier job instead of adding one.
        scheduleNetworkJob();

    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(getActivity(), NetworkSchedulerService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onStop() {
        Intent intent = new Intent(getActivity(), NetworkSchedulerService.class);
        // Stopped before super.onStop, so the service runs only between onStart and onStop.
        getActivity().stopService(intent);
        super.onStop();
    }

    /**
     * Schedules the periodic network job and notifies the callback.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void scheduleNetworkJob() {
        JobInfo info = new JobInfo.Builder(0, new ComponentName(getActivity(), NetworkSchedulerService.class))
                .setRequiresCharging(false)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(1000 * 60 * 60)
                .build();

        JobScheduler scheduler = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // onConnected is called straight after schedule, whatever schedule returned.
        scheduler.schedule(info);
        ((ConnectivityCallback) getArguments().getParcelable("network_connectivity_callback")).onConnected();
    }

    /**
     * Called when the network job has been scheduled.
     */
    public interface ConnectivityCallback {
        void onConnected();
    }
}
