/*
 * Handles the result of the focus request made by CameraPreviewView.startManualCapture by updating
 * the reticle and the view's focus lock. One second later it returns the reticle to idle.
 */
package com.talretor.onyxcamera.ui;

import android.os.Handler;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.focus.AutoFocusCallback;
import com.talretor.onyxcamera.ui.reticles.Reticle;

class FocusCallback implements AutoFocusCallback {

    final CameraPreviewView view;

    FocusCallback(CameraPreviewView view) {
        this.view = view;
    }

    @Override
    public void onFocusResult(boolean success) {

        // focusLocked is only ever set to true here, so a later success skips both branches. Each
        // failure updates the reticle and reports an error.
        if (success && !view.focusLocked) {
            view.focusLocked = true;
            view.getReticle().onAutoCaptureStateChanged(Reticle.AutoCaptureState.FOCUSED);
            view.onFocusAcquired();

        } else if (!success) {
            view.getReticle().onAutoCaptureStateChanged(Reticle.AutoCaptureState.AUTOFOCUS_FAILED);
            view.reportError(OnyxConfiguration.ErrorCallback.Error.AUTOFOCUS_FAILURE, view.activity.getResources().getString(R.string.focusing_state_hardware_failed), null);
        }

        // Both outcomes post IdleReticleTask after 1000 ms on the calling thread's Looper.
        Handler handler = new Handler();
        handler.postDelayed(new IdleReticleTask(this), 1000);
    }
}
