package com.talretor.onyxcamera.config.remote;

import com.amazonaws.models.nosql.RemoteConfigDO;

import java.util.Map;

import timber.log.Timber;

/**
 * Loads the remote configuration record and applies it to preferences.
 */
class RemoteConfigLoader implements Runnable {

    final RemoteConfigManager manager;

    RemoteConfigLoader(RemoteConfigManager manager){
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Run the operation
            RemoteConfigDO remoteConfig = manager.mapper.load(RemoteConfigDO.class, "remoteConfig");

            // A loaded record first clears every key to empty, so keys missing from the new record
            // fall back to the reader defaults. With no record, the stored values are kept.
            if (remoteConfig != null) {
                // reset stored values
                manager.resetValues();

                // apply config values to shared preferences.
                Map<String, Map<String, String>> buildModels = remoteConfig.getBuildModels();
                manager.applyBuildModels(buildModels);
                Map<String, Map<String, String>> key = remoteConfig.getLicenseKeys();
                manager.applyLicenseKeys(key);
            }
        } catch (Exception e) {
            // A failed load, or a record without one of its maps, is logged and set-up goes on, as
            // when the client can't be initialized.
            Timber.e(e, "RemoteConfig not loaded due to exception.  Proceeding for now...");
        }

        // This runs on the loader thread, so onInitialized is delivered off the main thread.
        manager.notifyReady();
        manager.finishLoad();
    }
}
