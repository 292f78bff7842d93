/*
 * Same capture screen as the legacy fragment but built on Camera2Preview and targeted at API 23;
 * on pause it both releases and pauses the camera, in that order.
 */
package com.talretor.onyxcamera.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.util.Log;

import com.talretor.onyxcamera.ui.reticles.FingerReticleView;

@TargetApi(23)
public class Camera2Fragment extends OnyxFragment {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A reticle is created only when none was set beforehand.
    if (getReticleView() == null) {
      setReticleView(new FingerReticleView(getActivity(), this, getLayoutPreference()));
    }
    Camera2Preview cameraController =
        new Camera2Preview(getActivity(), getReticleView(), getLayoutPreference());
    createOnyxFragment(cameraController, cameraController);
  }

  @Override
  public void onPause() {
    Log.d("OnyxCamera2Fragment", "onPause");
    super.onPause();
    // releaseCamera runs before pauseCamera, whereas the legacy fragment calls only release.
    getCameraLayoutController().releaseCamera();
    getCameraLayoutController().pauseCamera();
  }
}
