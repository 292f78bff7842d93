/*
 * Static entry points into the native fingerprint core: finger finding, focus measure,
 * preprocessing and enhancement, WSQ encoding, template generation and NFIQ scoring. Each method
 * forwards its OpenCV Mats to coreJNI.
 */
package com.talretor.onyx;

import org.opencv.core.Mat;

/**
 * The native core's free functions; every call goes through coreJNI.
 */
public class core {
  public static void initOnyx() {
    coreJNI.initOnyx();
  }

  public static FingerVector findFingers(Mat mask, Mat outMask) {
    // Object results are wrapped with ownership set to true, so the wrapper's delete or finalize
    // frees the native memory.
    return new FingerVector(coreJNI.findFingers(mask, outMask), true);
  }

  public static double focusMeasure(Mat image, Mat mask) {
    return coreJNI.focusMeasure(image, mask);
  }

  public static void preprocessFingerprint(Mat in, Mat out) {
    coreJNI.preprocessFingerprint(in, out);
  }

  public static byte[] matToWsq(Mat image) {
    return coreJNI.matToWsq(image);
  }

  public static void enhanceFingerprint(Mat in, Mat out, Mat auxiliary) {
    coreJNI.enhanceFingerprint(in, out, auxiliary);
  }

  public static FingerprintTemplate generateIsoFingerprintTemplate(Mat image) {
    return new FingerprintTemplate(coreJNI.generateIsoFingerprintTemplate(image), true);
  }

  public static FingerprintTemplate generateFingerprintTemplate(Mat image) {
    return new FingerprintTemplate(coreJNI.generateFingerprintTemplate(image), true);
  }

  public static NfiqMetrics computeNfiq(Mat image) {
    return new NfiqMetrics(coreJNI.computeNfiq(image), true);
  }
}
