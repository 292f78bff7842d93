/*
 * Asks the system for the CAMERA runtime permission when any dialog button is clicked, using the
 * activity the host returns at click time.
 */
package com.talretor.onyxcamera.ui.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;

import com.talretor.onyxcamera.config.OnyxInitializer;
import android.os.Build;

class RequestCameraPermissionOnClickListener implements DialogInterface.OnClickListener {
    final OnyxInitializer.SetupCallback host;

    RequestCameraPermissionOnClickListener(OnyxInitializer.SetupCallback host) {
        this.host = host;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onClick(DialogInterface dialog, int which) {
        // Request code 1 is the value the activity's onRequestPermissionsResult receives for this
        // request.
        host.getActivity().requestPermissions(
                new String[] {Manifest.permission.CAMERA},
                1);
    }
}
