/*
 * Callback that DetectionHandler calls with each FingerDetection; CaptureStateMachine implements
 * it.
 */
package com.talretor.onyxcamera.capture;

public interface FingerListener {
    void onFingerDetected(FingerDetection fingerDetection);
}
