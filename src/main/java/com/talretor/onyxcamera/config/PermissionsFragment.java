package com.talretor.onyxcamera.config;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.ui.util.PermissionChecker;

/**
 * Fragment that requests the camera permission and reports back through a {@link PermissionsCallback}.
 */
public class PermissionsFragment extends Fragment {

    /**
     * Limits the system prompt to once per fragment instance. The callback below only fires after
     * a request was made.
     */
    private boolean permissionRequested = false;
    private boolean permissionGranted = false;

    /**
     * create a new instance of PermissionsFragment, with the given callback in its arguments.
     *
     *
     * @param callback instance of callback to alert of successful grant.
     *
     * @return The newly created instance of PermissionsFragment.
     */
    public static PermissionsFragment newInstance(PermissionsFragment.PermissionsCallback callback) {

        PermissionsFragment f = new PermissionsFragment();

        // supply arguments:
        Bundle args = new Bundle();
        // The callback must implement Parcelable, or this cast throws ClassCastException.
        args.putParcelable("permissions_callback", (Parcelable) callback);
        f.setArguments(args);

        return f;
    }

    /**
     * Forwards a granted camera permission to the activity, or shows a dialog asking for it,
     * then notifies the callback if a request was made.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes skip the grant handling but still reach the callback
        // below.
        if (requestCode == 1) { // CAMERA
            // A grant requires exactly one result, and that result must be PERMISSION_GRANTED.
            if (grantResults.length == 1  && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // success!
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    getActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
                    permissionGranted = true;
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On denial a dialog is shown, and permissionGranted stays false.
                PermissionChecker.PermissionDialog.newInstance(getString(R.string.request_camera_permission)).show(getChildFragmentManager(), "dialog");
            }
        }

        // obtain the permissions callback:

        PermissionsCallback callback = getArguments().getParcelable("permissions_callback");

        // This fires once a request was made and the permission was granted; after a denial the
        // dialog above asks again.
        if (callback != null && permissionRequested && permissionGranted)
            callback.onPermissionsGranted();

    }

    /**
     * This is the interface for the callback from permissions dialog.
     */
    public interface PermissionsCallback {
        void onPermissionsGranted();
    }

    /**
     * On resume, checks the permission and requests it once if it is not yet granted.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!permissionGranted){

            // Re-checked on every resume, so a permission granted from system settings is picked
            // up.
            permissionGranted = new PermissionChecker().hasCameraPermission(getActivity());
            // A grant that came after a request, such as through the explanation's OK, which asks
            // through the activity, is reported here.
            PermissionsCallback callback = getArguments().getParcelable("permissions_callback");
            if (callback != null && permissionRequested && permissionGranted)
                callback.onPermissionsGranted();

            if (!permissionRequested && !permissionGranted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // M = API 23
                    new PermissionChecker().requestCameraPermission(this);
                    permissionRequested = true;
                }
            }
        }

    }
}
