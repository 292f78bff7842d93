package com.talretor.onyxcamera.ui;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.talretor.onyxcamera.capture.CaptureNet;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxError;
import com.talretor.onyxcamera.focus.AutoFocusCallback;
import com.talretor.onyxcamera.focus.CaptureStateMachine;
import com.talretor.onyxcamera.ui.reticles.Reticle;
import com.talretor.onyxcamera.ui.reticles.ReticleView;

import java.io.IOException;

/**
 * Base for camera layouts. It owns the preview state, the capture net and the focus flags read by
 * FocusCallback.
 */
public abstract class CameraPreviewView extends FrameLayout {

    private final CameraPreview onyxPreviewState;
    private CaptureNet captureNet = null;
    /**
     * Package-private so FocusCallback can read the activity and focusLocked directly.
     */
    Activity activity;
    boolean focusLocked = false;

    /**
     * Manual capture flag by default its false, are we capturing manually or automatically.
     */
    private boolean manualFocus;

    /**
     * Base class for all camera layouts that present the camera to the user.
     *
     * @param activity currently loaded on the screen.
     * @param reticle The reticle that will be displayed on the screen
     * @param layoutPreference how the fragment layout will appear.
     */
    public CameraPreviewView(Activity activity, ReticleView reticle, OnyxConfiguration.LayoutPreference layoutPreference) {
        super(activity);
        // Set first because the CaptureNet constructor below uses getActivity().
        setActivity(activity);
        setIsManualFocus(false);
        try {
            captureNet = new CaptureNet(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
            reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE, "Unable to read inference graph!", e);
        }
        // Created after captureNet and configured by the setters below, before initCamera runs.
        onyxPreviewState = new CameraPreview(this);
        getOnyxPreviewState().setReticle(reticle);
        getOnyxPreviewState().setTextureView(new TextureView(activity));
        getOnyxPreviewState().setLayoutPreference(layoutPreference);
        CaptureStateMachine captureStateMachine = getOnyxPreviewState().getCaptureStateMachine();
        // The preview's capture state machine listens to every detection.
        getOnyxPreviewState().getDetectionHandler().addListener(captureStateMachine);
        // The texture view is attached before initCamera so subclasses can use it there.
        addView(getOnyxPreviewState().getTextureView());
        // Called from the constructor, so subclass field initializers have not run yet when
        // initCamera executes.
        initCamera();
    }

    /**
     * Stop any in-process captures and resume normal camera operation.
     */
    public synchronized void stopAutoCapture() {
        // Auto capture state is kept as the preview's surface-ready flag; start, stop and the
        // check all synchronize on this view.
        getOnyxPreviewState().setSurfaceReady(false);
    }

    /**
     * Returns true if currently running auto capture mode.
     *
     * @return true if auto capture is running, false otherwise.
     */
    public synchronized boolean isAutoCaptureActive() {
        return getOnyxPreviewState().isSurfaceReady();
    }

    /**
     * Begins the auto capture process.
     */
    public synchronized void startAutoCapture() {
        getOnyxPreviewState().setSurfaceReady(true);
    }

    /**
     * Called when the camera is ready; does nothing by default.
     */
    public void onCameraReady() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    // SubClasses must implement these methods based on API requirements

    /**
     * Method is responsible for setting up the camera and its callbacks as well as other operating
     * parameters used for auto capture.
     */
    protected abstract void initCamera();

    /**
     * Starts the camera.
     *
     * @param isAutoCapture whether auto capture should be started.
     * @param errorCallback the callback to report errors to.
     */
    public abstract void startCamera(boolean isAutoCapture, OnyxConfiguration.ErrorCallback errorCallback);

    /**
     * Pauses the camera.
     */
    public abstract void pauseCamera();

    /**
     * Releases the camera.
     */
    public abstract void releaseCamera();

    /**
     * Causes the camera to focus on the surface and successful when autofocus is detected.
     *
     * @param focusCallback is the class to report the callback results.
     */
    public abstract void setFocus(AutoFocusCallback focusCallback);

    /**
     * Called by FocusCallback on the first successful focus, after the reticle shows FOCUSED.
     */
    public abstract void onFocusAcquired();

    /**
     * Returns the display orientation of the camera.
     */
    public abstract int getDisplayOrientation();

    /**
     * Sets the camera id to use.
     *
     * @param cameraId is the camera identifier on the device.
     */
    public abstract void setCameraId(String cameraId);

    /**
     * Called when the surface texture changes.
     *
     * @param surfaceTexture The surface returned by the onSurfaceTextureAvailable callback
     * @param width The new width of the surface
     * @param height The new height of the surface
     * @param displayOrientation The new display orientation
     */
    public abstract void onSurfaceChanged(SurfaceTexture surfaceTexture, int width, int height, int displayOrientation);

    /**
     * Set the flash mode.
     *
     * @param flashMode is the value to set.
     */
    public abstract void setFlashMode(String flashMode);

    public Reticle getReticle() {
        return getOnyxPreviewState().getReticle();
    }

    public CaptureNet getCaptureNet(){
        return captureNet;
    }

    public CameraPreview getOnyxPreviewState() {
        return onyxPreviewState;
    }

    public void setIsManualFocus(boolean isManualFocus) {
        this.manualFocus = isManualFocus;
    }

    public boolean isManualFocus() {
        return manualFocus;
    }

    /**
     * Initiates a single capture process, readies focus check for capture sequence.
     */
    public void startManualCapture() {
        // Marks manual mode and shows FOCUSING. FocusCallback then moves the reticle to FOCUSED or
        // AUTOFOCUS_FAILED.
        setIsManualFocus(true);
        getReticle().onAutoCaptureStateChanged(Reticle.AutoCaptureState.FOCUSING);
        setFocus(new FocusCallback(this));
    }

    public synchronized void reportError(OnyxConfiguration.ErrorCallback.Error error, String message, Exception exception) {
        // Errors are dropped when the preview has no error callback, or none yet, as while the
        // constructor loads the capture net.
        if (getOnyxPreviewState() != null && getOnyxPreviewState().getErrorCallback() != null) {
            OnyxError onyxError = new OnyxError(error, message, exception);
            getOnyxPreviewState().getErrorCallback().onError(onyxError);
        }
    }
}
