/*
 * Triggers the host's focus-acquired step once and then hands the machine over to CapturedState.
 */
package com.talretor.onyxcamera.focus;

import android.app.Activity;
import android.util.Log;

import com.talretor.onyxcamera.capture.FingerDetection;

public class CapturingState implements CaptureState {
    /**
     * Guards against a second trigger if this same instance handles another detection.
     */
    private boolean capturing = false;

    public CapturingState() {
    }

    @Override
    public synchronized void handle(CaptureStateMachine context, FingerDetection finger, Activity activity) {
        Log.d(CapturingState.class.getSimpleName(), "Capturing STATE");
        if (!this.capturing) {
            this.capturing = true;
            context.getHost().onFocusAcquired();
            context.setState(new CapturedState());
        }

    }
}
