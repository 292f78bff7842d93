/*
 * Adapts OnyxFragment's capture-animation callback. Each onCapturing forwards the spinner flag and
 * stored activity to util.runOnUiThread, so the spinner change happens on the UI thread whichever
 * thread reports capturing.
 */
package com.talretor.onyxcamera.util;

import android.app.Activity;

import com.talretor.onyxcamera.ui.OnyxFragment;

class UiThreadCaptureCallback implements OnyxFragment.CaptureAnimationCallback {
    final CaptureAnimationCallbackUtil util;
    final Activity activity;

    UiThreadCaptureCallback(CaptureAnimationCallbackUtil util, Activity activity) {
        this.util = util;
        this.activity = activity;
    }

    @Override
    public void onCapturing(boolean showSpinner) {
        util.runOnUiThread(activity, showSpinner);
    }
}
