/*
 * Holds the settings for one Onyx fingerprint-capture run: the activities involved, the license
 * key, the result and error callbacks, which output forms to return, and the crop, flash, layout
 * and reticle options. Instances come from the Lombok builder or the generated constructors.
 * Builder fields marked @Builder.Default that are left unset take the value of the matching
 * private static default method. Every field can be changed afterwards through its setter. The
 * equals and hashCode methods visit the same 29 fields in the same order, so two configurations
 * are equal only when all of their settings match.
 */
package com.talretor.onyxcamera.config;

import android.app.Activity;
import android.support.annotation.Keep;

import com.talretor.onyxcamera.ui.OnyxFragment;
import com.talretor.onyxcamera.ui.reticles.Reticle;

import org.opencv.core.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Keep
@ToString
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class OnyxConfiguration {
    /**
     * The activity supplied during configuration. It has no default, so it stays null unless
     * supplied, and like every other field it takes part in equals and hashCode.
     */
    private Activity configActivity;

    /**
     * The activity in which the configured Onyx runs.
     */
    private Activity activityForRunningConfiguredOnyx;

    /**
     * Implement the OnyxCallback interface to get an Onyx instance,
     * and pass it into your OnyxConfiguration via the setConfiguredOnyx method.
     */
    private Onyx configuredOnyx;

    /**
     * The license key.
     */
    private String licenseKey;

    /**
     * Receives the OnyxResult through SuccessCallback.onSuccess. It has no default and stays null
     * until supplied.
     */
    private SuccessCallback successCallback;

    /**
     * Receives an OnyxError through ErrorCallback.onError. The ErrorCallback.Error enum names the
     * kinds of failure.
     */
    private ErrorCallback errorCallback;

    /**
     * Handed an Onyx instance through OnyxCallback.onConfigured. The configuredOnyx field is where
     * that instance is kept once it is set.
     */
    private OnyxCallback onyxCallback;

    /**
     * A callback type declared in OnyxFragment. This class only stores it and compares it in
     * equals and hashCode.
     */
    private OnyxFragment.CaptureAnimationCallback captureAnimationCallback;

    /**
     * Optional, defaults to false.  This is the full image that is read right off the image
     * sensor on the device.
     */
    @Builder.Default
    private boolean returnRawImage = defaultReturnRawImage();

    /**
     * Optional, defaults to false.  This is the processed image.
     */
    @Builder.Default
    private boolean returnProcessedImage = defaultReturnProcessedImage();

    /**
     * Optional, defaults to false.  This is the enhanced image.
     */
    @Builder.Default
    private boolean returnEnhancedImage = defaultReturnEnhancedImage();

    /**
     * Optional, defaults to false.  This is a scaled-down version of the full frame.
     */
    @Builder.Default
    private boolean returnFullFrameImage = defaultReturnFullFrameImage();

    /**
     * Image scale factor for the full frame, defaults to 0.125.
     */
    @Builder.Default
    private float fullFrameScaleFactor = defaultFullFrameScaleFactor();

    /**
     * Optional, defaults to false.  This is the scan result compressed into a WSQ byte array,
     * the standard fingerprint storage format.
     */
    @Builder.Default
    private boolean returnWSQ = defaultReturnWSQ();

    /**
     * Optional, defaults to false.  Returns a fingerprint template that can be used
     * for matching.
     */
    @Builder.Default
    private boolean returnFingerprintTemplate = defaultReturnFingerprintTemplate();

    /**
     * Optional, defaults to false.  If this boolean is set to true, the fingerprint template
     * is converted to ISO standard format.
     */
    @Builder.Default
    private boolean shouldConvertToISOTemplate = defaultShouldConvertToISOTemplate();

    /**
     * Optional, defaults to 0.  The rotation for the images returned from Onyx.
     */
    @Builder.Default
    private int imageRotation = defaultImageRotation();

    /**
     * Optional.  The default value is 512 x 300.
     */
    @Builder.Default
    private Size cropSize = defaultCropSize();

    /**
     * Optional, defaults to 0.8.
     */
    @Builder.Default
    private double cropFactor = defaultCropFactor();

    /**
     * Optional, defaults to false.  Whether to show a spinner.
     */
    @Builder.Default
    private boolean showSpinner = defaultShowSpinner();

    /**
     * Optional.  Make this LayoutPreference.FULL to get the full screen.  Make this
     * LayoutPreference.UPPER_THIRD to have the camera preview display only in the upper third
     * of whatever viewport Onyx is running in.
     */
    @Builder.Default
    private LayoutPreference layoutPreference = defaultLayoutPreference();


    /**
     * The boolean controlling the behavior for automatic vs manual capture.
     */
    @Builder.Default
    private boolean manualCapture = defaultManualCapture();

    /**
     * Boolean for whether to use the live version of Onyx.  This is optional in the builder.
     * The default for this value is false.
     */
    @Builder.Default
    private boolean useOnyxLive = defaultUseOnyxLive();

    /**
     * Boolean for whether flash should be automatically triggered when capturing images.
     */
    @Builder.Default
    private boolean useFlash = defaultUseFlash();

    /**
     * The orientation of the reticle to be drawn on the screen.
     */
    @Builder.Default
    private Reticle.Orientation reticleOrientation = defaultReticleOrientation();

    /**
     * The reticle angle can be changed to adjust the angle at which the fingerprint should be oriented.
     */
    @Builder.Default
    private float reticleAngle = defaultReticleAngle();

    /**
     * Whether to override the auto-reticle movement and allow for the finger reticle to be set manually.
     */
    @Builder.Default
    private boolean overrideReticleOrientation = defaultOverrideReticleOrientation();

    /**
     * Whether to use the four finger reticle.
     */
    @Builder.Default
    public boolean isUseFourFingerReticle = defaultIsUseFourFingerReticle();

    /**
     * Whether to apply a threshold to the processed image.
     */
    @Builder.Default
    private boolean thresholdProcessedImage = defaultThresholdProcessedImage();

    ///////////////////////////////////////
    //          DEFAULT VALUES           //
    ///////////////////////////////////////

    private static Size defaultCropSize() {
        // Returns a new OpenCV Size on each call, with width 512 and height 300 stored as doubles,
        // so each call yields its own object rather than a shared one.
        return new Size(512, 300);
    }

    private static LayoutPreference defaultLayoutPreference() {
        // Of the two LayoutPreference values, the default is FULL rather than UPPER_THIRD.
        return LayoutPreference.FULL;
    }

    private static double defaultCropFactor() {
        // The crop factor defaults to the double 0.8, which equals compares with Double.compare.
        return 0.8;
    }

    private static float defaultFullFrameScaleFactor() {
        // 0.125 is one eighth and is exactly representable as a float, so the cast from the double
        // literal loses nothing and Float.compare against 0.125f finds the two equal.
        return (float) 0.125;
    }

    private static boolean defaultUseFlash() {
        // Flash is on by default. This is the only boolean default in the class that returns true,
        // so a builder with no flags set still yields useFlash true.
        return true;
    }

    private static boolean defaultReturnRawImage() {
        // Each output flag from here through the template flags defaults to false, so a default
        // configuration asks for none of the raw, processed, enhanced, full-frame, WSQ or template
        // outputs.
        return false;
    }

    private static boolean defaultReturnProcessedImage() {
        return false;
    }

    private static boolean defaultReturnEnhancedImage() {
        return false;
    }

    private static boolean defaultReturnFullFrameImage() {
        return false;
    }

    private static boolean defaultReturnWSQ() {
        return false;
    }

    private static boolean defaultReturnFingerprintTemplate() {
        return false;
    }

    /**
     * ISO conversion is off by default. It concerns the template that returnFingerprintTemplate
     * asks for.
     */
    private static boolean defaultShouldConvertToISOTemplate() {
        return false;
    }

    private static boolean defaultShowSpinner() {
        return false;
    }

    /**
     * Automatic capture is the default, because manualCapture starts false.
     */
    private static boolean defaultManualCapture() {
        return false;
    }

    private static boolean defaultUseOnyxLive() {
        return false;
    }

    private static Reticle.Orientation defaultReticleOrientation() {
        // The reticle starts in the LEFT orientation, together with an angle of 0 from
        // defaultReticleAngle.
        return Reticle.Orientation.LEFT;
    }

    private static float defaultReticleAngle() {
        return 0f;
    }

    /**
     * Automatic reticle movement stays in force by default, because the override starts false.
     */
    private static boolean defaultOverrideReticleOrientation() {
        return false;
    }

    /**
     * The single-finger reticle is the default, because the four-finger flag starts false.
     */
    private static boolean defaultIsUseFourFingerReticle() {
        return false;
    }

    private static boolean defaultThresholdProcessedImage() {
        return false;
    }

    /**
     * Rotation defaults to the int 0, so equals compares it with != and hashCode adds its raw
     * value.
     */
    private static int defaultImageRotation() {
        return 0;
    }

    /**
     * A symmetry hook for equals. Equals asks the other object whether it accepts this one, so a
     * subclass that overrides canEqual to demand its own type is unequal to a plain
     * OnyxConfiguration in both directions.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OnyxConfiguration;
    }

    @Override
    public boolean equals(Object o) {
        // When both are the same reference, equals returns true before reading any field.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof OnyxConfiguration)) return false;
        final OnyxConfiguration other = (OnyxConfiguration) o;
        // Called on the other object with this one as the argument, so a subclass's narrower
        // canEqual can reject the comparison.
        if (!other.canEqual((Object) this)) return false;
        final Object this$configActivity = this.getConfigActivity();
        final Object other$configActivity = other.getConfigActivity();
        // A null-safe comparison: two nulls match, a single null fails, and otherwise the field's
        // own equals decides. For activities and callbacks that do not override equals, that means
        // reference identity.
        if (this$configActivity == null ? other$configActivity != null : !this$configActivity.equals(other$configActivity))
            return false;
        final Object this$activityForRunningConfiguredOnyx = this.getActivityForRunningConfiguredOnyx();
        final Object other$activityForRunningConfiguredOnyx = other.getActivityForRunningConfiguredOnyx();
        if (this$activityForRunningConfiguredOnyx == null ? other$activityForRunningConfiguredOnyx != null : !this$activityForRunningConfiguredOnyx.equals(other$activityForRunningConfiguredOnyx))
            return false;
        final Object this$configuredOnyx = this.getConfiguredOnyx();
        final Object other$configuredOnyx = other.getConfiguredOnyx();
        if (this$configuredOnyx == null ? other$configuredOnyx != null : !this$configuredOnyx.equals(other$configuredOnyx))
            return false;
        final Object this$licenseKey = this.getLicenseKey();
        final Object other$licenseKey = other.getLicenseKey();
        if (this$licenseKey == null ? other$licenseKey != null : !this$licenseKey.equals(other$licenseKey))
            return false;
        final Object this$successCallback = this.getSuccessCallback();
        final Object other$successCallback = other.getSuccessCallback();
        if (this$successCallback == null ? other$successCallback != null : !this$successCallback.equals(other$successCallback))
            return false;
        final Object this$errorCallback = this.getErrorCallback();
        final Object other$errorCallback = other.getErrorCallback();
        if (this$errorCallback == null ? other$errorCallback != null : !this$errorCallback.equals(other$errorCallback))
            return false;
        final Object this$onyxCallback = this.getOnyxCallback();
        final Object other$onyxCallback = other.getOnyxCallback();
        if (this$onyxCallback == null ? other$onyxCallback != null : !this$onyxCallback.equals(other$onyxCallback))
            return false;
        final Object this$captureAnimationCallback = this.getCaptureAnimationCallback();
        final Object other$captureAnimationCallback = other.getCaptureAnimationCallback();
        if (this$captureAnimationCallback == null ? other$captureAnimationCallback != null : !this$captureAnimationCallback.equals(other$captureAnimationCallback))
            return false;
        // Booleans compare directly, and the first mismatch returns false without reading the
        // remaining fields.
        if (this.isReturnRawImage() != other.isReturnRawImage()) return false;
        if (this.isReturnProcessedImage() != other.isReturnProcessedImage()) return false;
        if (this.isReturnEnhancedImage() != other.isReturnEnhancedImage()) return false;
        if (this.isReturnFullFrameImage() != other.isReturnFullFrameImage()) return false;
        // Float.compare is used rather than == so that two NaN factors count as equal and 0.0f
        // differs from -0.0f. This matches the floatToIntBits value that hashCode uses.
        if (Float.compare(this.getFullFrameScaleFactor(), other.getFullFrameScaleFactor()) != 0)
            return false;
        if (this.isReturnWSQ() != other.isReturnWSQ()) return false;
        if (this.isReturnFingerprintTemplate() != other.isReturnFingerprintTemplate())
            return false;
        if (this.isShouldConvertToISOTemplate() != other.isShouldConvertToISOTemplate())
            return false;
        if (this.getImageRotation() != other.getImageRotation()) return false;
        final Object this$cropSize = this.getCropSize();
        final Object other$cropSize = other.getCropSize();
        // A null cropSize matches only another null; otherwise Size.equals decides.
        if (this$cropSize == null ? other$cropSize != null : !this$cropSize.equals(other$cropSize))
            return false;
        // Double.compare gives the same NaN and signed-zero handling as Float.compare does above.
        if (Double.compare(this.getCropFactor(), other.getCropFactor()) != 0) return false;
        if (this.isShowSpinner() != other.isShowSpinner()) return false;
        final Object this$layoutPreference = this.getLayoutPreference();
        final Object other$layoutPreference = other.getLayoutPreference();
        if (this$layoutPreference == null ? other$layoutPreference != null : !this$layoutPreference.equals(other$layoutPreference))
            return false;
        if (this.isManualCapture() != other.isManualCapture()) return false;
        if (this.isUseOnyxLive() != other.isUseOnyxLive()) return false;
        if (this.isUseFlash() != other.isUseFlash()) return false;
        final Object this$reticleOrientation = this.getReticleOrientation();
        final Object other$reticleOrientation = other.getReticleOrientation();
        if (this$reticleOrientation == null ? other$reticleOrientation != null : !this$reticleOrientation.equals(other$reticleOrientation))
            return false;
        if (Float.compare(this.getReticleAngle(), other.getReticleAngle()) != 0) return false;
        if (this.isOverrideReticleOrientation() != other.isOverrideReticleOrientation())
            return false;
        // Reads through the getter, which returns the public isUseFourFingerReticle field.
        if (this.isUseFourFingerReticle() != other.isUseFourFingerReticle()) return false;
        if (this.isThresholdProcessedImage() != other.isThresholdProcessedImage()) return false;
        // Reached only when all 29 fields have matched.
        return true;
    }

    public Activity getActivityForRunningConfiguredOnyx() {
        return this.activityForRunningConfiguredOnyx;
    }

    public OnyxFragment.CaptureAnimationCallback getCaptureAnimationCallback() {
        return this.captureAnimationCallback;
    }

    public Activity getConfigActivity() {
        return this.configActivity;
    }

    /**
     * Null until setConfiguredOnyx or the builder supplies an instance, since this field has no
     * default.
     */
    public Onyx getConfiguredOnyx() {
        return this.configuredOnyx;
    }

    public double getCropFactor() {
        return this.cropFactor;
    }

    /**
     * Returns the stored Size itself, so changing its width or height afterwards also changes this
     * configuration and its hash.
     */
    public Size getCropSize() {
        return this.cropSize;
    }

    public ErrorCallback getErrorCallback() {
        return this.errorCallback;
    }

    public float getFullFrameScaleFactor() {
        return this.fullFrameScaleFactor;
    }

    public int getImageRotation() {
        return this.imageRotation;
    }

    public LayoutPreference getLayoutPreference() {
        return this.layoutPreference;
    }

    /**
     * Null unless supplied, since the license key has no default.
     */
    public String getLicenseKey() {
        return this.licenseKey;
    }

    public OnyxCallback getOnyxCallback() {
        return this.onyxCallback;
    }

    public float getReticleAngle() {
        return this.reticleAngle;
    }

    public Reticle.Orientation getReticleOrientation() {
        return this.reticleOrientation;
    }

    public SuccessCallback getSuccessCallback() {
        return this.successCallback;
    }

    @Override
    public int hashCode() {
        // The hash mixes the fields in the same order as equals, multiplying by 59 before each
        // addition. Int overflow simply wraps around.
        final int PRIME = 59;
        int result = 1;
        final Object $configActivity = this.getConfigActivity();
        // A null object field adds 43. For example, with configActivity and
        // activityForRunningConfiguredOnyx both null, result goes from 1*59+43 = 102 to 102*59+43
        // = 6061.
        result = result * PRIME + ($configActivity == null ? 43 : $configActivity.hashCode());
        final Object $activityForRunningConfiguredOnyx = this.getActivityForRunningConfiguredOnyx();
        result = result * PRIME + ($activityForRunningConfiguredOnyx == null ? 43 : $activityForRunningConfiguredOnyx.hashCode());
        final Object $configuredOnyx = this.getConfiguredOnyx();
        result = result * PRIME + ($configuredOnyx == null ? 43 : $configuredOnyx.hashCode());
        final Object $licenseKey = this.getLicenseKey();
        result = result * PRIME + ($licenseKey == null ? 43 : $licenseKey.hashCode());
        final Object $successCallback = this.getSuccessCallback();
        result = result * PRIME + ($successCallback == null ? 43 : $successCallback.hashCode());
        final Object $errorCallback = this.getErrorCallback();
        result = result * PRIME + ($errorCallback == null ? 43 : $errorCallback.hashCode());
        final Object $onyxCallback = this.getOnyxCallback();
        result = result * PRIME + ($onyxCallback == null ? 43 : $onyxCallback.hashCode());
        final Object $captureAnimationCallback = this.getCaptureAnimationCallback();
        result = result * PRIME + ($captureAnimationCallback == null ? 43 : $captureAnimationCallback.hashCode());
        // A boolean adds 79 when true and 97 when false, so the two states contribute different
        // amounts at that step.
        result = result * PRIME + (this.isReturnRawImage() ? 79 : 97);
        result = result * PRIME + (this.isReturnProcessedImage() ? 79 : 97);
        result = result * PRIME + (this.isReturnEnhancedImage() ? 79 : 97);
        result = result * PRIME + (this.isReturnFullFrameImage() ? 79 : 97);
        // floatToIntBits keeps the hash consistent with Float.compare in equals, so equal factors,
        // NaN included, produce the same bits.
        result = result * PRIME + Float.floatToIntBits(this.getFullFrameScaleFactor());
        result = result * PRIME + (this.isReturnWSQ() ? 79 : 97);
        result = result * PRIME + (this.isReturnFingerprintTemplate() ? 79 : 97);
        result = result * PRIME + (this.isShouldConvertToISOTemplate() ? 79 : 97);
        // Rotation is added as its raw int, so 90 adds 90 after the multiply.
        result = result * PRIME + this.getImageRotation();
        final Object $cropSize = this.getCropSize();
        result = result * PRIME + ($cropSize == null ? 43 : $cropSize.hashCode());
        final long $cropFactor = Double.doubleToLongBits(this.getCropFactor());
        // Folds the 64-bit double pattern into 32 bits by XORing its high and low halves. Equal
        // cropFactor values under Double.compare give the same result.
        result = result * PRIME + (int) ($cropFactor >>> 32 ^ $cropFactor);
        result = result * PRIME + (this.isShowSpinner() ? 79 : 97);
        final Object $layoutPreference = this.getLayoutPreference();
        result = result * PRIME + ($layoutPreference == null ? 43 : $layoutPreference.hashCode());
        result = result * PRIME + (this.isManualCapture() ? 79 : 97);
        result = result * PRIME + (this.isUseOnyxLive() ? 79 : 97);
        result = result * PRIME + (this.isUseFlash() ? 79 : 97);
        final Object $reticleOrientation = this.getReticleOrientation();
        result = result * PRIME + ($reticleOrientation == null ? 43 : $reticleOrientation.hashCode());
        result = result * PRIME + Float.floatToIntBits(this.getReticleAngle());
        result = result * PRIME + (this.isOverrideReticleOrientation() ? 79 : 97);
        result = result * PRIME + (this.isUseFourFingerReticle() ? 79 : 97);
        result = result * PRIME + (this.isThresholdProcessedImage() ? 79 : 97);
        // Any setter call changes this value, so a configuration should not be changed while it is
        // stored as a key in a hashed collection.
        return result;
    }

    public boolean isManualCapture() {
        return this.manualCapture;
    }

    public boolean isOverrideReticleOrientation() {
        return this.overrideReticleOrientation;
    }

    public boolean isReturnEnhancedImage() {
        return this.returnEnhancedImage;
    }

    public boolean isReturnFingerprintTemplate() {
        return this.returnFingerprintTemplate;
    }

    public boolean isReturnFullFrameImage() {
        return this.returnFullFrameImage;
    }

    public boolean isReturnProcessedImage() {
        return this.returnProcessedImage;
    }

    public boolean isReturnRawImage() {
        return this.returnRawImage;
    }

    public boolean isReturnWSQ() {
        return this.returnWSQ;
    }

    public boolean isShouldConvertToISOTemplate() {
        return this.shouldConvertToISOTemplate;
    }

    public boolean isShowSpinner() {
        return this.showSpinner;
    }

    public boolean isThresholdProcessedImage() {
        return this.thresholdProcessedImage;
    }

    public boolean isUseFlash() {
        return this.useFlash;
    }

    /**
     * The getter for a public field, which can also be written directly without calling
     * setUseFourFingerReticle.
     */
    public boolean isUseFourFingerReticle() {
        return this.isUseFourFingerReticle;
    }

    public boolean isUseOnyxLive() {
        return this.useOnyxLive;
    }

    public void setActivityForRunningConfiguredOnyx(Activity activityForRunningConfiguredOnyx) {
        this.activityForRunningConfiguredOnyx = activityForRunningConfiguredOnyx;
    }

    public void setCaptureAnimationCallback(OnyxFragment.CaptureAnimationCallback captureAnimationCallback) {
        this.captureAnimationCallback = captureAnimationCallback;
    }

    public void setConfigActivity(Activity configActivity) {
        this.configActivity = configActivity;
    }

    public void setConfiguredOnyx(Onyx configuredOnyx) {
        this.configuredOnyx = configuredOnyx;
    }

    public void setCropFactor(double cropFactor) {
        this.cropFactor = cropFactor;
    }

    /**
     * Stores the reference as given. Null is accepted, and equals then matches it only against
     * another null crop size.
     */
    public void setCropSize(Size cropSize) {
        this.cropSize = cropSize;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setFullFrameScaleFactor(float fullFrameScaleFactor) {
        this.fullFrameScaleFactor = fullFrameScaleFactor;
    }

    public void setImageRotation(int imageRotation) {
        this.imageRotation = imageRotation;
    }

    public void setLayoutPreference(LayoutPreference layoutPreference) {
        this.layoutPreference = layoutPreference;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setManualCapture(boolean manualCapture) {
        this.manualCapture = manualCapture;
    }

    public void setOnyxCallback(OnyxCallback onyxCallback) {
        this.onyxCallback = onyxCallback;
    }

    public void setOverrideReticleOrientation(boolean overrideReticleOrientation) {
        this.overrideReticleOrientation = overrideReticleOrientation;
    }

    public void setReticleAngle(float reticleAngle) {
        this.reticleAngle = reticleAngle;
    }

    public void setReticleOrientation(Reticle.Orientation reticleOrientation) {
        this.reticleOrientation = reticleOrientation;
    }

    public void setReturnEnhancedImage(boolean returnEnhancedImage) {
        this.returnEnhancedImage = returnEnhancedImage;
    }

    public void setReturnFingerprintTemplate(boolean returnFingerprintTemplate) {
        this.returnFingerprintTemplate = returnFingerprintTemplate;
    }

    public void setReturnFullFrameImage(boolean returnFullFrameImage) {
        this.returnFullFrameImage = returnFullFrameImage;
    }

    public void setReturnProcessedImage(boolean returnProcessedImage) {
        this.returnProcessedImage = returnProcessedImage;
    }

    public void setReturnRawImage(boolean returnRawImage) {
        this.returnRawImage = returnRawImage;
    }

    public void setReturnWSQ(boolean returnWSQ) {
        this.returnWSQ = returnWSQ;
    }

    public void setShouldConvertToISOTemplate(boolean shouldConvertToISOTemplate) {
        this.shouldConvertToISOTemplate = shouldConvertToISOTemplate;
    }

    public void setShowSpinner(boolean showSpinner) {
        this.showSpinner = showSpinner;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setThresholdProcessedImage(boolean thresholdProcessedImage) {
        this.thresholdProcessedImage = thresholdProcessedImage;
    }

    public void setUseFlash(boolean useFlash) {
        this.useFlash = useFlash;
    }

    /**
     * The setter name drops the is prefix, while the field keeps it.
     */
    public void setUseFourFingerReticle(boolean isUseFourFingerReticle) {
        this.isUseFourFingerReticle = isUseFourFingerReticle;
    }

    public void setUseOnyxLive(boolean useOnyxLive) {
        this.useOnyxLive = useOnyxLive;
    }

    /**
     * The result contract: one method that receives the OnyxResult.
     */
    @Keep
    public interface SuccessCallback {
        void onSuccess(OnyxResult onyxResult);
    }

    /**
     * Delivers the configured Onyx instance to the caller.
     */
    @Keep
    public interface OnyxCallback {
        void onConfigured(Onyx onyx);
    }

    /**
     * The failure contract: onError receives an OnyxError, and the nested Error enum names the
     * eight failure categories.
     */
    @Keep
    public interface ErrorCallback {
        void onError(OnyxError onyxError);

        /**
         * An enum declared inside an interface is implicitly public and static, so it is referred
         * to as ErrorCallback.Error.
         */
        @Keep
        enum Error {
            AUTOFOCUS_FAILURE,
            CAMERA_FAILURE,
            LICENSING_FAILURE,
            PERMISSIONS_FAILURE,
            FINGERPRINT_CAPTURE_FAILURE,
            FINGERPRINT_TOO_LOW_QUALITY,
            LIVENESS_FAILURE,
            ONYX_CONFIGURATION_FAILURE
        }
    }

    /**
     * Four mirroring choices: horizontal, vertical, both axes, or none. No field in this class
     * holds a Flip value.
     */
    @Keep
    public enum Flip {
        HORIZONTAL,
        VERTICAL,
        BOTH,
        NONE
    }

    /**
     * Two layout modes, with the layoutPreference field defaulting to FULL.
     */
    @Keep
    public enum LayoutPreference {
        UPPER_THIRD,
        FULL
    }
}
