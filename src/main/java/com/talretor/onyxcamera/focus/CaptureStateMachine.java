/*
 * Feeds each detection first to the StabilityDetector, then to the current CaptureState, so states
 * see stability that already includes this frame. It starts in IdleState, and the states move it
 * from idle to focused, capturing, captured and back to idle. Every method locks the machine, so
 * one detection is handled fully before the next.
 */
package com.talretor.onyxcamera.focus;

import com.talretor.onyxcamera.capture.FingerDetection;
import com.talretor.onyxcamera.capture.FingerListener;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.ui.CameraPreviewView;

public class CaptureStateMachine implements FingerListener {
    private CaptureState state;
    private StabilityDetector stabilityDetector;
    private CameraPreviewView host;

    public CaptureStateMachine(CameraPreviewView host) {
        this.state = new IdleState();
        this.stabilityDetector = new StabilityDetector();
        this.host = host;
    }

    public synchronized void setStabilityDuration(long stabilityDuration) {
        this.stabilityDetector.setStableDuration(stabilityDuration);
    }

    public synchronized StabilityDetector getStabilityDetector() {
        return this.stabilityDetector;
    }

    @Override
    public synchronized void onFingerDetected(FingerDetection fingerDetection) {
        this.processFinger(fingerDetection);
    }

    public synchronized void setState(CaptureState state) {
        this.state = state;
    }

    public synchronized void processFinger(FingerDetection fingerDetection) {
        this.stabilityDetector.update(fingerDetection);
        this.state.handle(this, fingerDetection, this.host.getActivity());
    }

    public synchronized CameraPreviewView getHost() {
        return this.host;
    }

    public synchronized void reportError(String message) {
        // Every error reported here is an autofocus failure, passed with the message and a null
        // third argument.
        this.getHost().reportError(OnyxConfiguration.ErrorCallback.Error.AUTOFOCUS_FAILURE, message, null);
    }
}
