/*
 * Decides whether detections have looked suitable, with the fingers apart and at least three of
 * them found, for a set time. update moves a start time, and isStable compares the time since then
 * with the required duration, 1000 ms by default.
 */
package com.talretor.onyxcamera.focus;

import android.util.Log;

import com.talretor.onyx.FingerVector;
import com.talretor.onyxcamera.capture.FingerDetection;

public class StabilityDetector {
    private long stableSinceNanos = 0L;
    private long stableDurationMs = 1000L;

    private boolean isStableFinger(FingerDetection fingerDetection) {
        Log.d("StabilityDetector", fingerDetection.toString());
        FingerVector fingerVector = fingerDetection.getFingers();
        return fingerDetection.getResult().getTogetherLabel().equals("apart") && fingerVector.size() >= 3;
    }

    public synchronized void update(FingerDetection fingerDetection) {
        if (this.isStableFinger(fingerDetection)) {
            if (this.stableSinceNanos == 0L) {
                this.stableSinceNanos = System.nanoTime();
            }
        } else {
            // Any unsuitable detection restarts the clock at now, so stable time counts from the
            // last bad frame: a bad frame at 0 ms followed only by good ones makes isStable true
            // from 1000 ms on.
            this.stableSinceNanos = System.nanoTime();
        }

    }

    private long getStableMillis() {
        return (System.nanoTime() - this.stableSinceNanos) / 1000000L;
    }

    public synchronized void setStableDuration(long stableDuration) {
        this.stableDurationMs = stableDuration;
    }

    public synchronized boolean isStable() {
        return this.getStableMillis() >= this.stableDurationMs;
    }
}
