/*
 * Creates the camera fragment suited to the device. It returns Camera2Fragment when
 * Camera2Util.shouldUseCamera2 is true and Camera1Fragment otherwise.
 */
package com.talretor.onyxcamera.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.talretor.onyx.core;
import com.talretor.onyxcamera.ui.util.Camera2Util;

import org.opencv.android.OpenCVLoader;

@Keep
public class OnyxFragmentFactory {
    private static final String TAG = OnyxFragmentFactory.class.getSimpleName();

    /**
     * Load OpenCV and check to see if it fails
     */
    static {
        // Runs once, when the class loads. core.initOnyx is called only if OpenCV loads; a failure
        // is only logged, and the factory still returns fragments.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Unable to load OpenCV!");
        } else {
            Log.i(TAG, "OpenCV loaded successfully");
            core.initOnyx();
        }
    }

    private OnyxFragment getCorrectCameraFragment(Context context) {
        if (Camera2Util.shouldUseCamera2(context)) {
            return new Camera2Fragment();
        } else {
            return new Camera1Fragment();
        }
    }

    /**
     * Returns an OnyxFragment
     *
     * @return an OnyxFragment
     */
    public OnyxFragment getOnyxFragment(Activity activity) {
        return getCorrectCameraFragment(activity);
    }
}
