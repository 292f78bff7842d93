package com.talretor.onyxcamera.ui.util;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityOnClickListener implements DialogInterface.OnClickListener {
    final OnyxSetupTask.SetupCallback host;

    FinishActivityOnClickListener(OnyxSetupTask.SetupCallback host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button was pressed, the host's activity is finished. If there is no activity,
        // nothing happens.
        Activity activity = host.getActivity();
        if(activity != null) {
            activity.finish();
        }
    }
}
