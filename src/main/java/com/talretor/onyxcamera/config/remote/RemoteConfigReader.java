/*
 * Reads the remote config values that RemoteConfigManager stores in RemoteConfigPrefs and turns
 * them into typed values, with each getter falling back to a default when the stored string is
 * empty. A value is empty both before any load and after resetValues, which writes an empty string
 * for every key. Each getter makes a fresh RemoteConfigPrefs and reads its key twice, once to test
 * it and once to return or parse it.
 */
package com.talretor.onyxcamera.config.remote;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

public class RemoteConfigReader {

    public static int getBrightness(Context context){
        RemoteConfigPrefs prefs = new RemoteConfigPrefs();

        // A result of -1 means no value is stored; a stored string that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        return StringUtils.isNotEmpty(
                prefs.getString2(context, RemoteConfigManager.RemoteConfigKey.BRIGHTNESS.getKey()))
                ? Integer.valueOf(prefs.getString2(context, RemoteConfigManager.RemoteConfigKey.BRIGHTNESS.getKey()))
                : -1;
    }

    /**
     * Defaults to 0 when nothing is stored, so storeValue then sets the next license sync time to
     * the current second.
     */
    public static Integer getLicenseSyncInterval(Context context){
        Integer interval = 0;
        RemoteConfigPrefs prefs = new RemoteConfigPrefs();

        return StringUtils.isNotEmpty(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.LICENSE_SYNC_INTERVAL_TIME_IN_SECONDS.getKey()))
                ? Integer.valueOf(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.LICENSE_SYNC_INTERVAL_TIME_IN_SECONDS.getKey()))
                : interval;
    }

    /**
     * Returns null rather than an empty string when no URL is stored, so callers must handle null.
     */
    public static String getLicensingUrl(Context context){
        RemoteConfigPrefs prefs = new RemoteConfigPrefs();

        return StringUtils.isNotEmpty(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.LICENSING_URL.getKey()))
                ? prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.LICENSING_URL.getKey())
                : null;
    }

    public static String getLivenessUrl(Context context){
        RemoteConfigPrefs prefs = new RemoteConfigPrefs();

        return StringUtils.isNotEmpty(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.LIVENESS_URL.getKey()))
                ? prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.LIVENESS_URL.getKey())
                : null;
    }

    /**
     * Unlike the other numeric getters, this returns the raw string, which LicensePrefs receives
     * as is; it returns null when nothing is stored.
     */
    public static String getLicenseMaxUsageCount(Context context){
        RemoteConfigPrefs prefs = new RemoteConfigPrefs();

        return StringUtils.isNotEmpty(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.LICENSE_MAX_USAGE_COUNT_BEFORE_SYNC.getKey()))
                ? prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.LICENSE_MAX_USAGE_COUNT_BEFORE_SYNC.getKey())
                : null;
    }

    /**
     * Defaults to 0 seconds. storeValue adds this value to the current time, so with no interval
     * stored, isUpdateDue reports an update due one second later.
     */
    public static Integer getRemoteConfigUpdateInterval(Context context){
        Integer interval = 0;
        RemoteConfigPrefs prefs = new RemoteConfigPrefs();

        return StringUtils.isNotEmpty(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.REMOTE_CONFIG_UPDATE_INTERVAL_TIME_IN_SECONDS.getKey()))
                ? Integer.valueOf(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.REMOTE_CONFIG_UPDATE_INTERVAL_TIME_IN_SECONDS.getKey()))
                : interval;
    }

    /**
     * Defaults to 1.0, which leaves a scale unchanged when multiplied; a value that is not a
     * number makes Float.valueOf throw.
     */
    public static float getReticleScaleMultiplier(Context context){
        RemoteConfigPrefs prefs = new RemoteConfigPrefs();

        return StringUtils.isNotEmpty(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.RETICLE_SCALE_MULTIPLIER.getKey()))
                ? Float.valueOf(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.RETICLE_SCALE_MULTIPLIER.getKey()))
                : 1.0f;
    }

    /**
     * based on value obtained from the remote config table.
     *
     * @return boolean value indicating if this device has been blacklisted from using cam2.
     */
    public static boolean isCam2Blacklisted(Context context) {
        RemoteConfigPrefs prefs = new RemoteConfigPrefs();

        // Only a stored "true", in any letter case, counts as blacklisted; an empty value or any
        // other text gives false.
        return StringUtils.isNotEmpty(prefs.
                getString2(context, RemoteConfigManager.RemoteConfigKey.CAM2_BLACKLIST.getKey()))
                && prefs.getString2(context, RemoteConfigManager.RemoteConfigKey.CAM2_BLACKLIST.getKey()).equalsIgnoreCase("true");
    }
}
