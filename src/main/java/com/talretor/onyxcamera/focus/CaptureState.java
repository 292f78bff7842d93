/*
 * One step of the auto-capture state machine; an implementation may call setState on the machine
 * to choose the state for the next detection.
 */
package com.talretor.onyxcamera.focus;

import android.app.Activity;

import com.talretor.onyxcamera.capture.FingerDetection;

public interface CaptureState {
    void handle(CaptureStateMachine context, FingerDetection finger, Activity activity);
}
