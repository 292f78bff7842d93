/*
 * Moves the machine to FocusedState once the stability detector reports stable and the host has
 * auto-capture active; otherwise the state stays as it is.
 */
package com.talretor.onyxcamera.focus;

import android.app.Activity;

import com.talretor.onyxcamera.capture.FingerDetection;

public class IdleState implements CaptureState {
    public IdleState() {
    }

    @Override
    public synchronized void handle(CaptureStateMachine context, FingerDetection finger, Activity activity) {
        boolean autoCaptureActive = context.getHost().isAutoCaptureActive();
        boolean isStable = context.getStabilityDetector().isStable();
        if (isStable && autoCaptureActive) {
            context.setState(new FocusedState());
        }

    }
}
