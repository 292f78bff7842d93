package com.talretor.onyxcamera.config.remote;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxInitializer;
import com.talretor.onyxcamera.licensing.LicensePrefs;
import com.talretor.onyxcamera.util.InternetChecker;

import java.util.Iterator;
import java.util.Map;

import timber.log.Timber;

/**
 * Class to provide the lifecycle - that is, the initialization, load, and update of Remote Config data.
 * Load of RemoteConfig values is initiated from OnyxInitializer.
 */
public class RemoteConfigManager {

    Context context;

    /**
     * remote config values obtainer which needs to be initialized.
     */
    DynamoDBMapper mapper;

    /**
     * Provides the license key used to select license key specific values.
     */
    private OnyxConfiguration config;
    RemoteConfigPrefs prefs = new RemoteConfigPrefs();
    private boolean initialized = false;

    private InitCallback callback;

    /**
     * Configuration object necessary to communicate with remote config. adapter.
     */
    private AWSConfiguration awsConfiguration;

    private OnyxInitializer.ErrorListener listener;

    /**
     * Public constructor which requires a context.
     *
     * @param context the application or calling activity context.
     */
    public RemoteConfigManager(Context context, OnyxConfiguration config, OnyxInitializer.ErrorListener listener, InitCallback callback) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.callback = callback;
        // Starts the whole chain: network check, client initialization, mapper, then the loader
        // thread. Every path ends in notifyReady except "update due while offline".
        checkNetwork(listener);
    }

    /**
     * Final initialization point for mapper object which facilitates database read.
     */
    final void initMapper() {
        try {
            // Any exception while building the client or mapper is routed to onInitFailure, which
            // logs it and proceeds.
            final AmazonDynamoDBClient amazonDynamoDBClient = new AmazonDynamoDBClient(AWSMobileClient.getInstance().getAWSCredentials());

            this.mapper = DynamoDBMapper.builder()
                    .dynamoDBClient(amazonDynamoDBClient)
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .build();

            loadRemoteConfig();

        } catch (Exception e){
            onInitFailure(e);
        }
    }

    /**
     * calls the final step in the update sequence - obtaining the settings and putting them into the app's
     * preferences.
     */
    private void loadRemoteConfig() {
        // The load is a network call, which Android does not allow on the main thread, hence the
        // separate thread.
        new Thread(new RemoteConfigLoader(this)).start();
    }

    /**
     * Initialize the AWS mobile client.
     */
    final void initAwsMobile() {
        // get id by name.
        Resources resources = context.getResources();
        // The resource is resolved by name at runtime. getIdentifier returns 0 when no raw
        // resource of that name exists.
        final int awsConfigFileId = resources.getIdentifier("onyx_camera_awsconfiguration",
                "raw", context.getPackageName());

        awsConfiguration = new AWSConfiguration(context, awsConfigFileId);
        AWSMobileClient.getInstance().initialize(context, awsConfiguration, new RemoteConfigInitCallback(this));

    }

    final void resetValues(){
        // reset prefs values:
        for (int i = 0; i < RemoteConfigKey.values().length; i++){
            // Storing null writes an empty string, which the readers treat as unset. Each call
            // also recomputes the update and sync times.
            storeValue(null, i);
        }
    }

    private void checkNetwork(OnyxInitializer.ErrorListener listener){
        new InternetChecker().checkInternet(new NetworkCheckCallback(this, listener));
    }

    /**
     * applies license keys obtained from the remote config table.
     *
     * @param map
     */
    final void applyLicenseKeys(Map<String, Map<String, String>> map){

        Map.Entry<String, Map<String, String>> entry;
        Iterator<Map.Entry<String, Map<String, String>>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            entry = iterator.next();

            // this is our developer key:
            if (config.getLicenseKey().contains(entry.getKey())) {
                applyEntry(entry);
            }
        }
    }

    /**
     * handle case when AWSMobileClient initialization fails: log and move on.
     * @param e
     */
    void onInitFailure(Exception e) {
        Timber.e(e, "RemoteConfig not initialized due to exception.  Proceeding for now...");
        notifyReady();
    }

    /**
     * Notifies the callback that remote config handling is done.
     */
    final void notifyReady() {
        callback.onInitialized();
    }

    /**
     * Load specific build models for the current build from the provided bundle.
     * Assignment of values to preferences takes place from inside this loop.
     */
    void applyBuildModels(Map<String, Map<String, String>> bundle) {
        Map.Entry<String, Map<String, String>> entry;
        Iterator<Map.Entry<String, Map<String, String>>> iterator = bundle.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            // this is our build mode:
            if (Build.MODEL.contains(entry.getKey())) {
                applyEntry(entry);
            }
            // check for "all" case.
            if (entry.getKey().equals("all")){
                applyEntry(entry);
            }
        }
    }

    private void applyEntry(Map.Entry<String, Map<String, String>> entry) {
        Map.Entry<String, String> nested;
        Iterator<Map.Entry<String, String>> nestedIterator = entry.getValue().entrySet().iterator();
        while (nestedIterator.hasNext()) {
            nested = nestedIterator.next();
            // Names are matched case-insensitively against the enum keys. Names with no matching
            // enum key are ignored.
            for (int i = 0; i < RemoteConfigKey.values().length; i++){
                if (RemoteConfigKey.values()[i].getKey().equalsIgnoreCase(nested.getKey()))
                    storeValue(nested, i);
            }
        }
    }

    /**
     * stores given key/value pair set to preferences.
     */
    private void storeValue(Map.Entry<String, String> nested, int i) {
        if (nested == null)
            prefs.putString(context, RemoteConfigKey.values()[i].getKey(), "");
        else
            prefs.putString(context, RemoteConfigKey.values()[i].getKey(), nested.getValue());

        // Epoch seconds, truncated to int.
        int currentTimeInSeconds = (int) (System.currentTimeMillis() / 1000);
        // The interval is read at this moment. Example: now 1,000,000 and a stored interval of
        // 3600 gives 1,003,600. If the interval key has not been applied yet in this pass, the
        // earlier value is used, or 0 after a reset.
        prefs.setNextUpdateTime(context, RemoteConfigReader.getRemoteConfigUpdateInterval(context) + currentTimeInSeconds);

        // assign license sync preferences using LicensePrefs:
        LicensePrefs licensePrefs = new LicensePrefs();
        // Computed the same way, from the license sync interval.
        licensePrefs.setNextSyncTime(context, currentTimeInSeconds
                + RemoteConfigReader.getLicenseSyncInterval(context));
        // A null count is passed through unchanged when the key is unset.
        licensePrefs.setMaxUsageBeforeSync(context, RemoteConfigReader.getLicenseMaxUsageCount(context));
    }

    /**
     * To call when load task has finished.
     */
    final void finishLoad(){
    }


    public interface InitCallback {
        void onInitialized();
    }

    /**
     * Enum representing Remote Configuration key names.
     */
    public enum RemoteConfigKey {
        /**
         * These strings are both the remote field names and the preference keys. Renaming one
         * orphans its stored value.
         */
        LENS_FOCUS_DISTANCE("lensFocusDistance"),
        RETICLE_SCALE_MULTIPLIER("reticleScaleMultiplier"),
        BRIGHTNESS("brightness"),
        USE_AUTOFOCUS("useAutofocus"),
        CAM2_BLACKLIST("cam2Blacklist"),
        LICENSING_URL("licensingUrl"),
        LIVENESS_URL("livenessUrl"),
        REMOTE_CONFIG_UPDATE_INTERVAL_TIME_IN_SECONDS("nextUpdateTimeInSeconds"),
        LICENSE_SYNC_INTERVAL_TIME_IN_SECONDS("licenseSyncIntervalTimeInSeconds"),
        LICENSE_MAX_USAGE_COUNT_BEFORE_SYNC("licenseMaxUsageCountBeforeSync");

        private String key;

        RemoteConfigKey(String key){
            this.key = key;
        }

        public String getKey(){
            return key;
        }
    }
}
