/*
 * Waits, from the first detection it handles, until stability and the depth label "capture" hold
 * together, or until ten seconds pass. On success it marks the reticle focused, stops auto-capture
 * and moves to CapturingState. On timeout it marks autofocus failed, reports the error and returns
 * to IdleState.
 */
package com.talretor.onyxcamera.focus;

import android.app.Activity;
import android.util.Log;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.capture.FingerDetection;
import com.talretor.onyxcamera.ui.reticles.Reticle;

public class FocusedState implements CaptureState {
    private final double focusScale = 1.0D;
    private long focusStartNanos;
    private long focusTimeoutMs;

    public FocusedState() {
        this.focusStartNanos = 0L;
        this.focusTimeoutMs = 10000L;
    }

    @Override
    public synchronized void handle(CaptureStateMachine context, FingerDetection finger, Activity activity) {
        // The clock starts on the first handle call rather than at construction, so the timeout
        // counts from the first detection seen in this state.
        if (this.focusStartNanos == 0L) {
            this.focusStartNanos = System.nanoTime();
        }

        boolean isStable = context.getStabilityDetector().isStable();
        Log.i(FocusedState.class.getSimpleName(), "Focused STATE " + isStable + " " + finger.getFocusMeasure() + " " + this.getElapsedMillis());
        if (isStable && finger.getResult().getDepthLabel().equals("capture")) {
            context.getHost().getReticle().onAutoCaptureStateChanged(Reticle.AutoCaptureState.FOCUSED);
            context.getHost().stopAutoCapture();
            context.setState(new CapturingState());
            this.focusStartNanos = 0L;
        } else if (this.getElapsedMillis() >= this.focusTimeoutMs) {
            context.getHost().getReticle().onAutoCaptureStateChanged(Reticle.AutoCaptureState.AUTOFOCUS_FAILED);
            context.reportError(activity.getResources().getString(R.string.focused_state_focus_too_low));
            context.setState(new IdleState());
            this.focusStartNanos = 0L;
        }
    }

    private long getElapsedMillis() {
        // Turns nanoseconds into whole milliseconds; 2,500,000,000 ns elapsed gives 2500 ms.
        return (System.nanoTime() - this.focusStartNanos) / 1000000L;
    }
}
