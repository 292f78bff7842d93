/*
 * Finishes the host's activity when any dialog button is clicked. The activity is fetched from
 * host at click time, so a host that has none by then makes the click do nothing.
 */
package com.talretor.onyxcamera.ui.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.talretor.onyxcamera.config.OnyxInitializer;

class FinishActivityOnClickListener implements DialogInterface.OnClickListener {
    final OnyxInitializer.SetupCallback host;

    FinishActivityOnClickListener(OnyxInitializer.SetupCallback host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = host.getActivity();
        if(activity != null) {
            activity.finish();
        }
    }
}
