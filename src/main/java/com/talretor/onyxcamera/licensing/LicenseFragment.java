package com.talretor.onyxcamera.licensing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.Parcelable;

/**
 * Client fragment that binds to LicenseService and forwards the validation result to the callback
 * given to newInstance.
 */
public class LicenseFragment extends Fragment {
    Activity activity;
    Messenger messenger;

    public LicenseFragment() {
    }

    /**
     * Prepare the bound client by setting up the connection and the message handler
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Handler replyHandler = new LicenseReplyHandler(this);
        messenger = new Messenger(replyHandler);// This Messenger gives the service a way to send messages back to the client

        // This will cause the service to start in case it is not already running
        Activity activity = this.activity;
        // The validation request is sent from onServiceConnected, so each onCreate starts a new
        // validation.
        activity.bindService(new Intent(activity, LicenseService.class), connection, Context.BIND_AUTO_CREATE);
    }

    boolean bound = false;
    private ServiceConnection connection = new LicenseServiceConnection(this);

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds only after a connection was made, because unbindService throws for a connection
        // that is not bound.
        if (connection != null && bound) {
            activity.unbindService(connection);
            bound = false;
        }
    }

    /**
     * The implementing Activity must implement this callback interface to get the license validation
     * result.
     */
    public interface LicenseStatusCallback {
        void onResult(boolean status, String message);
    }

    private static final String LICENSE_CALLBACK_KEY = "license_status_callback";

    public static LicenseFragment newInstance(LicenseStatusCallback licenseStatusCallback) {
        LicenseFragment fragment = new LicenseFragment();
        Bundle args = new Bundle();
        // The callback must also implement Parcelable; otherwise this cast throws
        // ClassCastException.
        args.putParcelable(LICENSE_CALLBACK_KEY, (Parcelable) licenseStatusCallback);
        fragment.setArguments(args);
        return fragment;
    }
}
