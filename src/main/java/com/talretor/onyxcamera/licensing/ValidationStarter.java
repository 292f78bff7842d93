/*
 * Receives the connectivity result for LicenseChecker.requestValidation and either starts a
 * ValidationTask for the URL or reports failure through the checker's resultCallback.
 */
package com.talretor.onyxcamera.licensing;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.util.InternetChecker;

class ValidationStarter implements InternetChecker.InternetCheckListener {final LicenseChecker listener;

final String maybeUrl;

ValidationStarter(LicenseChecker licenseChecker, String url) {
    this.listener = licenseChecker;
    this.maybeUrl = url;
}

@Override
public void onInternetChecked(boolean isInternetAvailable, Exception e) {
    if (isInternetAvailable) {
        try {
            // The inner task needs its enclosing LicenseChecker for the callback and the context.
            this.listener.new ValidationTask().execute(new String[]{this.maybeUrl});
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            // If the task fails to start, this reports false with the exception's message.
            this.listener.resultCallback.onResult(false, e2.getMessage());
            return;
        }
    }
    // Reads the checker's appContext, which validate or checkAndValidate set before the request
    // began.
    this.listener.resultCallback.onResult(false, this.listener.appContext.getString(R.string.internet_not_available_for_licensing));
}}
