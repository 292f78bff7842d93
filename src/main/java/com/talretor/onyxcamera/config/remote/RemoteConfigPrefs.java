package com.talretor.onyxcamera.config.remote;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

public class RemoteConfigPrefs {

    private SharedPreferences getPrefs(Context context){
        // All remote config values, plus the next update time, live as strings in this one private
        // preferences file.
        return context.getSharedPreferences("shared_prefs_remote_config", Context.MODE_PRIVATE);
    }

    /**
     * Stores the time, in seconds, at which the next remote config update is due.
     *
     * @param context
     * @param seconds
     */
    public void setNextUpdateTime(Context context, int seconds){
        putString(context, "pref_remote_config_next_update_time", String.valueOf(seconds));
    }

    /**
     * Whether the stored next update time has passed.
     *
     * @param context
     * @return
     */
    public boolean isUpdateDue(Context context){
        // The comparison is strict. With nothing stored, the next update time reads as 0, so an
        // update is due immediately.
        return (int) (System.currentTimeMillis() / 1000) > getNextUpdateTime(context);
    }

    public int getNextUpdateTime(Context context){

        return StringUtils.isNotEmpty(getString2(context, "pref_remote_config_next_update_time"))
                ? Integer.valueOf(getString2(context, "pref_remote_config_next_update_time"))
                : 0;
    }

    /**
     * adds the given key => value pair to the remote config preferences.
     * @param key
     * @param value
     */
    public void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        // apply() writes to disk asynchronously, but reads in the same process see the new value
        // at once.
        editor.apply();
    }

    /**
     * returns the stored string value, or an empty string if none is stored.
     *
     * @param key
     */
    public String getString2(Context context, String key){
        // A missing key reads as "", which callers treat the same as a cleared value.
        return getPrefs(context).getString(key, "");
    }
}
