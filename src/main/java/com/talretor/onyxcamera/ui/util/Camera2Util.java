/*
 * Decides whether the camera2 API can and should be used. A device qualifies on API 23 or later
 * when some camera that is not front-facing reports the manual-sensor capability and supports
 * YUV_420_888 output. findManualFocusCameraId scans every camera id and passes each one's
 * characteristics through isFrontFacing and hasManualFocus. isCamera2Usable adds the SDK check,
 * and shouldUseCamera2 further requires DeviceModelChecker.isUnsupportedDevice to return false.
 */
package com.talretor.onyxcamera.ui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.M)
public class Camera2Util {
    public static boolean shouldUseCamera2(Context context) {
        return isCamera2Usable(context) && !DeviceModelChecker.isUnsupportedDevice(context);
    }

    public static boolean isCamera2Usable(Context context) {
        // The SDK check comes first, so the camera scan runs only on API 23 or later.
        return Build.VERSION.SDK_INT >= 23 && Camera2Util.findManualFocusCameraId(context) != null;
    }

    private static boolean isFrontFacing(Integer facing) {
        // A camera whose LENS_FACING is null is treated as not front-facing.
        return facing != null && facing == CameraMetadata.LENS_FACING_FRONT;
    }

    private static boolean hasManualFocus(CameraCharacteristics characteristics) {
        boolean toRet = false;

        int[] capabilities = characteristics.get(
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

        for (int i = 0; i < capabilities.length; i++) {
            // On the BND-L34 model every camera passes this test whatever its capabilities, and
            // the loop does not stop at a match.
            if(capabilities[i] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR ||
                    Build.MODEL.equalsIgnoreCase("BND-L34"))
            {
                Log.d("Camera2Util", "Camera has manual focus capability");
                toRet = true;
            }
        }

        Log.d("Camera2Util", "hasManualCamera = " + toRet);
        return toRet;
    }

    public static String findManualFocusCameraId(Context context) {
        String toRet = null;

        CameraManager manager = (CameraManager) context.
                getSystemService(Context.CAMERA_SERVICE);

        try {
            for (String currentId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics =
                        manager.getCameraCharacteristics(currentId);

                boolean isCameraFrontFacing =
                        isFrontFacing(characteristics.get(CameraCharacteristics.LENS_FACING));

                if (!isCameraFrontFacing && hasManualFocus(characteristics)) {    //skip front-facing cameras
                    StreamConfigurationMap map =
                            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    // The scan keeps going after a match, so when several cameras qualify the last
                    // id in getCameraIdList order wins. A CameraAccessException stops the scan and
                    // returns the id found so far, or null.
                    if (map != null && map.isOutputSupportedFor(ImageFormat.YUV_420_888)) {
                        toRet = currentId;
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return toRet;
    }
}
