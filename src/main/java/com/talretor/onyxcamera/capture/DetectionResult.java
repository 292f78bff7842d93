/*
 * Holds one inference's scores for the side, together and depth outputs, the class map that names
 * their labels, and a mask Mat. Each label getter takes the index of the highest score and looks
 * it up in the class-map list with the same key.
 */
package com.talretor.onyxcamera.capture;

import java.util.HashMap;
import java.util.List;

import org.opencv.core.Mat;

public class DetectionResult {
    private HashMap<String, Object> classMap;
    private float[] sideScores;
    private float[] togetherScores;
    private float[] depthScores;
    private Mat mask;

    DetectionResult(HashMap<String, Object> classMap, float[] sideScores, float[] togetherScores, float[] depthScores, Mat mask) {
        this.classMap = classMap;
        this.sideScores = sideScores;
        this.togetherScores = togetherScores;
        this.depthScores = depthScores;
        this.mask = mask;
    }

    /**
     * Returns the first index of the largest value, so ties keep the lowest index; for example
     * [0.1, 0.7, 0.7] gives 1. A null or empty array gives -1.
     */
    private int argmax(float[] a) {
        if (a != null && a.length != 0) {
            int maxIdx = 0;

            for(int i = 1; i < a.length; ++i) {
                if (a[i] > a[maxIdx]) {
                    maxIdx = i;
                }
            }

            return maxIdx;
        } else {
            return -1;
        }
    }

    public String getDepthLabel() {
        List<String> depthLabels = (List)this.getClassMap().get("depth");

        assert depthLabels != null;

        // The winning index selects the label at the same position in the list, e.g. scores [0.2,
        // 0.8] with labels [x, y] give y.
        return depthLabels.get(this.argmax(this.depthScores));
    }

    public HashMap<String, Object> getClassMap() {
        return this.classMap;
    }

    public Mat getMask() {
        return this.mask;
    }

    public float[] getSideScores() {
        return this.sideScores;
    }

    public String getSideLabel() {
        List<String> sideLabels = (List)this.getClassMap().get("side");

        assert sideLabels != null;

        return sideLabels.get(this.argmax(this.sideScores));
    }

    public float[] getTogetherScores() {
        return this.togetherScores;
    }

    public String getTogetherLabel() {
        List<String> togetherLabels = (List)this.getClassMap().get("together");

        assert togetherLabels != null;

        return togetherLabels.get(this.argmax(this.togetherScores));
    }

    public float[] getDepthScores() {
        return this.depthScores;
    }

    /**
     * FingerDetector replaces the model's raw mask with the processed mask through this setter.
     */
    public void setMask(Mat mask) {
        this.mask = mask;
    }
}
