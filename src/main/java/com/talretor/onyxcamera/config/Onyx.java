/*
 * Drives one configured capture session. doSetup stores the configuration, optionally starts the
 * capture animation, validates required fields and asks an initializer to check the license; the
 * initializer reports back through onOnyxIsSetup or onOnyxError. After the host's OnyxCallback
 * receives the configured instance, create binds it to an Activity, builds the capture fragment
 * and hands the layout work to the UI thread. capture reports an error until that layout work has
 * set onyxFragmentCreated, and then starts a manual or automatic one-shot capture. Results and
 * errors stop the animation and go to the configured callbacks.
 */
package com.talretor.onyxcamera.config;

import android.app.Activity;
import android.support.annotation.Keep;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.ui.OnyxFragment;

import timber.log.Timber;

/**
 * A configured instance of Onyx, set up through {@link OnyxConfigurationBuilder}
 * and shown in an Activity with {@link #create(Activity)}.
 */
@Keep
public class Onyx
        implements
        OnyxInitializer.SetupListener,
        OnyxInitializer.ErrorListener {
    OnyxConfiguration onyxConfig;
    OnyxFragment onyxFragment;
    /**
     * Set to true by OnyxLayoutRunnable only after the fragment transaction has been executed;
     * create can return before that UI-thread work has run.
     */
    boolean onyxFragmentCreated;

    private static final String ONYX_FRAGMENT_TAG = "onyxFragment";

    protected Onyx() {

    }

    /**
     * Adds the container of {@link Onyx#onyxFragment} to the
     * host Activity view
     */
    private void addOnyxFragmentToLayout() {
        onyxConfig.getActivityForRunningConfiguredOnyx().runOnUiThread(
                new OnyxLayoutRunnable(this));
    }

    /**
     * Creates {@link Onyx#onyxFragment} with its reticle view
     * and {@link OnyxConfiguration}
     */
    private void createOnyxFragment() {
        onyxFragment = new OnyxFragmentBuilder(onyxConfig)
                .prepareOnyxFragment();
    }

    private void showSpinner() {
        onyxConfig.getCaptureAnimationCallback().onCapturing(true);
    }

    private void stopSpinner() {
        onyxConfig.getCaptureAnimationCallback().onCapturing(false);
    }

    private boolean timberDebugTreeNotPlanted() {
        boolean shouldPlantTree = true;

        for (Timber.Tree tree : Timber.forest()) {
            if (tree instanceof Timber.DebugTree) {
                shouldPlantTree = false;
            }
        }

        return shouldPlantTree;
    }

    /**
     * Checks the license key, then the success, error and Onyx callbacks, and throws a
     * RuntimeException with a localized message for the first one that is null. The message is
     * read through the config Activity, so that Activity must be set.
     */
    private void validateOnyxConfig(final OnyxConfiguration onyxConfig) {
        if (onyxConfig.getLicenseKey() == null) {
            throw(new RuntimeException(onyxConfig
                    .getConfigActivity().getString(
                            R.string.license_key_not_set)));
        }

        if (onyxConfig.getSuccessCallback() == null) {
            throw(new RuntimeException(onyxConfig
                    .getConfigActivity().getString(
                            R.string.successcallback_not_set)));
        }

        if (onyxConfig.getErrorCallback() == null) {
            throw(new RuntimeException(onyxConfig
                    .getConfigActivity().getString(
                            R.string.errorcallback_not_set)));
        }

        if (onyxConfig.getOnyxCallback() == null) {
            throw(new RuntimeException(onyxConfig
                    .getConfigActivity().getString(
                            R.string.onyxcallback_not_set)));
        }
    }

    /**
     * Begins a single Onyx capture, manual or automatic depending on
     * {@link OnyxConfiguration#isManualCapture()}.
     */
    public void capture() {
        // Both checks are needed: create sets onyxFragment at once, but onyxFragmentCreated is set
        // only after the layout work has committed the fragment.
        if (onyxFragment == null || !onyxFragmentCreated) {
            onOnyxError(
                    OnyxConfiguration.ErrorCallback.Error.ONYX_CONFIGURATION_FAILURE,
                    onyxConfig.getConfigActivity().getString(
                            R.string.call_onyx_create_first),
                    null);

        } else {
            if (onyxConfig.isManualCapture()) {
                onyxFragment.startOneShotManualCapture();
            } else {
                onyxFragment.startOneShotAutoCapture();
            }
        }
    }

    public void create(Activity activity) {
        onyxConfig.setActivityForRunningConfiguredOnyx(activity);
        onyxConfig.setConfiguredOnyx(this);

        createOnyxFragment();

        addOnyxFragmentToLayout();
    }

    void doSetup(OnyxConfiguration onyxConfig) {
        this.onyxConfig = onyxConfig;

        if (onyxConfig.isShowSpinner()) {
            showSpinner();
        }

        validateOnyxConfig(onyxConfig);

        // The initializer reports back to this instance through both listener interfaces.
        new OnyxInitializer(this.onyxConfig, this, this).checkLicense();
    }

    public OnyxConfiguration getOnyxConfig() {
        return onyxConfig;
    }

    @Override
    public void onOnyxError(OnyxConfiguration.ErrorCallback.Error error, String message, Exception e) {
        stopSpinner();

        this.onyxConfig.getErrorCallback().onError(
                new OnyxError(error, message, e));
    }

    @Override
    public void onOnyxIsSetup(boolean setupComplete) {
        // The spinner is stopped only if doSetup started it; when setupComplete is false, no
        // callback is notified here.
        if (onyxConfig.isShowSpinner()) {
            stopSpinner();
        }
        
        if (setupComplete) {
            onyxConfig.getOnyxCallback().onConfigured(this);
        }
    }

    public void onOnyxSuccess(OnyxResult onyxResult) {
        stopSpinner();

        this.onyxConfig.getSuccessCallback().onSuccess(onyxResult);
    }
}
