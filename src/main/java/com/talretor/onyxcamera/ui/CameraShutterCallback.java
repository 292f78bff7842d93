/*
 * At the moment of the shutter, tells the configured capture animation callback that capturing has
 * begun; when none is configured, nothing happens.
 */
package com.talretor.onyxcamera.ui;

class CameraShutterCallback implements android.hardware.Camera.ShutterCallback {
  final Camera1Controller controller;

  CameraShutterCallback(Camera1Controller controller) {
    this.controller = controller;
  }

  @Override
  public void onShutter() {
    if (controller.getOnyxPreviewState()
        .getConfiguration()
        .getCaptureAnimationCallback()
        != null) {
      controller.getOnyxPreviewState().getConfiguration().getCaptureAnimationCallback().onCapturing(true);
    }
  }
}
