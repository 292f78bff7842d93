/*
 * Forwards each preview frame, in the NV21 format Camera1Controller sets, to the preview state's
 * finger detector; frames are dropped while no detector is set.
 */
package com.talretor.onyxcamera.ui;

class CameraPreviewFrameCallback implements android.hardware.Camera.PreviewCallback {
  final Camera1Controller controller;

  CameraPreviewFrameCallback(Camera1Controller controller) {
    this.controller = controller;
  }

  @Override
  public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
    // It's active when there's something to be done with it
    if (controller.getOnyxPreviewState().getFingerDetector() != null) {
      controller.getOnyxPreviewState().getFingerDetector().offerFrame(data);
    }
  }
}
