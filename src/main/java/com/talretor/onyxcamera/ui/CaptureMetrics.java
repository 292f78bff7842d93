package com.talretor.onyxcamera.ui;

import android.support.annotation.Keep;

import com.talretor.onyx.NfiqMetrics;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Quality metrics of a captured frame.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor

@Keep
public class CaptureMetrics {

    /**
     * The NFIQ metrics of the captured image
     */
    private NfiqMetrics nfiqMetrics = new NfiqMetrics();

    /**
     * Focus quality of the captured image
     */
    private double focusQuality = 0.0;
    /**
     * Liveness confidence of the captured image
     */
    private double livenessConfidence = 0.0;

    /**
     * Side of the hand detected in the frame
     */
    private String side;

}
