/*
 * Persists licensing state as strings in one private SharedPreferences file: the license key, the
 * last validation result, the usage count, the maximum usage before sync and the next sync time.
 * Readers return the empty string for missing keys, numeric reads convert with Integer.valueOf,
 * and all writes go through putPref. Usage is counted per use, isSyncRequired and
 * isSyncTimeReached decide when to validate, and resetSync clears usage and schedules the next
 * sync after a successful check.
 */
package com.talretor.onyxcamera.licensing;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

import com.talretor.onyxcamera.config.remote.RemoteConfigReader;

public class LicensePrefs {

    public LicensePrefs() {
    }

    private String getLastStatusResult(Context appContext) {
        return getPref(appContext, "last_license_status_result");
    }

    private SharedPreferences getPrefs(Context appContext) {
        String prefName = "shared_prefs_license";
        return appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void setNextSyncTime(Context appContext, int epochTime) {
        String prefNameToUpdate = "pref_license_next_sync_time";
        String strValToSave = String.valueOf(epochTime);
        putPref(appContext, prefNameToUpdate, strValToSave);
    }

    public String getLicenseKey(Context appContext) {
        String prefName = "onyx_license_key_pref";
        return getPref(appContext, prefName);
    }

    public int getNextSyncTime(Context appContext) {
        int value = 0;
        String prefName = "pref_license_next_sync_time";
        // A missing time reads as 0, so isSyncTimeReached reports true until resetSync stores a
        // real time.
        if (StringUtils.isNotEmpty(getPref(appContext, prefName))) {
            value = Integer.valueOf(getPref(appContext, prefName));
        }
        return value;
    }

    public void setMaxUsageBeforeSync(Context appContext, String usageCount) {
        String prefName = "pref_license_max_usage_count_before_sync_required";
        String strValToSave = usageCount;
        putPref(appContext, prefName, strValToSave);
    }

    /**
     * Seeds defaults of max 1 and usage 0 when they are missing, then compares the two: usage 0
     * against max 1 gives false, and after one increment to 1 it gives true.
     */
    public boolean isSyncRequired(Context appContext) {
        if (StringUtils.isEmpty(getPref(appContext, "pref_license_max_usage_count_before_sync_required"))) {
            setMaxUsageBeforeSync(appContext, "1");
        }
        if (StringUtils.isEmpty(getUsageCount(appContext))) {
            setUsageCount(appContext, "0");
        }
        int currentUsage = Integer.valueOf(getUsageCount(appContext));
        int maxUsageBeforeSync = Integer.valueOf(getPref(appContext, "pref_license_max_usage_count_before_sync_required"));
        return currentUsage >= maxUsageBeforeSync;
    }

    public boolean isSyncTimeReached(Context appContext) {
        // Seconds since the epoch, truncated to int to match the int stored by setNextSyncTime;
        // the test is strictly greater, so the due second itself does not count as reached.
        int epochTime = (int) (System.currentTimeMillis() / 1000L);
        int syncDueTime = getNextSyncTime(appContext);
        return epochTime > syncDueTime;
    }

    public boolean isLastResultInvalid(Context appContext) {
        // Only a stored "false", in any case, counts as invalid; the empty value left when no
        // check has run counts as not invalid.
        if (getLastStatusResult(appContext).equalsIgnoreCase("false")) {
            return true;
        }
        return false;
    }

    public void resetSync(Context appContext) {
        setUsageCount(appContext, "0");
        int epochTime = (int) (System.currentTimeMillis() / 1000L);
        // For example, at time 1000 with an interval of 3600 the next sync is stored as 4600.
        setNextSyncTime(appContext, epochTime + RemoteConfigReader.getLicenseSyncInterval(appContext));
    }

    public void setUsageCount(Context appContext, String val) {
        String prefNameToUpdate = "pref_license_current_usage_count";
        String strValToSave = val;
        putPref(appContext, prefNameToUpdate, strValToSave);
    }

    void setLastStatusResult(Context appContext, String val) {
        String prefNameToUpdate = "last_license_status_result";
        String strValToSave = val;
        putPref(appContext, prefNameToUpdate, strValToSave);
    }

    public void incrementUsageCount(Context appContext) {
        String currentCountStr = getUsageCount(appContext);
        int count = 0;
        // An empty count is stored as 0 rather than 1, so the first increment only initialises it;
        // a stored "3" becomes "4".
        if (StringUtils.isNotEmpty(currentCountStr)) {
            count = Integer.valueOf(currentCountStr) + 1;
        }
        setUsageCount(appContext, String.valueOf(count));
    }

    public String getUsageCount(Context appContext) {
        return getPref(appContext, "pref_license_current_usage_count");
    }

    public void setLicenseKey(Context appContext, String licenseKey) {
        String prefName = "onyx_license_key_pref";
        String strValToSave = licenseKey;
        putPref(appContext, prefName, strValToSave);
    }

    private void putPref(Context appContext, String key, String val) {
        SharedPreferences.Editor editor = getPrefs(appContext).edit();
        editor.putString(key, val);
        // apply writes to disk in the background, but the new value is visible to later reads in
        // this process at once.
        editor.apply();
    }

    private String getPref(Context appContext, String key) {
        return getPrefs(appContext).getString(key, "");
    }
}
