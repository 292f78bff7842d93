/*
 * Hosts the legacy-camera capture screen: on create it makes sure a finger reticle exists and
 * wires a new Camera1Controller into the fragment, and on pause it releases the camera.
 */
package com.talretor.onyxcamera.ui;

import android.os.Bundle;
import android.util.Log;

import com.talretor.onyxcamera.ui.reticles.FingerReticleView;

public class Camera1Fragment extends OnyxFragment {
  private static final String TAG = "f";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate()");
    // A reticle that was set before onCreate is kept.
    if (getReticleView() == null) {
      setReticleView(new FingerReticleView(getActivity(), this, getLayoutPreference()));
    }
    Camera1Controller cameraController =
        new Camera1Controller(getActivity(), getReticleView(), getLayoutPreference());
    // The controller is passed as both arguments and fills both roles createOnyxFragment asks for.
    createOnyxFragment(cameraController, cameraController);
  }

  @Override
  public void onPause() {
    super.onPause();
    getCameraLayoutController().releaseCamera();
  }
}
