/*
 * Handles the first detection after a capture: it sets the reticle back to idle and returns the
 * machine to IdleState, which again waits for stability and active auto-capture.
 */
package com.talretor.onyxcamera.focus;

import android.app.Activity;
import android.util.Log;

import com.talretor.onyxcamera.capture.FingerDetection;
import com.talretor.onyxcamera.ui.reticles.Reticle;

public class CapturedState implements CaptureState {
    public CapturedState() {
    }

    @Override
    public void handle(CaptureStateMachine context, FingerDetection finger, Activity activity) {
        Log.d(CapturedState.class.getSimpleName(), "Captured STATE");
        context.getHost().getReticle().onAutoCaptureStateChanged(Reticle.AutoCaptureState.IDLE);
        context.setState(new IdleState());
    }
}
