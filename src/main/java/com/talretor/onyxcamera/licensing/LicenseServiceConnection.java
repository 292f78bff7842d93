/*
 * Connects LicenseFragment to LicenseService. On connection it marks the fragment bound and sends
 * a registration message whose replyTo is the fragment's messenger, so the service can answer
 * through LicenseReplyHandler.
 */
package com.talretor.onyxcamera.licensing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.talretor.onyxcamera.R;

class LicenseServiceConnection implements ServiceConnection {private static final /* synthetic */ boolean assertionsDisabled = (!LicenseFragment.class.desiredAssertionStatus());

final LicenseFragment licenseFragment;

LicenseServiceConnection(LicenseFragment licenseFragment) {
    this.licenseFragment = licenseFragment;
}

@Override
public void onServiceConnected(ComponentName className, IBinder binder) {
    this.licenseFragment.bound = true;
    // The what value 1 matches the registration case in the service's IncomingHandler.
    Message msg = Message.obtain(null, 1, 0, 0);
    msg.replyTo = this.licenseFragment.messenger;
    try {
        new Messenger(binder).send(msg);
    } catch (RemoteException e) {
        e.printStackTrace();
        LicenseFragment.LicenseStatusCallback callback = (LicenseFragment.LicenseStatusCallback) this.licenseFragment.getArguments().getParcelable("license_status_callback");
        if (assertionsDisabled || callback != null) {
            callback.onResult(false, this.licenseFragment.activity.getResources().getString(R.string.unable_to_connect_to_license_service));
            return;
        }
        throw new AssertionError();
    }
}

@Override
public void onServiceDisconnected(ComponentName arg0) {
    // Only the messenger is cleared; bound stays true until onStop unbinds.
    this.licenseFragment.messenger = null;
}}
