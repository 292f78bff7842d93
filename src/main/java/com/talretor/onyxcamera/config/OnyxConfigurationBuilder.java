/*
 * Collects capture settings into a single OnyxConfiguration through chained setters, each of which
 * writes a value and returns the builder. buildOnyxConfiguration completes the object by attaching
 * a capture animation callback built from the config Activity. It then hands the configuration to
 * a new Onyx instance for validation and license checking. The configured Onyx is not returned: it
 * reaches the caller through the OnyxCallback once setup succeeds, and setup errors go to the
 * ErrorCallback.
 */
package com.talretor.onyxcamera.config;

import android.app.Activity;
import android.support.annotation.Keep;

import com.talretor.onyxcamera.ui.reticles.Reticle;
import com.talretor.onyxcamera.util.CaptureAnimationCallbackUtil;

import org.opencv.core.Size;

@Keep
public class OnyxConfigurationBuilder {

    // Data object
    private OnyxConfiguration onyxConfig;

    /**
     * Each builder starts from a fresh configuration with its default values.
     */
    public OnyxConfigurationBuilder() {
        this.onyxConfig = new OnyxConfiguration();
    }

    /**
     * setActivity must be called before this, because the animation callback and the validation
     * messages both read the config Activity. A RuntimeException is thrown from here if the
     * license key or any of the success, error or Onyx callbacks is unset. Calling this twice sets
     * up two Onyx instances over the same configuration object.
     */
    public void buildOnyxConfiguration() {
        onyxConfig
                .setCaptureAnimationCallback(new CaptureAnimationCallbackUtil()
                        .createCaptureAnimationCallback(onyxConfig
                                .getConfigActivity()));

        new Onyx().doSetup(onyxConfig);
    }

    public OnyxConfigurationBuilder setActivity(
            final Activity inConfigActivity) {
        onyxConfig.setConfigActivity(inConfigActivity);

        return this;
    }

    public OnyxConfigurationBuilder setCropFactor(final double cropFactor) {
        onyxConfig.setCropFactor(cropFactor);

        return this;
    }

    /**
     * Width and height are stored together as an OpenCV Size, width first.
     */
    public OnyxConfigurationBuilder setCropSize(final double cropSizeWidth,
            final double cropSizeHeight) {
        onyxConfig.setCropSize(new Size(cropSizeWidth, cropSizeHeight));

        return this;
    }

    public OnyxConfigurationBuilder setErrorCallback(
            final OnyxConfiguration.ErrorCallback inErrorCallback) {
        onyxConfig.setErrorCallback(inErrorCallback);

        return this;
    }

    public OnyxConfigurationBuilder setFullFrameScaleFactor(
            final float fullFrameScaleFactor) {
        onyxConfig.setFullFrameScaleFactor(fullFrameScaleFactor);

        return this;
    }

    public OnyxConfigurationBuilder setImageRotation(final int imageRotation) {
        onyxConfig.setImageRotation(imageRotation);

        return this;
    }

    public OnyxConfigurationBuilder setLayoutPreference(
            final OnyxConfiguration.LayoutPreference layoutPreference) {
        onyxConfig.setLayoutPreference(layoutPreference);

        return this;
    }

    public OnyxConfigurationBuilder setLicenseKey(final String licenseKey) {
        onyxConfig.setLicenseKey(licenseKey);

        return this;
    }

    public OnyxConfigurationBuilder setOnyxCallback(
            final OnyxConfiguration.OnyxCallback inOnyxCallback) {
        onyxConfig.setOnyxCallback(inOnyxCallback);

        return this;
    }

    /**
     * Setting an angle also turns on the orientation override, so OnyxFragmentBuilder uses the
     * theta reticle and ignores both setReticleOrientation and setUseFourFingerReticle. This
     * builder has no way to turn the override back off.
     */
    public OnyxConfigurationBuilder setReticleAngle(final float reticleAngle) {
        onyxConfig.setReticleAngle(reticleAngle);
        onyxConfig.setOverrideReticleOrientation(true);

        return this;
    }

    /**
     * Used only when no reticle angle has been set. It sets the orientation of the default finger
     * reticle; the four-finger reticle is built without it.
     */
    public OnyxConfigurationBuilder setReticleOrientation(
            final Reticle.Orientation orientation) {
        onyxConfig.setReticleOrientation(orientation);

        return this;
    }

    public OnyxConfigurationBuilder setReturnEnhancedImage(
            final boolean returnEnhancedImage) {
        onyxConfig.setReturnEnhancedImage(returnEnhancedImage);

        return this;
    }

    public OnyxConfigurationBuilder setReturnFingerprintTemplate(
            final boolean returnFingerprintTemplate) {
        onyxConfig.setReturnFingerprintTemplate(returnFingerprintTemplate);

        return this;
    }

    public OnyxConfigurationBuilder setReturnFullFrameImage(
            final boolean returnFullFrameImage) {
        onyxConfig.setReturnFullFrameImage(returnFullFrameImage);

        return this;
    }

    public OnyxConfigurationBuilder setReturnProcessedImage(
            final boolean returnProcessedImage) {
        onyxConfig.setReturnProcessedImage(returnProcessedImage);

        return this;
    }

    public OnyxConfigurationBuilder setReturnRawImage(
            final boolean returnRawImage) {
        onyxConfig.setReturnRawImage(returnRawImage);

        return this;
    }

    public OnyxConfigurationBuilder setReturnWSQ(final boolean returnWSQ) {
        onyxConfig.setReturnWSQ(returnWSQ);

        return this;
    }

    public OnyxConfigurationBuilder setShouldConvertToISOTemplate(
            final boolean shouldConvertToISOTemplate) {
        onyxConfig.setShouldConvertToISOTemplate(shouldConvertToISOTemplate);

        return this;
    }

    /**
     * When true, Onyx starts the capture animation during setup and stops it once setup reports
     * back.
     */
    public OnyxConfigurationBuilder setShowLoadingSpinner(
            final boolean showLoadingSpinner) {
        onyxConfig.setShowSpinner(showLoadingSpinner);

        return this;
    }

    public OnyxConfigurationBuilder setSuccessCallback(
            final OnyxConfiguration.SuccessCallback inSuccessCallback) {
        onyxConfig.setSuccessCallback(inSuccessCallback);

        return this;
    }

    public OnyxConfigurationBuilder setThresholdProcessedImage(
            final boolean thresholdProcessedImage) {
        onyxConfig.setThresholdProcessedImage(thresholdProcessedImage);

        return this;
    }

    public OnyxConfigurationBuilder setUseFlash(final boolean useFlash) {
        onyxConfig.setUseFlash(useFlash);

        return this;
    }

    /**
     * Ignored if a reticle angle has been set; otherwise it selects the four-finger reticle view
     * instead of the default finger reticle.
     */
    public OnyxConfigurationBuilder setUseFourFingerReticle(
            final boolean useFourFingerReticle) {
        onyxConfig.setUseFourFingerReticle(useFourFingerReticle);

        return this;
    }

    /**
     * With manual capture on, preparing the fragment skips the automatic one-shot capture, and
     * Onyx.capture starts a manual capture instead.
     */
    public OnyxConfigurationBuilder setUseManualCapture(boolean useManualCapture) {
        onyxConfig.setManualCapture(useManualCapture);

        return this;
    }

    public OnyxConfigurationBuilder setUseOnyxLive(boolean useOnyxLive) {
        onyxConfig.setUseOnyxLive(useOnyxLive);

        return this;
    }
}
