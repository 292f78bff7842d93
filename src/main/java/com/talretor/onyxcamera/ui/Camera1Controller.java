/*
 * Drives a back-facing camera through the legacy android.hardware.Camera API and feeds both the
 * live preview and still pictures into the fingerprint pipeline. startCamera opens the device
 * chosen by initCamera and sets the flash. attachCamera then registers the error and frame
 * callbacks, applies picture and preview sizes, and starts the preview on the texture, either at
 * once or later through the preview state acting as the texture listener. setFocus runs an
 * autofocus pass and passes the result on through CameraAutoFocusCallback, and onFocusAcquired
 * takes a picture handled by companion callback classes. releaseCamera nulls the package-private
 * camera field, which several methods check before touching the device.
 */
package com.talretor.onyxcamera.ui;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxError;
import com.talretor.onyxcamera.focus.AutoFocusCallback;
import com.talretor.onyxcamera.ui.reticles.ReticleView;
import com.talretor.onyxcamera.ui.util.Util;

import java.io.IOException;
import java.util.List;

class Camera1Controller extends CameraPreviewView {
  private static final String TAG = "k";
  private Camera.Size pictureSize;
  Camera camera;
  private int cameraId;
  /**
   * Handed to each FingerprintCaptureTask by CameraPictureCallback as the preview state it reads
   * context and CaptureNet from.
   */
  CameraPreviewView preview = this;
  private boolean running = false;

  /**
   * These three callbacks are created once per controller and reused for every preview session and
   * capture; each keeps a back-reference to this controller.
   */
  private Camera.ShutterCallback shutterCallback = new CameraShutterCallback(this);
  private Camera.PictureCallback pictureCallback = new CameraPictureCallback(this);
  private Camera.PreviewCallback previewCallback = new CameraPreviewFrameCallback(this);

  Camera1Controller(Activity context, ReticleView reticleView, OnyxConfiguration.LayoutPreference layoutPreference) {
    super(context, reticleView, layoutPreference);
  }

  /**
   * Any exception here, whether from Util or setParameters, is logged and reported as
   * CAMERA_FAILURE, so attachCamera still goes on to set the preview size.
   */
  private void applyPictureSize() {
    try {
      Camera.Parameters parameters = camera.getParameters();
      List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
      int targetSize = 5000000;
      pictureSize = Util.getOptimalPictureSize(sizes, targetSize);
      parameters.setPictureSize(pictureSize.width, pictureSize.height);
      camera.setParameters(parameters);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
          getActivity().getResources().getString(R.string.failed_to_set_picture_size), e);
    }
  }

  private void applyPreviewSize() {
    try {
      Camera.Parameters parameters = camera.getParameters();
      List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
      // 1.7777777777777777 is 16/9, the aspect ratio passed to Util, which matches the 16:9 crop
      // that FingerprintCaptureTask later applies to each picture.
      Camera.Size size =
          Util.getOptimalPreviewSize((Activity) getContext(), previewSizes, 1.7777777777777777);
      parameters.setPreviewSize(size.width, size.height);
      // NV21 is the layout of the byte arrays that CameraPreviewFrameCallback hands unchanged to
      // the finger detector.
      parameters.setPreviewFormat(ImageFormat.NV21);
      // The chosen dimensions go into the preview state before setParameters, so they stay
      // recorded even if the camera then rejects the parameters.
      getOnyxPreviewState().setPreviewWidth(size.width);
      getOnyxPreviewState().setPreviewHeight(size.height);
      camera.setParameters(parameters);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
          "Failed to set preview settings", e);
    }
  }

  @Override
  public void releaseCamera() {
    // A repeated call does nothing. The frame callback is cleared before release so no further
    // frames reach the detector, and camera is nulled so the null checks elsewhere skip the
    // device.
    if (camera != null) {
      camera.stopPreview();
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
  }

  @Override
  public void pauseCamera() {

  }

  @Override
  protected void initCamera() {
    int numberOfCameras = Camera.getNumberOfCameras();
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    // The loop does not stop at the first match, so with several back cameras the highest index
    // wins; if none faces back, cameraId keeps its previous value, 0 by default.
    for (int i = 0; i < numberOfCameras; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        setCameraId(String.valueOf(i));
      }
    }
  }

  @Override
  public void onCameraReady() {
    // Also called by CameraPictureCallback after each picture to restore the focus mode. Device
    // quirks are applied last so their exposure values go out in the same setParameters call.
    try {
      Camera.Parameters parameters = camera.getParameters();
      List<String> supportedFocusModes = parameters.getSupportedFocusModes();
      final String focusMode = this.chooseFocusMode(supportedFocusModes);
      parameters.setFocusMode(focusMode);
      parameters = applyDeviceQuirks(parameters);
      camera.setParameters(parameters);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
          getActivity().getResources().getString(R.string.failed_to_set_camera_mode_parameters), e);
    }
  }

  @Override
  public int getDisplayOrientation() {
    // Combines the screen rotation with the selected camera's orientation via Util; the result is
    // also handed to applyRotation when the preview starts.
    int rotation = Util.getDisplayRotation((Activity) getContext());
    return Util.getDisplayOrientation(rotation, cameraId);
  }

  @Override
  public void setCameraId(String id) {
    // Integer.valueOf throws NumberFormatException for a non-numeric id; initCamera passes a loop
    // index as a string.
    cameraId = Integer.valueOf(id);
  }

  @Override
  public void setFlashMode(String flashMode) {
    if (camera != null) {
      Camera.Parameters parameters = camera.getParameters();
      // The supported list is null when the camera has no flash control, and in that case the
      // parameters are written back unchanged.
      if (parameters.getSupportedFlashModes() != null
          && camera.getParameters().getSupportedFlashModes().contains(flashMode)) {
        parameters.setFlashMode(flashMode);
      } else if (parameters.getSupportedFlashModes() != null) {
        // Select another flash mode if there's a problem
        parameters.setFlashMode(chooseFlashMode(parameters.getSupportedFlashModes()));
      }
      camera.setParameters(parameters);
    }
  }

  @Override
  public synchronized void setFocus(final AutoFocusCallback callback) {
    // The wrapper is built before the null check so that, without a camera, the caller still hears
    // a failed result at once.
    final CameraAutoFocusCallback camera1Callback = new CameraAutoFocusCallback(this, callback);

    if (camera != null) {
      // Cancelling first stops any autofocus pass still running, so the new pass starts from a
      // clean state.
      camera.cancelAutoFocus();
      camera.autoFocus(camera1Callback);
    } else {
      // Report that focusing failed
      camera1Callback.onAutoFocus(false, null);
    }
  }

  /**
   * The preference order is continuous picture, then macro, then auto; if none of these is
   * supported, the mode the camera already has is kept.
   */
  private String chooseFocusMode(final List<String> supportedFocusModes) {
    String result = null;
    // Favour continuous picture focus
    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      result = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
      result = Camera.Parameters.FOCUS_MODE_MACRO;
    } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      result = Camera.Parameters.FOCUS_MODE_AUTO;
    }

    if (result == null) {
      // Fall back to the camera's current focus mode
      result = camera.getParameters().getFocusMode();
    }

    return result;
  }

  @Override
  public void startCamera(boolean shouldAutoCapture, OnyxConfiguration.ErrorCallback errCallback) {
    try {
      // Camera.open throws when the camera is in use or unavailable. That failure, and any failure
      // in the steps below, goes only to errCallback, and nothing is reported when errCallback is
      // null.
      camera = Camera.open(cameraId);
      // When flash is configured it is set as torch, which stays lit continuously; an unsupported
      // mode falls back through chooseFlashMode.
      setFlashMode(
              getOnyxPreviewState().getConfiguration().isUseFlash() ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
      attachCamera(camera);
      // Auto capture starts only after the camera is attached and its preview has been started or
      // deferred.
      if (shouldAutoCapture) startAutoCapture();
    } catch (Exception e) {
      if (errCallback != null) {
        errCallback.onError(new OnyxError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
            getActivity().getResources().getString(R.string.failed_to_open_camera), e));
      }
    }
  }

  private void attachCamera(Object cam) {
    camera = (Camera) cam;

    if (camera != null) {
      // The error callback comes from the preview state. The frame callback receives frames once
      // the preview runs.
      camera.setErrorCallback(getOnyxPreviewState().getCameraErrorCallback());
      camera.setPreviewCallback(previewCallback);
      // Sizes are applied before the texture is bound and the preview started, because the legacy
      // API requires the preview size to be set while no preview runs.
      applyPictureSize();
      applyPreviewSize();
      // If the texture already exists, the preview starts now with width and height 0, which
      // onSurfaceChanged ignores. Otherwise the preview state is registered as the texture
      // listener and the start is left to it.
      if (getOnyxPreviewState().getTextureView().isAvailable()) {
        onSurfaceChanged(getOnyxPreviewState().getTextureView().getSurfaceTexture(), 0, 0,
            getDisplayOrientation());
      } else {
        getOnyxPreviewState().getTextureView().setSurfaceTextureListener(getOnyxPreviewState());
      }
    }
  }

  /**
   * Raises exposure compensation a fixed number of steps above the device minimum on two models
   * matched by substring of Build.MODEL. For example, with a minimum of -12 the first gives -11
   * and the second gives -2; other devices keep their parameters untouched.
   */
  private Camera.Parameters applyDeviceQuirks(Camera.Parameters parameters) {
    if (Build.MODEL.contains("Nautiz X1")) {
      parameters.setExposureCompensation(parameters.getMinExposureCompensation() + 1);
    }
    if (Build.MODEL.contains("PA700")) {
      parameters.setExposureCompensation(parameters.getMinExposureCompensation() + 10);
    }
    return parameters;
  }

  @Override
  public void onSurfaceChanged(SurfaceTexture surface, int width, int height, int rotation) {
    // Width and height are ignored. The texture is bound before startPreview and the orientation
    // is set afterwards; an IOException from binding skips the start and is reported.
    if (camera != null) {
      try {
        camera.setPreviewTexture(surface);
        camera.startPreview();
        applyRotation(camera, rotation);
      } catch (IOException e) {
        Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
        reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
            getActivity().getResources().getString(R.string.failed_to_start_camera_preview), e);
      }
    }
  }

  /**
   * Uses one value both for the JPEG rotation parameter and for the on-screen preview orientation,
   * so the captured picture is marked with the orientation the preview shows.
   */
  private static void applyRotation(Camera camera, int displayOrientation) {
    Camera.Parameters parameters = camera.getParameters();
    parameters.setRotation(displayOrientation);
    camera.setParameters(parameters);
    camera.setDisplayOrientation(displayOrientation);
  }

  @Override
  synchronized public void onFocusAcquired() {
    if (camera != null) {
      // Only the shutter and JPEG callbacks are supplied, so no raw or postview data is requested.
      // The method is synchronized with setFocus so a picture is not started while a new focus
      // pass is being set up.
      camera.takePicture(shutterCallback, null, null, pictureCallback);
    }
  }

  /**
   * Prefers torch, then on; when neither is supported, the current flash mode is kept.
   */
  private String chooseFlashMode(List<String> supportedFlashModes) {
    String result = null;
    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
      result = Camera.Parameters.FLASH_MODE_TORCH;
    } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
      result = Camera.Parameters.FLASH_MODE_ON;
    }

    if (result == null) {
      // Fall back to the camera's current flash mode
      result = camera.getParameters().getFlashMode();
    }

    return result;
  }
}
