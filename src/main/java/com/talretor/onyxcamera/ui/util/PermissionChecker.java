/*
 * Answers whether an activity already holds the camera permission and asks for it through a
 * fragment, so the grant result comes back to that fragment. The nested dialog explains the
 * request; its message travels in the arguments Bundle set by newInstance and is read back when
 * the dialog is built.
 */
package com.talretor.onyxcamera.ui.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.talretor.onyxcamera.config.OnyxInitializer;

/**
 * Checks and requests the camera permission; request code 1 is the one PermissionsFragment
 * handles.
 */
public class PermissionChecker {

    public PermissionChecker() {
    }

    public boolean hasCameraPermission(Activity activity) {
        // A denied permission and one never asked for both compare unequal to PERMISSION_GRANTED,
        // so both give false.
        return activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestCameraPermission(Fragment fragment) {
        // Only the camera is asked for, so the result arrays handed back to the fragment hold a
        // single entry.
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * Explains why the camera is needed: OK asks for the permission again, Cancel closes the
     * activity.
     */
    public static class PermissionDialog extends DialogFragment implements OnyxInitializer.SetupCallback {
        private static final String MESSAGE = "message";

        /**
         * Keeping the message in the arguments rather than a field lets it survive when the
         * framework recreates the fragment through its no-argument constructor.
         */
        public static PermissionDialog newInstance(String message) {
            PermissionDialog dialog = new PermissionDialog();
            Bundle args = new Bundle();
            args.putString(MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message lookup needs the arguments newInstance sets, so the dialog must be
            // created through that factory.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(MESSAGE))
                    .setPositiveButton(android.R.string.ok, new RequestCameraPermissionOnClickListener(this))
                    .setNegativeButton(android.R.string.cancel, new FinishActivityOnClickListener(this))
                    .create();
        }
    }
}
