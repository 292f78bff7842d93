/*
 * Carries a validation URL onto the worker thread started by LicenseChecker.runRequest and passes
 * it to requestValidation there.
 */
package com.talretor.onyxcamera.licensing;

class LicenseRequestRunnable implements Runnable {final LicenseChecker listener;

final String maybeUrl;

LicenseRequestRunnable(LicenseChecker licenseChecker, String url) {
    this.listener = licenseChecker;
    this.maybeUrl = url;
}

@Override
public void run() {
    this.listener.requestValidation(this.maybeUrl);
}}
