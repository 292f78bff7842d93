/*
 * Receives the service's validation reply for LicenseFragment and forwards it to the callback
 * stored in the fragment's arguments.
 */
package com.talretor.onyxcamera.licensing;

import android.os.Handler;
import android.os.Message;

import com.talretor.onyxcamera.R;

class LicenseReplyHandler extends Handler {private static final /* synthetic */ boolean assertionsDisabled = (!LicenseFragment.class.desiredAssertionStatus());

final LicenseFragment licenseFragment;

LicenseReplyHandler(LicenseFragment licenseFragment) {
    this.licenseFragment = licenseFragment;
}

@Override
public void handleMessage(Message msg) {
    // The key matches LicenseFragment's LICENSE_CALLBACK_KEY, and the arguments come from
    // newInstance.
    LicenseFragment.LicenseStatusCallback callback = (LicenseFragment.LicenseStatusCallback) this.licenseFragment.getArguments().getParcelable("license_status_callback");
    if (assertionsDisabled || callback != null) {
        // The service sends arg1 0 for invalid and 1 for valid; only 0 yields the localized
        // not-valid message, and any other value is success with an empty message.
        if (msg.arg1 == 0) {
            callback.onResult(false, this.licenseFragment.activity.getResources().getString(R.string.license_is_not_valid));
        } else {
            callback.onResult(true, "");
        }
    } else {
        throw new AssertionError();
    }
}}
