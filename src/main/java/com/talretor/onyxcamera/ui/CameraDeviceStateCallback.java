/*
 * Handles open, disconnect and error events of the Camera2 device for Camera2Preview, updating its
 * shared state under fragment.lock. Every outcome sets captureState and releases
 * cameraOpenCloseLock. A successful open keeps the device and builds the preview session, while
 * the other two close the device and clear the reference, and only onError informs the client.
 */
package com.talretor.onyxcamera.ui;

import android.hardware.camera2.CameraDevice;
import android.support.annotation.NonNull;
import android.util.Log;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxError;

class CameraDeviceStateCallback extends CameraDevice.StateCallback {
  final Camera2Preview fragment;

  CameraDeviceStateCallback(Camera2Preview fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onDisconnected(@NonNull CameraDevice cd) {

    // Sets the same captureState value as onError but sends no error to the client.
    synchronized (fragment.lock) {
      fragment.captureState = 6;
      fragment.cameraOpenCloseLock.release();
      cd.close();
      fragment.cameraDevice = null;
    }
  }

  @Override
  public void onError(@NonNull CameraDevice cd, int error) {
    Log.e(Camera2Preview.TAG, "Received camera device error: " + error);
    synchronized (fragment.lock) {
      fragment.captureState = 6;
      fragment.cameraOpenCloseLock.release();
      cd.close();
      fragment.cameraDevice = null;
    }
    // The error is delivered outside the lock and skipped when no errorCallback is set; the
    // numeric code is kept in the wrapped exception's message.
    if (fragment.errorCallback != null) {
      OnyxError onyxError = new OnyxError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
          fragment.getActivity().getResources().getString(R.string.failed_to_open_camera),
          new Exception("CameraDevice.StateCallback error code: " + error));
      fragment.errorCallback.onError(onyxError);
    }
  }

  @Override
  public void onOpened(@NonNull CameraDevice cd) {
    // This method is called when the camera is opened.
    synchronized (fragment.lock) {
      fragment.captureState = 5;
      fragment.cameraOpenCloseLock.release();
      fragment.cameraDevice = cd;
      // The session is created while the lock is still held and after cameraDevice is set, because
      // creating it needs that device.
      fragment.createCameraPreviewSession();
    }
  }
}
