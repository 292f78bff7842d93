/*
 * Receives the internet check made during license setup. When online, it creates a license
 * fragment for the setup task, stores the configured license key and adds that fragment to the
 * config Activity. When offline, it reports setup as failed with a localized message and logs that
 * message.
 */
package com.talretor.onyxcamera.config;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.licensing.LicenseFragment;
import com.talretor.onyxcamera.licensing.LicensePrefs;
import com.talretor.onyxcamera.util.InternetChecker;

import timber.log.Timber;

class LicenseCallback implements InternetChecker.InternetCheckListener {
    final OnyxInitializer.SetupTask parentCallback;
    final LicensePrefs licenseChecker;

    LicenseCallback(OnyxInitializer.SetupTask parentCallback, LicensePrefs licenseChecker) {
        this.parentCallback = parentCallback;
        this.licenseChecker = licenseChecker;
    }

    @Override
    public void onInternetChecked(boolean internetAvailable, Exception e) {
        if (internetAvailable) {
            // Kept on the initializer so that the fragment added below is this same instance.
            parentCallback.initializer.licenseFragment = LicenseFragment
                    .newInstance(parentCallback.task);

            licenseChecker.setLicenseKey(parentCallback.initializer.configActivity,
                    parentCallback.initializer.configuration.getLicenseKey());

            // commitAllowingStateLoss lets the add go ahead even after the Activity has saved its
            // state.
            parentCallback.initializer.configActivity.getFragmentManager()
                    .beginTransaction()
                    .add(parentCallback.initializer.licenseFragment,
                            "LicenseStatusFragment")
                    .commitAllowingStateLoss();
        } else {
            String errorMessage = parentCallback.initializer.configActivity
                    .getString(R.string.internet_not_available_for_licensing);

            parentCallback.onResult(false, errorMessage);
            Timber.e(errorMessage);
        }
    }
}
