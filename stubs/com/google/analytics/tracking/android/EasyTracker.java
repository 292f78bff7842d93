/*
 * Stand-in for the analytics library's EasyTracker (an analytics service, not rebuilt): it keeps
 * the activities that are on screen and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class EasyTracker {
    private static EasyTracker instance;
    private final Set<String> started = new LinkedHashSet<>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public synchronized void activityStart(Activity activity) {
        started.add(activity.getClass().getName());
    }

    public synchronized void activityStop(Activity activity) {
        started.remove(activity.getClass().getName());
    }
}
