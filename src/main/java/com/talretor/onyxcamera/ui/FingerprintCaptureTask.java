/*
 * Turns one captured JPEG into finger images, WSQ data and templates, then delivers them as an
 * OnyxResult once licensing and liveness allow. doInBackground crops the frame to 16:9, finds
 * fingers with CaptureNet on a downscaled copy, and maps each finger back to full resolution to
 * fill the list each enabled option asks for. Any exception is kept in captureException.
 * onPostExecute reports that exception, or builds the result and passes it through the license
 * check. Delivery happens in finishIfReady, reached from the license and liveness callbacks too,
 * and only once livenessDone is true.
 */
package com.talretor.onyxcamera.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TimingLogger;

import com.talretor.onyx.Finger;
import com.talretor.onyx.FingerVector;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.NfiqMetrics;
import com.talretor.onyx.core;
import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.capture.CaptureNet;
import com.talretor.onyxcamera.capture.DetectionResult;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxError;
import com.talretor.onyxcamera.config.OnyxResult;
import com.talretor.onyxcamera.licensing.LicenseChecker;
import com.talretor.onyxcamera.licensing.LicensePrefs;
import com.talretor.onyxcamera.liveness.LivenessChecker;
import com.talretor.onyxcamera.ui.util.Util;
import com.talretor.onyxcamera.util.CaptureAnimationCallbackUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import timber.log.Timber;

public class FingerprintCaptureTask extends AsyncTask<byte[], Void, Void>
    implements LivenessChecker.LivenessListener, LicenseChecker.ResultCallback {

  /**
   * Null until onPostExecute builds it; finishCapture delivers nothing while it is null.
   */
  private OnyxResult result;

  /**
   * Each list gets one entry per detected finger, in detection order, when its option is enabled;
   * a disabled option leaves an empty list in the result.
   */
  private ArrayList<FingerprintTemplate> fingerprintTemplates = new ArrayList<>();
  private ArrayList<Bitmap> rawImages = new ArrayList<>();
  private ArrayList<Bitmap> processedImages = new ArrayList<>();
  private ArrayList<Bitmap> enhancedImages = new ArrayList<>();
  /**
   * Stays null unless the full frame option is on.
   */
  private Bitmap fullFrameImage = null;

  private ArrayList<byte[]> wsqData = new ArrayList<>();
  /**
   * Replaced at the end of doInBackground; the instance current at delivery time is the one
   * attached to the result.
   */
  private CaptureMetrics captureMetrics = new CaptureMetrics();
  @SuppressLint("StaticFieldLeak") private CameraPreviewView previewState;
  /**
   * Carries a background failure to onPostExecute, which reports it on the main thread.
   */
  private Exception captureException = null;
  private OnyxConfiguration.ErrorCallback errorCallback;
  private TimingLogger timingLogger;
  private OnyxFragment.CaptureAnimationCallback animationCallback;
  private OnyxConfiguration configuration = null;

  /**
   * True once there is no liveness answer left to wait for: when liveness is off, when no finger
   * is found, or when the checker has answered. It is volatile so that a write made on one thread
   * is seen by finishIfReady on another.
   */
  private volatile boolean livenessDone = false;

  FingerprintCaptureTask(CameraPreviewView state) {
    previewState = state;
  }

  // For the case when we want the image *as it comes from the camera*
  private void storeFullFrame(Mat fullRes) {
    fullFrameImage = Util.convertMatToBitmap(fullRes);
  }

  /**
   * Counts one use each time finishIfReady proceeds, just before delivery.
   */
  private void synchronizeLicense() {
    LicensePrefs licensePrefs = new LicensePrefs();
    licensePrefs.incrementUsageCount(previewState.getContext());
  }

  /**
   * Validation answers through onResult, which goes on to finishIfReady on success.
   */
  private void checkLicense() {
    String licenseKey = configuration.getLicenseKey();
    LicenseChecker licenseChecker = new LicenseChecker(this);
    licenseChecker.checkAndValidate(previewState.getContext(), licenseKey);
  }

  /**
   * Any one of the three stored conditions forces a license check before delivery.
   */
  private boolean hasLicenseIssue() {
    LicensePrefs prefs = new LicensePrefs();
    return prefs.isSyncTimeReached(previewState.getContext())
        || prefs.isSyncRequired(previewState.getContext())
        || prefs.isLastResultInvalid(previewState.getContext());
  }

  /**
   * Metrics are attached just before the client callback. The animation is switched off whether or
   * not a result was delivered.
   */
  private void finishCapture() {
    // Give the result back to the client
    if (result != null && configuration.getConfiguredOnyx() != null) {
      result.setMetrics(captureMetrics);
      configuration.getConfiguredOnyx().onOnyxSuccess(result);
    }
    animationCallback.onCapturing(false);
  }

  /**
   * With liveness off there is no answer to wait for, so livenessDone starts true and delivery can
   * follow the license step directly. The animation is switched on here and switched off in
   * finishCapture.
   */
  void setUp(OnyxConfiguration configuration) {
    this.configuration = configuration;
    if (!this.configuration.isUseOnyxLive()) {
      livenessDone = true;
    }
    animationCallback = new CaptureAnimationCallbackUtil()
        .createCaptureAnimationCallback(configuration.getActivityForRunningConfiguredOnyx());
    animationCallback.onCapturing(true);
  }

  /**
   * Either defers delivery to the license check's onResult or tries it now.
   */
  private void finishOrCheckLicense() {
    if (hasLicenseIssue()) {
      checkLicense();
    } else {
      finishIfReady();
    }
  }

  void setErrorCallback(OnyxConfiguration.ErrorCallback cb) {
    errorCallback = cb;
  }

  @Override
  protected Void doInBackground(byte[]... bytes) {
    timingLogger = new TimingLogger("FingerprintCaptureTask", "doInBackground");
    try {
      timingLogger.addSplit("licensing");
      // Only the first array is used; CameraPictureCallback passes exactly one JPEG.
      Mat fullRes = Util.jpegByteArrayToMat(bytes[0]);
      timingLogger.addSplit("jpegByteArrayToMat");
      Timber.d("initial fullRes.size(): " + fullRes.size());

      // Cropping to 16:9 lets the resize to the 16:9 or 9:16 preview size below keep the frame's
      // proportions.
      fullRes = Util.cropTo16x9(fullRes);

      // Converted to RGB in place; every later crop and bitmap comes from this RGB frame.
      Imgproc.cvtColor(fullRes, fullRes, Imgproc.COLOR_BGR2RGB);
      Timber.d("cropTo16x9 fullRes.size(): " + fullRes.size());

      if (configuration.isReturnFullFrameImage()) {
        float scaleFactor = configuration.getFullFrameScaleFactor();
        Mat rawFullFrame = new Mat();
        // An empty Size together with both factors lets OpenCV derive the output size, e.g. a
        // factor of 0.5 turns 1920x1080 into 960x540.
        Imgproc.resize(fullRes, rawFullFrame, new Size(), scaleFactor, scaleFactor,
            Imgproc.INTER_AREA);
        Timber.d("initial rawFullFrame.size() after Imgproc.resize(): " + rawFullFrame.size());

        storeFullFrame(rawFullFrame);
      }

      Size previewSize = Util.PREVIEW_16x9_SIZE;
      // Portrait frames, taller than wide, use the 9:16 preview size.
      if (fullRes.size().height > fullRes.size().width) {
        previewSize = Util.PREVIEW_9x16_SIZE;
      }

      Mat preView = new Mat();
      Imgproc.resize(fullRes, preView, previewSize, 0, 0, Imgproc.INTER_AREA);

      Mat inferInput = new Mat();
      // The inference input is shrunk from the preview image, and the mask is later scaled back to
      // preview size, so finger coordinates come out in preview space.
      Imgproc.resize(preView, inferInput, Util.INFERENCE_SIZE, 0, 0, Imgproc.INTER_AREA);

      CaptureNet mCaptureNet = previewState.getCaptureNet();
      // Run CaptureNet if possible
      if (mCaptureNet == null || !mCaptureNet.isReady()) {
        // A missing or unready network becomes an exception, reported to the client as
        // FINGERPRINT_CAPTURE_FAILURE with this message.
        throw new Exception("CaptureNet reference is invalid!");
      }

      DetectionResult detections = mCaptureNet.infer(inferInput);

      Mat inferenceMask = detections.getMask();
      // The mask is enlarged with linear interpolation, while the images use area interpolation
      // when shrinking.
      Imgproc.resize(inferenceMask, inferenceMask, previewSize, 0, 0, Imgproc.INTER_LINEAR);

      Mat fingermask = new Mat();
      FingerVector foundFingers = core.findFingers(inferenceMask, fingermask);
      // The blur score is measured on the preview image within fingermask, which findFingers has
      // just filled.
      double blurScore = core.focusMeasure(preView, fingermask);

      if (foundFingers.size() > 0) {
        // Calculate the scale factor for the Finger rects
        double scaleFactor = fullRes.size().height / preView.size().height;
        // scaleFactor maps preview coordinates to full resolution, e.g. a 1080-row frame over a
        // 540-row preview gives 2.0; because both are 16:9, the same factor holds for width.
        for (int i = 0; i < foundFingers.size(); i++) {
          Finger finger = foundFingers.get(i);
          finger.scaleFinger((float) scaleFactor);
          // Clamping keeps the rect inside the frame. The submatrix shares pixels with fullRes
          // rather than copying them.
          Rect fingerRect = finger.getClampedRect(fullRes.size());
          Mat croppedFinger = new Mat(fullRes, fingerRect);
          // get mask with same size
          Mat finalFinger = new Mat();
          Mat finalFingerMask = finger.getBoundedFingerMask(fullRes.size());
          // Only pixels under the finger mask are copied; finalFinger is freshly allocated, so
          // pixels outside the mask are 0.
          croppedFinger.copyTo(finalFinger, finalFingerMask);

          // Every transform below is applied to the image and to its mask with the same arguments,
          // so the two stay aligned for the masked copy at the template step.
          Mat oriented = Util.smartResize(finalFinger, configuration.getCropFactor());
          Mat orientedMask = Util.smartResize(finalFingerMask, configuration.getCropFactor());

          // A crop size of zero area turns cropping off.
          if (configuration.getCropSize().area() > 0) {
            oriented = Util.cropFingerprint(oriented, configuration.getCropSize());
            orientedMask = Util.cropFingerprint(orientedMask, configuration.getCropSize());
          }

          oriented = Util.smartRotate(oriented, detections.getSideLabel());
          orientedMask = Util.smartRotate(orientedMask, detections.getSideLabel());
          // Flip code 1 mirrors the image left to right.
          Core.flip(oriented, oriented, 1);
          Core.flip(orientedMask, orientedMask, 1);
          // This bitmap is built even when raw images are not returned.
          Bitmap rawImage = Util.convertMatToBitmap(oriented);

          if (configuration.isReturnRawImage()) {
            rawImages.add(rawImage);
          }

          // Only the first finger found feeds liveness, so at most one check starts per capture.
          if (i == 0) {
            // add the pair, if necessary
            addLivenessPair(oriented, preView);
          }

          Mat grayFinger = new Mat();
          Imgproc.cvtColor(oriented, grayFinger, Imgproc.COLOR_RGB2GRAY);

          Mat preprocessedFinger = new Mat();
          core.preprocessFingerprint(grayFinger, preprocessedFinger);

          Mat grayFingerForTemplate = new Mat();
          preprocessedFinger.copyTo(grayFingerForTemplate, orientedMask);
          // Inverting swaps dark and light, e.g. 30 becomes 225, and the masked-out background
          // turns from 0 into 255.
          invertImage(grayFingerForTemplate);

          if (configuration.isThresholdProcessedImage()) {
            // A binary threshold: values above 128 become 255 and all others become 0.
            Imgproc.threshold(grayFingerForTemplate, grayFingerForTemplate, 128.0, 255.0,
                Imgproc.THRESH_BINARY);
          }

          if (configuration.isReturnProcessedImage()) {
            processedImages.add(Util.convertMatToBitmap(grayFingerForTemplate));
          }

          if (configuration.isReturnWSQ()) {
            byte[] nistWSQBytes = core.matToWsq(grayFingerForTemplate);
            wsqData.add(nistWSQBytes);
          }

          Mat enhanced = new Mat();
          Mat auxiliary = new Mat();

          if (configuration.isReturnEnhancedImage()) {
            core.enhanceFingerprint(grayFingerForTemplate, enhanced, auxiliary);
            Bitmap enhancedImage = Util.convertMatToBitmap(enhanced);
            enhancedImages.add(enhancedImage);
          }

          if (configuration.isReturnFingerprintTemplate()) {
            // Templates come from the enhanced image only when it was computed; otherwise enhanced
            // is still an empty Mat, so the masked grayscale image is used instead.
            if (configuration.isReturnEnhancedImage()) {
              if (configuration.isShouldConvertToISOTemplate()) {
                fingerprintTemplates.add(core.generateIsoFingerprintTemplate(enhanced));
              } else {
                fingerprintTemplates.add(core.generateFingerprintTemplate(enhanced));
              }
            } else {
              if (configuration.isShouldConvertToISOTemplate()) {
                fingerprintTemplates.add(core.generateIsoFingerprintTemplate(grayFingerForTemplate));
              } else {
                fingerprintTemplates.add(core.generateFingerprintTemplate(grayFingerForTemplate));
              }
            }
          }

          // The native memory of these per-finger Mats is freed on every iteration instead of
          // waiting for garbage collection.
          oriented.release();
          croppedFinger.release();
          orientedMask.release();
          grayFinger.release();
          preprocessedFinger.release();
          grayFingerForTemplate.release();
          enhanced.release();
          auxiliary.release();
        }
      } else {
        // No finger, so no liveness pair: there is nothing to check.
        livenessDone = true;
      }

      NfiqMetrics nfiqMetrics = new NfiqMetrics();
      // Any side label other than "left" counts as the right hand.
      String hand = "left";
      if (!detections.getSideLabel().equals("left")) {
        hand = "right";
      }
      // NfiqMetrics is default-constructed. The liveness confidence is carried over, as a check
      // that already answered set it on the previous instance; a later answer sets it on this one.
      captureMetrics = new CaptureMetrics(nfiqMetrics, blurScore, captureMetrics.getLivenessConfidence(), hand);

      // Clean up
      fullRes.release();
      inferenceMask.release();
      fingermask.release();

      System.gc();
    } catch (Exception e) {
      // Outputs added before the failure are never delivered, because onPostExecute builds no
      // result once an exception is set.
      captureException = e;
    }
    return null;
  }

  /**
   * Builds one 448x224 image, with the finger and the whole preview each scaled to 224x224, red
   * and blue swapped, and placed side by side, then sends it to the liveness check. This runs on
   * the background thread, so the check can start before onPostExecute. When liveness is off
   * nothing happens, and setUp has already set livenessDone.
   */
  private void addLivenessPair(Mat centerFinger, Mat fullFrame) {
    if (configuration.isUseOnyxLive()) {
      Mat resizedCenter = new Mat();
      Imgproc.resize(centerFinger, resizedCenter, new Size(224.0, 224.0), 0, 0,
          Imgproc.INTER_AREA);
      Imgproc.cvtColor(resizedCenter, resizedCenter, Imgproc.COLOR_BGR2RGB);
      Mat resizedFrame = new Mat();
      Imgproc.resize(fullFrame, resizedFrame, new Size(224.0, 224.0), 0, 0, Imgproc.INTER_AREA);
      Imgproc.cvtColor(resizedFrame, resizedFrame, Imgproc.COLOR_BGR2RGB);
      Mat concatenated = new Mat();
      List<Mat> images = Arrays.asList(resizedCenter, resizedFrame);
      Core.hconcat(images, concatenated);
      Bitmap combined = Util.convertMatToBitmap(concatenated);
      runLiveness(combined);
    }
  }

  private void invertImage(Mat image) {
    Core.bitwise_not(image, image);
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    // Runs on the main thread after doInBackground. On failure the client gets only the error and
    // finishOrCheckLicense is never reached, so nothing is delivered.
    if (captureException != null) {
      String msg = captureException.getMessage();
      OnyxError error =
          new OnyxError(OnyxConfiguration.ErrorCallback.Error.FINGERPRINT_CAPTURE_FAILURE, msg,
              captureException);
      errorCallback.onError(error);
    } else {
      result = new OnyxResult();
      result.setRawFingerprintImages(rawImages);
      result.setProcessedFingerprintImages(processedImages);
      result.setFullFrameImage(fullFrameImage);
      result.setEnhancedFingerprintImages(enhancedImages);
      result.setWsqData(wsqData);
      result.setFingerprintTemplates(fingerprintTemplates);

      finishOrCheckLicense();
    }
  }

  /**
   * The checker answers through onLivenessResult.
   */
  private void runLiveness(Bitmap frameBitmap) {
    LivenessChecker livenessChecker = new LivenessChecker(this);
    livenessChecker.check(previewState.getContext(), frameBitmap);
  }

  @Override
  public void onResult(boolean result, String errorMessage) {
    // A failed validation ends the capture with a licensing error and no delivery.
    if (!result) {
      OnyxError error = new OnyxError(OnyxConfiguration.ErrorCallback.Error.LICENSING_FAILURE,
          previewState.getContext().getString(R.string.license_needs_synchronization),
          captureException);
      errorCallback.onError(error);
    } else {
      finishIfReady();
    }
  }

  @Override public void onLivenessResult(double liveness) {
    livenessDone = true;
    // The value -1.0 marks a failed check: livenessDone is still set, but delivery is not tried
    // and the client gets a liveness error. Otherwise the confidence is logged as a percentage,
    // e.g. 0.934 as 93.4, and stored before delivery is tried.
    if (liveness != -1.0) {
      String confidence = String.format("%.1f", liveness * 100);
      Log.i("FingerprintCaptureTask", "Live finger with " + confidence + "% confidence.");
      captureMetrics.setLivenessConfidence(liveness);
      finishIfReady();
    } else {
      OnyxError error = new OnyxError(OnyxConfiguration.ErrorCallback.Error.LIVENESS_FAILURE,
          previewState.getContext().getString(R.string.liveness_detection_failed), captureException);
      errorCallback.onError(error);
    }
  }

  private void finishIfReady() {
    // Reached after the license step and from onLivenessResult, so whichever of the two comes last
    // does the delivery; while liveness is unsettled it does nothing.
    if (livenessDone) {
      synchronizeLicense();
      finishCapture();
    }
  }
}
