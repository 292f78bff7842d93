/*
 * Camera1 error callback bound to a preview. For any error code it reports CAMERA_FAILURE through
 * the preview's camera view, with the failed-to-open message. The code appears in the exception
 * text, so code 2 gives "Camera error code: 2".
 */
package com.talretor.onyxcamera.ui;

import android.hardware.Camera;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.config.OnyxConfiguration;

/**
 * Reports a Camera1 error as CAMERA_FAILURE through the preview's camera view.
 */
class CameraErrorListener implements Camera.ErrorCallback {
    final CameraPreview preview;

    CameraErrorListener(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onError(int error, Camera camera) {
        CameraPreviewView view = preview.getCamera();
        view.reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
                view.getActivity().getString(R.string.failed_to_open_camera),
                new Exception("Camera error code: " + error));
    }
}
