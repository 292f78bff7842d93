/*
 * Handles the result of the Internet check that RemoteConfigManager starts from its constructor,
 * and decides whether a remote config fetch runs.
 */
package com.talretor.onyxcamera.config.remote;

import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxInitializer;
import com.talretor.onyxcamera.util.InternetChecker;

class NetworkCheckCallback implements InternetChecker.InternetCheckListener {

    final RemoteConfigManager manager;
    final OnyxInitializer.ErrorListener listener;

    NetworkCheckCallback(RemoteConfigManager manager, OnyxInitializer.ErrorListener listener){
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onInternetChecked(boolean result, Exception exception) {

        // The due check comes first, so the network result only matters when an update is due;
        // with no stored next update time the value is 0, which makes an update due.
        if (manager.prefs.isUpdateDue(manager.context)) {
            if (result) {
                // Initialize the AWS Mobile Client
                manager.initAwsMobile();
            }
            else {
                listener.onOnyxError(OnyxConfiguration.ErrorCallback.Error.ONYX_CONFIGURATION_FAILURE, "Internet not available.", exception);
            }
        }
        else {
            // Not due: the stored values stand, and the manager's callback is told at once that
            // remote config handling is done.
            manager.notifyReady();
        }
    }
}
