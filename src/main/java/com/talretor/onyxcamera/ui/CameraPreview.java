/*
 * Binds a TextureView's surface lifecycle to a camera view, a finger detector and layout matrices.
 * When the surface becomes available, it readies the camera, clears the focus lock, applies a
 * surface matrix chosen by the layout preference, and starts a fresh FingerDetector on its own
 * thread. When the surface is destroyed, the detector is stopped. Preview size, texture view and
 * layout preference are plain fields set through setters and read at that moment, so they need to
 * be set before the surface appears. Detection results fan out through one DetectionHandler to
 * each added listener, the reticle and image callbacks among them.
 */
package com.talretor.onyxcamera.ui;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.talretor.onyxcamera.capture.DetectionHandler;
import com.talretor.onyxcamera.capture.FingerDetector;
import com.talretor.onyxcamera.capture.FingerListener;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxConfiguration.ErrorCallback;
import com.talretor.onyxcamera.config.OnyxConfiguration.LayoutPreference;
import com.talretor.onyxcamera.focus.CaptureStateMachine;
import com.talretor.onyxcamera.ui.transform.LetterboxTransform;
import com.talretor.onyxcamera.ui.transform.OrientedTransform;
import com.talretor.onyxcamera.ui.transform.RotateFillTransform;
import com.talretor.onyxcamera.ui.transform.StretchTransform;
import com.talretor.onyxcamera.ui.transform.Transform;
import com.talretor.onyxcamera.ui.reticles.ReticleView;

import org.opencv.core.Size;

/**
 * This class manages the {@link android.view.TextureView} that contains the camera preview. It handles
 * camera initialization and lifecycle.
 */
public class CameraPreview implements TextureView.SurfaceTextureListener, PreviewEventListener {
    static final String TAG = "v";

    /**
     * Preview buffer size in pixels, set from outside. Both values feed the transforms and the
     * detector's frame size when the surface appears, and they stay 0 until their setters are
     * called.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * One handler shared by every detector this preview starts, so listeners added once keep
     * receiving results after the detector is replaced.
     */
    private DetectionHandler detectionHandler = new DetectionHandler();
    /**
     * Volatile so a write from one thread is seen by readers on another; this class only stores
     * it, through setSurfaceReady.
     */
    private volatile boolean surfaceReady = false;

    //region Configuration
    private OnyxConfiguration configuration = null;
    /**
     * Decides both the surface strategy (stretch for UPPER_THIRD, letterbox otherwise) and which
     * layout transform is built.
     */
    private LayoutPreference layoutPreference = LayoutPreference.UPPER_THIRD;
    //endregion

    CameraPreviewView camera;
    private TextureView textureView;

    private ReticleView reticle;
    private FingerDetector fingerDetector;

    /**
     * Built with this preview so camera errors reported by the framework can reach it.
     */
    private Camera.ErrorCallback cameraErrorCallback = new CameraErrorListener( this );

    private ErrorCallback errorCallback;

    private CaptureStateMachine captureStateMachine;

    //region Construction
    CameraPreview( final CameraPreviewView camera ) {
        setCamera( camera );

        // Built from the same camera view just stored by setCamera, so the state machine and this
        // preview share one view.
        captureStateMachine = new CaptureStateMachine( camera );
    }

    /**
     * Readies the preview for the next capture: the focus lock of the last one is cleared, so the
     * first focus success of the next capture takes its picture.
     */
    void prepare() {
        camera.focusLocked = false;
    }
    //endregion

    //region Shortcuts
    private void stopFingerDetector() {
        if ( getFingerDetector() != null ) {
            getFingerDetector().stop();
        }
    }
    //endregion

    //region Properties
    public void setCamera( final CameraPreviewView camera ) {
        this.camera = camera;
    }

    public void setConfiguration2( final OnyxConfiguration configuration ) {
        this.configuration = configuration;
    }

    public Camera.ErrorCallback getCameraErrorCallback() {
        return cameraErrorCallback;
    }

    public CameraPreviewView getCamera() {
        return camera;
    }

    public DetectionHandler getDetectionHandler() {
        return detectionHandler;
    }

    public FingerDetector getFingerDetector() {
        return fingerDetector;
    }

    public LayoutPreference getLayoutPreference() {
        return layoutPreference;
    }

    public OnyxConfiguration getConfiguration() {
        return configuration;
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public ReticleView getReticle() {
        return reticle;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }
    //endregion

    //region Camera Preview events
    @Override
    public void onSurfaceTextureAvailable( final SurfaceTexture surface, final int width, final int height ) {
        // Order matters here: the camera is told it is ready and the focus lock is cleared. The
        // surface and display orientation are then handed over before any matrix is computed.
        getCamera().onCameraReady();
        prepare();

        getCamera().onSurfaceChanged( surface, width, height, getCamera().getDisplayOrientation() );

        final Matrix surfaceMatrix = computeSurfaceMatrix( width, height );
        getTextureView().setTransform( surfaceMatrix );

        computeLayoutMatrix( getLayoutPreference() );

        // Any previous detector is stopped before the field is overwritten, so the old one is not
        // left running once this preview drops its reference.
        stopFingerDetector();

        // The detector takes the preview size as stored right now; a size set after this call only
        // reaches the next detector.
        setFingerDetector( new FingerDetector( this.camera, new Size( previewWidth, previewHeight ) ) );
        getFingerDetector().setHandler( getDetectionHandler() );
        // Detection runs on its own thread and reports through the detection handler, not on
        // the UI thread.
        new Thread( getFingerDetector(), "FingerDetectorWorker" ).start();
    }

    @Override
    public void onSurfaceTextureUpdated( SurfaceTexture surfaceTexture ) { }

    @Override
    public boolean onSurfaceTextureDestroyed( SurfaceTexture surface ) {
        stopFingerDetector();

        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged( SurfaceTexture surface, int width, int height ) {
        // Only the surface matrix follows a size change; the running detector keeps the size it
        // was built with.
        final Matrix surfaceMatrix = computeSurfaceMatrix( width, height );
        getTextureView().setTransform( surfaceMatrix );
    }
    //endregion

    //region Transformations
    private Matrix computeSurfaceMatrix( final int width,
                                         final int height ) {
        final Transform surfaceTransform = createLayoutStrategy( getLayoutPreference() );

        // The callback's width and height decide orientation: landscape passes the preview size as
        // is and portrait swaps it. For example, a 1280x720 preview on a 1080x1920 surface is
        // passed as a 720x1280 buffer. The view size handed to the transform is read from the
        // TextureView, not from the callback.
        if ( width > height ) {
            return surfaceTransform.transform(
                    getTextureView().getWidth(),
                    getTextureView().getHeight(),
                    this.previewWidth,
                    this.previewHeight );
        } else {
            return surfaceTransform.transform(
                    getTextureView().getWidth(),
                    getTextureView().getHeight(),
                    this.previewHeight,
                    this.previewWidth );
        }
    }

    /**
     * UPPER_THIRD uses an oriented transform against a view three times the texture height, which
     * that transform shifts up by one texture height. Every other preference rotates and scales to
     * fill the view.
     */
    private Matrix computeLayoutMatrix( final LayoutPreference layoutPreference ) {
        final Transform layoutTransform;

        if ( layoutPreference == LayoutPreference.UPPER_THIRD ) {
            layoutTransform = new OrientedTransform( getCamera().getDisplayOrientation() );
            return layoutTransform.transform(
                    getTextureView().getWidth(),
                    getTextureView().getHeight() * 3,
                    this.previewWidth,
                    this.previewHeight );
        } else {
            layoutTransform = new RotateFillTransform( getCamera().getDisplayOrientation() );
            return layoutTransform.transform(
                    getTextureView().getWidth(),
                    getTextureView().getHeight(),
                    this.previewWidth,
                    this.previewHeight );
        }
    }

    /**
     * Same split as computeLayoutMatrix: stretch for UPPER_THIRD, letterbox for every other
     * preference.
     */
    private Transform createLayoutStrategy( final LayoutPreference layoutPreference ) {
        if ( layoutPreference == LayoutPreference.UPPER_THIRD ) {
            return new StretchTransform();
        } else {
            return new LetterboxTransform();
        }
    }
    //endregion

    //region Property accessors
    public void setFingerDetector( final FingerDetector fingerDetector ) {
        this.fingerDetector = fingerDetector;
    }

    public void setSurfaceReady( final boolean surfaceReady ) {
        this.surfaceReady = surfaceReady;
    }

    public void setErrorCallback2( final ErrorCallback errorCallback ) {
        this.errorCallback = errorCallback;
    }

    public void setLayoutPreference( final LayoutPreference layoutPreference ) {
        this.layoutPreference = layoutPreference;
    }

    public void setPreviewWidth( final int previewWidth ) {
        this.previewWidth = previewWidth;
    }

    public void setPreviewHeight( final int previewHeight ) {
        this.previewHeight = previewHeight;
    }

    public void setTextureView( final TextureView textureView ) {
        this.textureView = textureView;
    }

    @Override
    public void setImageCallback( final FingerListener imageCallback ) {
        // Adds rather than replaces, so repeated calls register more listeners on the shared
        // handler.
        getDetectionHandler().addListener( imageCallback );
    }

    @Override
    public void setTimeout( final long timeout ) {
        // The timeout becomes the capture state machine's stability duration.
        getCaptureStateMachine().setStabilityDuration( timeout );
    }

    public CaptureStateMachine getCaptureStateMachine() {
        return captureStateMachine;
    }

    @Override
    public void setConfiguration( OnyxConfiguration configuration ) {
        // Delegates to setConfiguration2; both write the same field.
        setConfiguration2( configuration );
    }

    @Override
    public void setErrorCallback( ErrorCallback errorCallback ) {
        setErrorCallback2( errorCallback );
    }

    void setReticle( final ReticleView reticle ) {
        this.reticle = reticle;
        // The reticle is also a detection listener, so it receives the same results as the image
        // callbacks.
        getDetectionHandler().addListener( reticle );
    }
    //endregion
}
