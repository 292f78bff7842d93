/*
 * Builds capture-animation callbacks bound to one activity. Each callback's onCapturing comes back
 * through runOnUiThread, which posts a ShowSpinnerRunnable so the spinner is shown or hidden on
 * that activity's UI thread.
 */
package com.talretor.onyxcamera.util;

import android.app.Activity;
import android.support.annotation.Keep;

import com.talretor.onyxcamera.ui.OnyxFragment;

@Keep
public class CaptureAnimationCallbackUtil {
    final void runOnUiThread(Activity activity, boolean showSpinner) {
        // A null activity drops the update.
        if(activity != null) {
            ShowSpinnerRunnable spinnerRunnable = new ShowSpinnerRunnable(this, activity, showSpinner);
            activity.runOnUiThread(spinnerRunnable);
        }
    }

    public OnyxFragment.CaptureAnimationCallback createCaptureAnimationCallback(Activity activity) {
        return new UiThreadCaptureCallback(this, activity);
    }
}
