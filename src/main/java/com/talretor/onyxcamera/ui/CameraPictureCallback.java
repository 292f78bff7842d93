/*
 * Receives each JPEG taken by Camera1Controller and hands it to a new FingerprintCaptureTask to
 * process in the background. It then restarts the preview at once, without waiting for that task.
 */
package com.talretor.onyxcamera.ui;

import android.hardware.Camera;

class CameraPictureCallback implements android.hardware.Camera.PictureCallback {
  final Camera1Controller controller;

  CameraPictureCallback(Camera1Controller controller) {
    this.controller = controller;
  }

  private void restartPreview() {
    // Need to restart the preview
    if (controller.camera != null) {
      // Go back to continuous picture here
      controller.onCameraReady();
      // The legacy camera stops its preview after takePicture, so it must be started again to get
      // new frames; the focus mode is re-applied just before.
      controller.camera.startPreview();
      controller.getOnyxPreviewState().prepare();
    }
  }

  @Override
  public void onPictureTaken(byte[] bytes, Camera camera) {
    // A fresh task is built for each picture because an AsyncTask can run only once. setUp must
    // come before execute because the background step reads the configuration.
    FingerprintCaptureTask capturer = new FingerprintCaptureTask(controller.preview);
    capturer.setUp(controller.getOnyxPreviewState().getConfiguration());
    capturer.setErrorCallback(controller.getOnyxPreviewState().getErrorCallback());
    capturer.execute(bytes);
    restartPreview();
  }
}
