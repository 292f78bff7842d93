package com.talretor.onyxcamera.config.remote;

import com.amazonaws.models.nosql.RemoteConfigDO;

import java.util.Map;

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

        // This runs on the loader thread, so onInitialized is delivered off the main thread.
        manager.notifyReady();
        manager.finishLoad();
    }
}
