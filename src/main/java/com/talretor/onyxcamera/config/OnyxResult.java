package com.talretor.onyxcamera.config;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyxcamera.ui.CaptureMetrics;

import java.util.ArrayList;

/**
 * Plain holder for capture output. Each field stays null until its setter is called.
 */
@Keep
public class OnyxResult {
    /**
     * Setters keep the passed list itself, not a copy, and getters hand back that same list.
     * Changes made by either side are therefore visible to the other.
     */
    private ArrayList<Bitmap> enhancedFingerprintImages;
    private ArrayList<FingerprintTemplate> fingerprintTemplates;
    private ArrayList<Bitmap> rawFingerprintImages;
    private ArrayList<Bitmap> processedFingerprintImages;
    /**
     * One byte array per entry.
     */
    private ArrayList<byte[]> wsqData;
    private Bitmap fullFrameImage;
    private CaptureMetrics metrics;

    /**
     * @return the enhancedFingerprintImages
     */
    public ArrayList<Bitmap> getEnhancedFingerprintImages() {
        return enhancedFingerprintImages;
    }

    /**
     * @return the fingerprintTemplates
     */
    public ArrayList<FingerprintTemplate> getFingerprintTemplates() {
        return fingerprintTemplates;
    }

    /**
     * @return the fullFrameImage
     */
    public Bitmap getFullFrameImage() {
        return fullFrameImage;
    }

    /**
     * @return the metrics
     */
    public CaptureMetrics getMetrics() {
        return metrics;
    }

    /**
     * @return the processedFingerprintImages
     */
    public ArrayList<Bitmap> getProcessedFingerprintImages() {
        return processedFingerprintImages;
    }

    /**
     * @return the rawFingerprintImages
     */
    public ArrayList<Bitmap> getRawFingerprintImages() {
        return rawFingerprintImages;
    }

    /**
     * @return the wsqData
     */
    public ArrayList<byte[]> getWsqData() {
        return wsqData;
    }

    /**
     * @param enhancedFingerprintImages the enhancedFingerprintImages to set
     */
    public void setEnhancedFingerprintImages(
            ArrayList<Bitmap> enhancedFingerprintImages) {
        this.enhancedFingerprintImages = enhancedFingerprintImages;
    }

    /**
     * @param fingerprintTemplates the fingerprintTemplates to set
     */
    public void setFingerprintTemplates(
            ArrayList<FingerprintTemplate> fingerprintTemplates) {
        this.fingerprintTemplates = fingerprintTemplates;
    }

    /**
     * @param fullFrameImage the fullFrameImage to set
     */
    public void setFullFrameImage(Bitmap fullFrameImage) {
        this.fullFrameImage = fullFrameImage;
    }

    /**
     * @param metrics the metrics to set
     */
    public void setMetrics(CaptureMetrics metrics) {
        this.metrics = metrics;
    }

    /**
     * @param inProcessedFingerprintImages the processedFingerprintImages to set
     */
    public void setProcessedFingerprintImages(
            ArrayList<Bitmap> inProcessedFingerprintImages) {
        processedFingerprintImages = inProcessedFingerprintImages;
    }

    /**
     * @param inRawFingerprintImages the rawFingerprintImages to set
     */
    public void setRawFingerprintImages(ArrayList<Bitmap> inRawFingerprintImages) {
        rawFingerprintImages = inRawFingerprintImages;
    }

    /**
     * @param inWsqData the wsqData to set
     */
    public void setWsqData(ArrayList<byte[]> inWsqData) {
        wsqData = inWsqData;
    }
}
