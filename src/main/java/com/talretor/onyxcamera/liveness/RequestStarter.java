/*
 * Runs on the thread started by LivenessChecker: it looks up the liveness endpoint in remote
 * config, falls back to a built-in endpoint when none is set, and starts the checker's
 * PredictTask.
 */
package com.talretor.onyxcamera.liveness;

import android.content.Context;

import com.talretor.onyxcamera.config.remote.RemoteConfigReader;

class RequestStarter implements Runnable {
    final LivenessChecker checker;
    final Context context;

    RequestStarter(LivenessChecker checkerComponent, Context context) {
        this.checker = checkerComponent;
        this.context = context;
    }

    @Override
    public void run() {
        String livenessUrl = RemoteConfigReader.getLivenessUrl(context);
        if (livenessUrl == null) {
            livenessUrl = "https://liveness.service.example/api/dev/predict";
        }

        try {
            this.checker.new PredictTask().execute(livenessUrl);
        } catch (Exception e) {
            e.printStackTrace();
            this.checker.listener.onLivenessResult(-1.0D);
        }

    }
}
