/*
 * Fills a camera2 capture request builder for automatic capture: auto white balance, auto exposure
 * and the chosen flash mode. It also sets continuous-picture autofocus, an exposure compensation
 * derived from a remotely read brightness percent, high-quality edge mode where the device lists
 * it, and exposure and white balance metering regions. Values arrive through the nested
 * ConfigBuilder and the CaptureRequestProvider setters. createRequestBuilder writes into the
 * stored builder in place and returns that same object, so the request builder and exposure
 * regions must be supplied through the setters before it runs.
 */
package com.talretor.onyxcamera.ui.request;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Range;
import android.util.Rational;

import com.talretor.onyxcamera.config.remote.RemoteConfigReader;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CaptureRequestConfig
        implements CaptureRequestProvider {

    //region Fields
    public Activity activity;
    public CameraCharacteristics characteristics;
    public List<MeteringRectangle> afRegions;
    public List<MeteringRectangle> aeRegions;
    /**
     * A camera2 FLASH_MODE value written unchanged into each request.
     */
    public int flashMode;

    /**
     * Capture request builder
     */
    private CaptureRequest.Builder requestBuilder;

    private CaptureResult captureResult;

    private double compensationStep;
    /**
     * Boxed bounds of the exposure compensation range, filled by readCompensationRange from the
     * device characteristics; when built through ConfigBuilder they stay null until then.
     */
    private Integer minCompensation;
    private Integer maxCompensation;
    private double targetCompensationSteps;
    private RggbChannelVector autoColorCorrectionGains;
    //endregion

    CaptureRequestConfig(
            Activity activity,
            CameraCharacteristics characteristics,
            List<MeteringRectangle> afRegions,
            List<MeteringRectangle> aeRegions,
            int flashMode,
            CaptureRequest.Builder requestBuilder,
            CaptureResult captureResult,
            double compensationStep,
            Integer minCompensation,
            Integer maxCompensation,
            double targetCompensationSteps,
            RggbChannelVector autoColorCorrectionGains ) {
        this.activity = activity;
        this.characteristics = characteristics;
        this.afRegions = afRegions;
        this.aeRegions = aeRegions;
        this.flashMode = flashMode;
        this.requestBuilder = requestBuilder;
        this.captureResult = captureResult;
        this.compensationStep = compensationStep;
        this.minCompensation = minCompensation;
        this.maxCompensation = maxCompensation;
        this.targetCompensationSteps = targetCompensationSteps;
        this.autoColorCorrectionGains = autoColorCorrectionGains;
    }

    public static ConfigBuilder builder() {
        // Each call returns a new, empty ConfigBuilder.
        return new ConfigBuilder();
    }

    @Override
    public void setRequestBuilder( final CaptureRequest.Builder captureRequestBuilder ) {
        // Replaces the builder that the next createRequestBuilder call fills and returns.
        this.requestBuilder = captureRequestBuilder;
    }

    @Override
    public CaptureRequest.Builder createRequestBuilder() {
        // The local is the stored builder itself, so every setting below lands on the object
        // returned at the end.
        CaptureRequest.Builder captureRequestBuilder = this.requestBuilder;

        //region Automatic settings
        captureRequestBuilder.set( CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO );
        captureRequestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON );
        //endregion

        captureRequestBuilder.set( CaptureRequest.FLASH_MODE, this.flashMode );

        setContinuousAfMode();

        //region Set brightness
        readCompensationRange();
        // The range is read first because the brightness mapping needs the device's lower and
        // upper compensation bounds.
        applyExposureCompensation();
        //endregion

        //region Edge mode
        final int implementedEdgeModes[] = characteristics.get( CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES );

        // The key may be absent, and then edge mode keeps whatever the builder already held.
        // HIGH_QUALITY is set only when the device lists it.
        if ( implementedEdgeModes != null ) {
            for ( int i = 0; i < implementedEdgeModes.length; i++ ) {
                if ( implementedEdgeModes[i] == CameraCharacteristics.EDGE_MODE_HIGH_QUALITY ) {
                    captureRequestBuilder.set( CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY );
                }
            }
        }
        //endregion

        //Set custom regions for exposure (auto white balance related)
        Integer maxRegionsAwb = characteristics.get( CameraCharacteristics.CONTROL_MAX_REGIONS_AWB );
        // Regions are applied only when the device accepts at least four white balance regions.
        // One array, built from aeRegions in list order, goes to both AE and AWB, and an empty
        // list gives an empty array.
        if ( maxRegionsAwb >= 4 ) {
            final MeteringRectangle[] meteringRectangles = new MeteringRectangle[aeRegions.size()];

            for ( int i = 0; i < aeRegions.size(); i++ ) {
                meteringRectangles[i] = aeRegions.get( i );
            }

            captureRequestBuilder.set( CaptureRequest.CONTROL_AE_REGIONS, meteringRectangles );
            captureRequestBuilder.set( CaptureRequest.CONTROL_AWB_REGIONS, meteringRectangles );
        }

        return this.requestBuilder;
    }

    @Override
    public void setAeRegions( final List<MeteringRectangle> meteringRectangles ) {
        this.aeRegions = meteringRectangles;
    }

    @Override
    public void setAfRegions( final List<MeteringRectangle> meteringRectangles ) {
        this.afRegions = meteringRectangles;
    }

    @Override
    public void setCaptureResult( final CaptureResult result ) {
        this.captureResult = result;
    }

    //region Helper methods
    private void setContinuousAfMode() {
        this.requestBuilder.set( CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE );
    }

    private void applyExposureCompensation() {
        int brightnessPercent = RemoteConfigReader.getBrightness( activity );

        // A value of -1 means no brightness is configured and leaves compensation at the builder's
        // existing value.
        if ( brightnessPercent != -1 ) {
            // Linear mapping of the percent onto the compensation range, truncated toward zero.
            // For a range of -12..12, 75 gives -12 + 24 × 0.75 = 6 and 50 gives 0, while 10 gives
            // -9.6, which becomes -9.
            final int brightness = (int) ( minCompensation + ( maxCompensation - minCompensation ) * ( brightnessPercent / 100f ) );

            this.requestBuilder.set( CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, brightness );

            logBrightness( brightness );
        }
    }

    private void logBrightness( final int brightness ) {
        log( "brightnessPercent = " + brightness );
    }

    private void readCompensationRange() {
        Rational compensationStep =
                characteristics.get( CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP );

        // Each key may be absent; a missing one leaves its field at whatever the constructor
        // received.
        if ( compensationStep != null ) {
            this.compensationStep = compensationStep.doubleValue();
        }

        Range<Integer> compensationRange =
                characteristics.get( CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE );

        if ( compensationRange != null ) {
            this.minCompensation = compensationRange.getLower();
            this.maxCompensation = compensationRange.getUpper();
        }
    }

    private void log( final String message ) {
    }

    //endregion

    public static class ConfigBuilder {
        /**
         * Only activity, characteristics and flash mode have setters; the other fields keep Java
         * defaults (null or 0) and reach the constructor as such.
         */
        private Activity activity;
        private CameraCharacteristics characteristics;
        private List<MeteringRectangle> afRegions;
        private List<MeteringRectangle> aeRegions;
        private int flashMode;
        private CaptureRequest.Builder requestBuilder;
        private CaptureResult captureResult;
        private double compensationStep;
        private Integer maxCompensation;
        private Integer minCompensation;
        private double targetCompensationSteps;
        private RggbChannelVector mAutoColorCorrectionGains;

        ConfigBuilder() {
        }

        public ConfigBuilder setActivity( final Activity activity ) {
            this.activity = activity;
            return this;
        }

        public ConfigBuilder setCharacteristics( final CameraCharacteristics characteristics ) {
            this.characteristics = characteristics;
            return this;
        }

        public ConfigBuilder setFlashMode( final int flashMode ) {
            this.flashMode = flashMode;
            return this;
        }

        @Override
        public String toString() {
            // Renders every collected field, including those without setters, into one string.
            return "DefaultCaptureRequestBuilder.DefaultCaptureRequestBuilderBuilder(activity=" + this.activity + ", characteristics=" + this.characteristics + ", afMeteringRectList=" + this.afRegions + ", aeMeteringRectList=" + this.aeRegions + ", flashMode=" + this.flashMode + ", captureRequestBuilder=" + this.requestBuilder + ", captureResult=" + this.captureResult + ", compensationStep=" + this.compensationStep + ", minCompensationRange=" + this.minCompensation + ", maxCompensationRange=" + this.maxCompensation + ", targetCompensationSteps=" + this.targetCompensationSteps + ", mAutoColorCorrectionGains=" + this.mAutoColorCorrectionGains + ")";
        }

        public CaptureRequestConfig build() {
            // Arguments are matched by position: the constructor takes min before max while these
            // fields are declared max first, so this argument list decides the mapping.
            return new CaptureRequestConfig(
                    this.activity,
                    this.characteristics,
                    this.afRegions,
                    this.aeRegions,
                    this.flashMode,
                    this.requestBuilder,
                    this.captureResult,
                    this.compensationStep,
                    this.minCompensation,
                    this.maxCompensation,
                    this.targetCompensationSteps,
                    this.mAutoColorCorrectionGains );
        }
    }
}
