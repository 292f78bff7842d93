package com.talretor.onyxcamera.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.config.remote.RemoteConfigManager;
import com.talretor.onyxcamera.licensing.LicenseFragment;
import com.talretor.onyxcamera.licensing.LicensePrefs;
import com.talretor.onyxcamera.licensing.device.LicenseKeyValidator;
import com.talretor.onyxcamera.licensing.scheduling.NetworkJobFragment;
import com.talretor.onyxcamera.ui.util.PermissionChecker;
import com.talretor.onyxcamera.util.InternetChecker;

import timber.log.Timber;

/**
 * Class that holds reference to {@link OnyxConfiguration} and utilizes it to retrieve a remote configuration when necessary,
 * grant permissions, and verify the license.
 *
 * Specifically:
 *      1.) On demand, uses {@link RemoteConfigManager} to retrieve a remote configuration from the cloud database, on the condition
 *          that the stored next update time has passed.
 *      2.) Requests permissions from user on demand.
 *
 *      3.) Verifies the license key:
 *          A.) if the stored result is still valid and was obtained for the same key, then reuses it.
 *          B.) otherwise checks Internet availability and verifies the license again.
 *
 */
public class OnyxInitializer {

    /**
     * listener to provide callback for any error that happens in the config process.
     */
    private static ErrorListener listener;

    /**
     * a check to validate that a license result has been received.
     */
    private volatile static boolean licenseVerified;

    /**
     * The configuration context
     */
    OnyxConfiguration configuration;

    /**
     * The activity launched for configuring (and likely from which the config was launched.)
     */
    Activity configActivity;

    /**
     * fragment that takes control of the permission request lifecycle.
     */
    private Fragment permissionsFragment;

    /**
     * fragment used during license verification; removed once a result arrives.
     */
    Fragment licenseFragment;

    /**
     * Added by startConnectivityCheck and removed again in onConnected.
     */
    private Fragment connectivityFragment;

    /**
     * callback to provide notification when config process is complete.
     */
    private SetupListener setupListener;

    /**
     * These flags are written from callbacks and read in notifySetupIfReady, possibly on different
     * threads. connectivityReady is set by the remote config callback (onInitialized), not by the
     * connectivity fragment.
     */
    private volatile boolean connectivityReady = false;
    private volatile boolean permissionsGranted = false;

    /**
     * Primary constructor.
     *
     * @param configuration The OnyxConfiguration context for Onyx configuration
     * @param setupListener The callback to provide notification when config process is complete.
     * @param listener The listener to provide callback for any error that may happen during config process.
     */
    OnyxInitializer(OnyxConfiguration configuration, SetupListener setupListener, ErrorListener listener) {
        configActivity = configuration.getConfigActivity();
        this.configuration = configuration;
        this.setupListener = setupListener;
        // The error listener is static, so constructing another initializer replaces the listener
        // that every existing instance reports to.
        OnyxInitializer.listener = listener;
    }

    /**
     * Runs the setup task and waits for it; errors are reported as licensing failures.
     */
    void checkLicense() {
        AsyncTask setupTask;
        try {
            // get() blocks only until doInBackground returns. That method just starts the
            // asynchronous steps, so completion is signalled later through setupListener. Any
            // exception thrown by the task is reported as LICENSING_FAILURE.
            setupTask = new SetupTask().execute();
            setupTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e.getMessage());
            listener.onOnyxError(OnyxConfiguration.ErrorCallback.Error.LICENSING_FAILURE, e.getMessage(), e);
        }

    }

    /**
     * Parcelable, so that we can restore it from memory if configuration necessitates it:
     */
    @SuppressLint("StaticFieldLeak")
    class SetupTask extends AsyncTask<Object, Object, Void> implements RemoteConfigManager.InitCallback,
            PermissionsFragment.PermissionsCallback,
            LicenseFragment.LicenseStatusCallback,
            NetworkJobFragment.ConnectivityCallback,
            Parcelable {

        // reference to this task, set in doInBackground.
        SetupTask task;

        // the initializer whose configuration and activity this task works on.
        final OnyxInitializer initializer = OnyxInitializer.this;

        // whether the license check passed:
        private boolean licensed;

        public SetupTask(){}

        /**
         * Notifies the setup listener once the license is valid and verified, the remote config is initialized
         * and permissions are granted.
         */
        private synchronized void notifySetupIfReady(){
            // All four flags must be true, so whichever callback arrives last triggers the
            // notification. If the license fails, the listener is never told.
            if (licensed && licenseVerified && connectivityReady && permissionsGranted){
                setupListener.onOnyxIsSetup(true);
            }
        }

        /**
         * Main method for performing the license verification.
         */
        private void verifyLicense() {
            LicensePrefs prefs = new LicensePrefs();

            // The stored result is reused only if it is not marked invalid and was stored for the
            // same key, compared case-insensitively ("ABC" matches "abc").
            boolean shouldUseOldResult = !prefs.isLastResultInvalid(configActivity)
                    && configuration.getLicenseKey().equalsIgnoreCase(prefs.getLicenseKey(configActivity));

            if (shouldUseOldResult) {
                // On the cached path onResult runs synchronously, and no license fragment is
                // created.
                onResult(true, "");
            }
            else {
                handleLicenseResult(prefs);
            }
        }

        /**
         * Runs the license verification.
         */
        private void runLicenseCheck() {
            verifyLicense();
        }

        /**
         * requests permissions, or simply notifies setup if permissions are already granted.
         */
        private void requestPermissions() {
            // Runtime permissions exist only from API 23. Below that, or when the camera
            // permission is already held, it counts as granted immediately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !new PermissionChecker().hasCameraPermission(configActivity)) {
                // This task is handed to the fragment as a Parcelable argument, which is why
                // SetupTask implements Parcelable.
                permissionsFragment = PermissionsFragment.newInstance(this);
                configActivity.getFragmentManager().beginTransaction()
                        .add(permissionsFragment, "PermissionsFragment")
                        .commit();
            } else {
                onPermissionsGranted();
            }
        }

        private void initRemoteConfig() {
            new RemoteConfigManager(configuration.getConfigActivity().getApplicationContext(), configuration, listener, this);
        }

        /**
         * Adds the network connectivity fragment.
         */
        private void startConnectivityCheck() {
            // commitAllowingStateLoss lets the fragment be added even after the activity saved its
            // state, where commit() would throw IllegalStateException.
            connectivityFragment = NetworkJobFragment.newInstance(this);
            configActivity.getFragmentManager().beginTransaction()
                    .add(connectivityFragment, "NetworkConnectivityFragment")
                    .commitAllowingStateLoss();
        }

        @Override
        public void onPermissionsGranted(){
            permissionsGranted = true;
            if (permissionsFragment != null)
                configActivity.getFragmentManager().beginTransaction().remove(permissionsFragment).commit();
            notifySetupIfReady();
        }

        @Override
        public void onConnected() {
            // This only removes the fragment. Connectivity readiness comes from onInitialized.
            configActivity.getFragmentManager().beginTransaction().remove(connectivityFragment).commitAllowingStateLoss();
        }

        /**
         * Required by Parcelable.
         * @return
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only parcelFlags is written, so a task rebuilt from the parcel carries none of the
            // other state.
            dest.writeInt(parcelFlags);
        }

        public static final Parcelable.Creator<SetupTask> CREATOR = new SavedStateCreator(null);
        private int parcelFlags;

        @Override
        public void onInitialized() {
            connectivityReady = true;
            notifySetupIfReady();
        }

        @Override
        protected Void doInBackground(Object... params) {
            // The readiness flags belong to the outer initializer. Running setup again on the same
            // instance skips steps that already completed.
            task = this;
            if (!connectivityReady)
                initRemoteConfig();

            if (!permissionsGranted)
                requestPermissions();

            // A malformed key is reported at once and no license check runs. licensed stays false,
            // so setup is never reported for this run.
            if (!LicenseKeyValidator.isWellFormed(configuration.getLicenseKey())) {
                listener.onOnyxError(OnyxConfiguration.ErrorCallback.Error.LICENSING_FAILURE,
                        configActivity.getString(R.string.license_key_malformed), null);
            }
            else {
                runLicenseCheck();
            }

            // The connectivity fragment is only added on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                startConnectivityCheck();
            }
            return null;
        }

        /**
         * Parcel constructor, to be used when re-creating.
         * @param in
         */
        SetupTask(Parcel in) {
            parcelFlags = in.readInt();
        }

        // Begin LicenseCallback ...

        /**
         * checks Internet availability and hands the outcome to a LicenseCallback.
         *
         * @param prefs the Licensing shared preferences
         */
        private void handleLicenseResult(LicensePrefs prefs) {
            new InternetChecker().checkInternet(new LicenseCallback(this, prefs));
        }

        /**
         * final callback object to provide appropriate result to caller.
         * @param isValid
         * @param message
         */
        @Override
        public void onResult(boolean isValid, String message) {
            // licenseVerified is static, so once set it stays true for later initializers as well.
            licensed = isValid;
            licenseVerified = true;
            if (!isValid)
                listener.onOnyxError(OnyxConfiguration.ErrorCallback.Error.LICENSING_FAILURE, message, null);
            // The null check covers the cached path, where no license fragment exists.
            if (licenseFragment != null && configActivity != null)
                configActivity.getFragmentManager().beginTransaction().remove(licenseFragment).commitAllowingStateLoss();
            notifySetupIfReady();
        }

        // End LicenseCallback ...

    }

    /**
     * Callback interface for when the setup process is complete.
     */
    public interface SetupListener {
        void onOnyxIsSetup(boolean result);
    }

    /**
     * A part of the setup that is shown in an activity, such as the camera permission dialog.
     */
    public interface SetupCallback {
        Activity getActivity();
    }

    public interface ErrorListener {
        /**
         * provides developer with the error that has occurred.
         * @param error - error that has occurred.
         */
        void onOnyxError(OnyxConfiguration.ErrorCallback.Error error, String message, Exception e);
    }
}
