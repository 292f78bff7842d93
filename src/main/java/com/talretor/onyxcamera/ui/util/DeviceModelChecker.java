/*
 * Flags a device as unsupported when its Build.MODEL contains any listed model string, or when
 * RemoteConfigReader.isCam2Blacklisted returns true for the context.
 */
package com.talretor.onyxcamera.ui.util;

import android.content.Context;
import android.os.Build;

import com.talretor.onyxcamera.config.remote.RemoteConfigReader;

public class DeviceModelChecker {

    /**
     * Entries are matched as substrings, so each one also covers longer model names that contain
     * it.
     */
    private static final String[] KNOWN_MODELS = {
            "SM-G92",
            "SM-G930",
            "SM-G891",
            "SM-T82"
    };

    public static boolean isUnsupportedDevice(Context context) {
        // The remote check runs only when no listed model matches.
        return matchesModel(KNOWN_MODELS) || RemoteConfigReader.isCam2Blacklisted(context);
    }

    private static boolean matchesModel(String[] models) {
        for (String model : models) {
            if (Build.MODEL.contains(model)) {
                return true;
            }
        }
        return false;
    }
}
