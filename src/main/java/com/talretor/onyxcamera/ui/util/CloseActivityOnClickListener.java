/*
 * Finishes the activity given at construction when any dialog button is clicked, whatever the
 * which value, with no null check on that activity.
 */
package com.talretor.onyxcamera.ui.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.talretor.onyxcamera.config.OnyxInitializer;

class CloseActivityOnClickListener implements DialogInterface.OnClickListener {
    final OnyxInitializer.SetupListener owner;
    final Activity activity;

    CloseActivityOnClickListener(OnyxInitializer.SetupListener owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
