package com.talretor.onyxcamera.focus;

/**
 * Receives the outcome of one camera focus attempt.
 */
public interface AutoFocusCallback {
    void onFocusResult(boolean success);
}
