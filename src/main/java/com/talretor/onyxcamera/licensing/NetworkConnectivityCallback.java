/*
 * Receives the connectivity result for NetworkChangeReceiver and starts a license sync when
 * online, otherwise it only logs.
 */
package com.talretor.onyxcamera.licensing;

import android.content.Context;

import timber.log.Timber;

import com.talretor.onyxcamera.util.InternetChecker;

class NetworkConnectivityCallback implements InternetChecker.InternetCheckListener {final NetworkChangeReceiver listener;

final Context maybeAppContext;

NetworkConnectivityCallback(NetworkChangeReceiver networkChangeReceiver, Context appContext) {
    this.listener = networkChangeReceiver;
    this.maybeAppContext = appContext;
}

@Override
public void onInternetChecked(boolean isInternetAvailable, Exception e) {
    if (isInternetAvailable) {
        // There are no job parameters or finish callback outside a scheduled job, so both are null
        // and the finished sync notifies no one.
        new SyncJobStarter().start(this.maybeAppContext, null, null);
    } else {
        Timber.e(e, "Internet not available for license job.", new Object[0]);
    }
}}
