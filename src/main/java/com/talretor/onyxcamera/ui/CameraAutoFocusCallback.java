/*
 * Adapts the legacy camera's autofocus callback to the library's focus callback by passing on only
 * the success flag; the camera argument is ignored, which lets setFocus report failure with a null
 * camera.
 */
package com.talretor.onyxcamera.ui;

import com.talretor.onyxcamera.focus.AutoFocusCallback;

class CameraAutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
  final Camera1Controller controller;
  final AutoFocusCallback focusCallback;

  CameraAutoFocusCallback(Camera1Controller controller, AutoFocusCallback callback) {
    this.controller = controller;
    focusCallback = callback;
  }

  @Override
  public void onAutoFocus(boolean success, android.hardware.Camera camera) {
    focusCallback.onFocusResult(success);
  }
}
