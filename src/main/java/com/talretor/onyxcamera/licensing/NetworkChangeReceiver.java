/*
 * Reacts to each received broadcast by checking internet reachability; NetworkConnectivityCallback
 * then starts a license sync when a connection is available.
 */
package com.talretor.onyxcamera.licensing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talretor.onyxcamera.util.InternetChecker;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        checkConnectivity(context);
    }

    private void checkConnectivity(Context context) {
        InternetChecker tester = new InternetChecker();
        tester.checkInternet(new NetworkConnectivityCallback(this, context));
    }
}
