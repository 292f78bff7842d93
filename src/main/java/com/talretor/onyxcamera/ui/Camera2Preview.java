/*
 * Runs the capture on Camera2. startCamera starts a background thread, sizes two image readers
 * (YUV frames for the finger detector and one JPEG still), then asks to open the camera. A preview
 * session is built only once the device is open and a SurfaceTexture exists, whichever comes last.
 * setFocus triggers one auto-focus capture, and onFocusAcquired takes the still that onPicture
 * hands to FingerprintCaptureTask. The lock guards session, cameraDevice, captureState and
 * surfaceTexture. The semaphore keeps opening and releaseCamera from overlapping.
 */
package com.talretor.onyxcamera.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxError;
import com.talretor.onyxcamera.focus.AutoFocusCallback;
import com.talretor.onyxcamera.ui.reticles.ReticleView;
import com.talretor.onyxcamera.ui.request.CaptureRequestConfig;
import com.talretor.onyxcamera.ui.request.CaptureRequestProvider;
import com.talretor.onyxcamera.ui.util.Camera2Util;
import com.talretor.onyxcamera.ui.util.CameraOrientationUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;

/**
 * Camera2 preview: opens the manual-focus camera that Camera2Util found, sends YUV preview frames
 * to the finger detector, focuses on request and takes the JPEG still that
 * FingerprintCaptureTask turns into the result.
 */
@TargetApi(23)
public class Camera2Preview extends CameraPreviewView {
    static final String TAG = "Camera2Preview";
    /** About the size of the 16:9 preview frames the detector works on. */
    private static final int PREVIEW_AREA = 1920 * 1080;
    /** About 5 megapixels, as Camera1 asks for. */
    private static final int PICTURE_AREA = 5000000;
    /** captureState values: the device is opened (5) or closed (6). */
    static final int STATE_OPENED = 5;
    static final int STATE_CLOSED = 6;

    /**
     * Package-visible along with captureState, cameraDevice and errorCallback, so the
     * CameraDeviceStateCallback built with this instance can use them.
     */
    final Object lock = new Object();
    int captureState = STATE_CLOSED;
    /**
     * One permit. startCamera takes it before openCamera, and releaseCamera must take it before
     * closing anything.
     */
    final Semaphore cameraOpenCloseLock = new Semaphore(1);
    CameraDevice cameraDevice;
    OnyxConfiguration.ErrorCallback errorCallback;

    private String cameraId;
    private CameraCharacteristics characteristics;
    private CameraCaptureSession session;
    private CaptureRequestProvider requestProvider;
    private ImageReader frameReader;
    private ImageReader pictureReader;
    private SurfaceTexture surfaceTexture;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    public Camera2Preview(Activity activity, ReticleView reticle, OnyxConfiguration.LayoutPreference layoutPreference) {
        super(activity, reticle, layoutPreference);
    }

    @Override
    protected void initCamera() {
        // startCamera reads this id. If it cannot open it, the failure is reported through the
        // error callback.
        setCameraId(Camera2Util.findManualFocusCameraId(getActivity()));
    }

    @Override
    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startCamera(boolean isAutoCapture, OnyxConfiguration.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        // Reader listeners, camera open callbacks, session callbacks and capture callbacks all run
        // on this thread, not the UI thread.
        backgroundThread = new HandlerThread("Camera2Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        CameraManager manager = (CameraManager) getActivity().getSystemService(Activity.CAMERA_SERVICE);
        try {
            characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Each size is chosen against a target area. For frames that is 1920*1080 = 2,073,600
            // pixels, and for the still it is 5,000,000.
            Size frameSize = CameraOrientationUtil.chooseOptimalSize(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)), PREVIEW_AREA);
            Size pictureSize = CameraOrientationUtil.chooseOptimalSize(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), PICTURE_AREA);
            // The preview state records the YUV frame size, which is the size of the bytes the
            // detector receives.
            getOnyxPreviewState().setPreviewWidth(frameSize.getWidth());
            getOnyxPreviewState().setPreviewHeight(frameSize.getHeight());
            // Two frame buffers. acquireLatestImage skips older frames, so the detector always
            // gets the newest one.
            frameReader = ImageReader.newInstance(frameSize.getWidth(), frameSize.getHeight(), ImageFormat.YUV_420_888, 2);
            frameReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    onFrame(reader.acquireLatestImage());
                }
            }, backgroundHandler);
            // One buffer for stills. onPicture copies the bytes and closes the image so the next
            // still can arrive.
            pictureReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);
            pictureReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    onPicture(reader.acquireNextImage());
                }
            }, backgroundHandler);
            requestProvider = CaptureRequestConfig.builder()
                    .setActivity(getActivity())
                    .setCharacteristics(characteristics)
                    .setFlashMode(getOnyxPreviewState().getConfiguration().isUseFlash()
                            ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF)
                    .build();
            // Exposure and white balance are metered on the middle of the sensor, where the
            // reticle asks for the fingers.
            Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // The rectangle covers the central half in each direction. For a 4000x3000 active
            // array it starts at (1000, 750) and is 2000x1500.
            requestProvider.setAeRegions(Collections.singletonList(new MeteringRectangle(sensor.width() / 4,
                    sensor.height() / 4, sensor.width() / 2, sensor.height() / 2, MeteringRectangle.METERING_WEIGHT_MAX)));
            // If the TextureView already has a surface, it is used now. Otherwise the preview
            // state listens for it, and the session waits for onSurfaceChanged.
            if (getOnyxPreviewState().getTextureView().isAvailable()) {
                surfaceTexture = getOnyxPreviewState().getTextureView().getSurfaceTexture();
            } else {
                getOnyxPreviewState().getTextureView().setSurfaceTextureListener(getOnyxPreviewState());
            }
            // Blocks while an earlier open or close still holds the permit.
            cameraOpenCloseLock.acquire();
            manager.openCamera(cameraId, new CameraDeviceStateCallback(this), backgroundHandler);
            // Auto capture starts right after the open request, before the device has reported
            // that it is open.
            if (isAutoCapture) startAutoCapture();
        } catch (Exception e) {
            // Released only when this attempt had taken it, before openCamera failed.
            if (cameraOpenCloseLock.availablePermits() == 0) {
                cameraOpenCloseLock.release();
            }
            // With no error callback, a failure to start leaves only the released permit behind.
            if (errorCallback != null) {
                errorCallback.onError(new OnyxError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
                        getActivity().getResources().getString(R.string.failed_to_open_camera), e));
            }
        }
    }

    /** Hands one YUV frame to the detector as I420 bytes. */
    private void onFrame(Image image) {
        // acquireLatestImage returns null when no new frame is waiting, so there is nothing to do.
        if (image == null) {
            return;
        }
        try {
            if (getOnyxPreviewState().getFingerDetector() != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                // I420 is a full luma plane plus two quarter-size chroma planes. At 1920x1080 that
                // is 2,073,600 + 2 × 518,400 = 3,110,400 bytes.
                byte[] i420 = new byte[width * height * 3 / 2];
                int offset = 0;
                for (int p = 0; p < 3; p++) {
                    Image.Plane plane = image.getPlanes()[p];
                    // YUV_420_888 lists planes as Y, U, V. The chroma planes are half the width
                    // and height, giving the U-then-V order I420 expects.
                    int planeWidth = p == 0 ? width : width / 2;
                    int planeHeight = p == 0 ? height : height / 2;
                    ByteBuffer buffer = plane.getBuffer();
                    for (int row = 0; row < planeHeight; row++) {
                        for (int col = 0; col < planeWidth; col++) {
                            // Indexing by row and pixel stride copies correctly from both planar
                            // and interleaved layouts. With a pixel stride of 2, for example,
                            // every other byte is taken.
                            i420[offset++] = buffer.get(row * plane.getRowStride() + col * plane.getPixelStride());
                        }
                    }
                }
                getOnyxPreviewState().getFingerDetector().offerFrame(i420);
            }
        } finally {
            // The image is closed even if the detector throws, so the two-image reader does not
            // run out of buffers.
            image.close();
        }
    }

    private void onPicture(Image image) {
        // A JPEG image holds all its bytes in its single plane.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] jpeg = new byte[buffer.remaining()];
        buffer.get(jpeg);
        image.close();
        // A new task per still. It takes the configuration and error callback from the preview
        // state, and prepare() runs without waiting for the task.
        FingerprintCaptureTask capturer = new FingerprintCaptureTask(this);
        capturer.setUp(getOnyxPreviewState().getConfiguration());
        capturer.setErrorCallback(getOnyxPreviewState().getErrorCallback());
        capturer.execute(jpeg);
        getOnyxPreviewState().prepare();
    }

    /** Called by CameraDeviceStateCallback.onOpened, under lock. */
    void createCameraPreviewSession() {
        // Without a surface no session is made. onSurfaceChanged calls this again once a surface
        // exists.
        if (surfaceTexture == null) {
            return;
        }
        try {
            final Surface previewSurface = new Surface(surfaceTexture);
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The repeating preview request feeds both the screen and the frame reader. The
            // picture reader is left out here and used only by the still request.
            builder.addTarget(previewSurface);
            builder.addTarget(frameReader.getSurface());
            requestProvider.setRequestBuilder(builder);
            // All three surfaces must be declared when the session is created, because a request
            // can only target outputs that the session configured.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, frameReader.getSurface(), pictureReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession configured) {
                            synchronized (lock) {
                                // Assigned under the lock. setFocus and onFocusAcquired return
                                // early while session is still null.
                                session = configured;
                                try {
                                    session.setRepeatingRequest(requestProvider.createRequestBuilder().build(), null, backgroundHandler);
                                } catch (CameraAccessException e) {
                                    reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
                                            getActivity().getResources().getString(R.string.failed_to_start_camera_preview), e);
                                }
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession failed) {
                            reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
                                    getActivity().getResources().getString(R.string.failed_to_start_camera_preview), null);
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE,
                    getActivity().getResources().getString(R.string.failed_to_start_camera_preview), e);
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceTexture surfaceTexture, int width, int height, int displayOrientation) {
        synchronized (lock) {
            this.surfaceTexture = surfaceTexture;
            // A session is made only when the device is open and none exists yet, so a size change
            // on an existing surface does not create a second one.
            if (cameraDevice != null && session == null) {
                createCameraPreviewSession();
            }
        }
    }

    /** Triggers an auto-focus scan and reports whether the lens locked. */
    @Override
    public void setFocus(final AutoFocusCallback focusCallback) {
        synchronized (lock) {
            if (session == null) {
                // With no session, focus is reported as failed at once, on the caller's thread
                // rather than the UI thread.
                focusCallback.onFocusResult(false);
                return;
            }
            try {
                CaptureRequest.Builder builder = requestProvider.createRequestBuilder();
                // One capture switches to auto-focus and starts a scan. Only that capture's result
                // is judged.
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                session.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
                        requestProvider.setCaptureResult(result);
                        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                        // A missing AF state counts as focused. Otherwise only FOCUSED_LOCKED
                        // counts, so a state such as NOT_FOCUSED_LOCKED or a scan still in
                        // progress gives false.
                        final boolean focused = afState == null || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
                        // On this path the result reaches the UI thread. The early-return and
                        // exception paths call back on the calling thread instead.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                focusCallback.onFocusResult(focused);
                            }
                        });
                    }
                }, backgroundHandler);
            } catch (CameraAccessException e) {
                focusCallback.onFocusResult(false);
            }
        }
    }

    @Override
    public void onFocusAcquired() {
        synchronized (lock) {
            if (session == null) {
                return;
            }
            try {
                // The still request targets only the picture reader. Its JPEG orientation comes
                // from the sensor and the display rotation.
                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                builder.addTarget(pictureReader.getSurface());
                builder.set(CaptureRequest.JPEG_ORIENTATION, getDisplayOrientation());
                session.capture(builder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                reportError(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE, e.getMessage(), e);
            }
        }
    }

    @Override
    public int getDisplayOrientation() {
        // When the characteristics are not loaded or lack the value, a sensor orientation of 90
        // degrees is assumed.
        Integer sensorOrientation = characteristics == null ? null : characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return CameraOrientationUtil.getJpegOrientation(sensorOrientation == null ? 90 : sensorOrientation,
                getActivity().getWindowManager().getDefaultDisplay().getRotation());
    }

    /**
     * Left empty. Flash is set once through the request provider in startCamera.
     */
    @Override
    public void setFlashMode(String flashMode) {
    }

    @Override
    public void pauseCamera() {
        if (backgroundThread != null) {
            // quitSafely lets messages already queued run first. The next startCamera creates a
            // fresh thread and handler.
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    @Override
    public void releaseCamera() {
        try {
            // Waits for any open in progress to give up the permit before closing.
            cameraOpenCloseLock.acquire();
            synchronized (lock) {
                if (session != null) {
                    session.close();
                    session = null;
                }
                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }
                captureState = STATE_CLOSED;
            }
            // The readers are closed only after the session and device that write into them.
            if (frameReader != null) {
                frameReader.close();
                frameReader = null;
            }
            if (pictureReader != null) {
                pictureReader.close();
                pictureReader = null;
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is logged, and nothing is closed.
            Log.e(TAG, "Interrupted while closing the camera", e);
        } finally {
            cameraOpenCloseLock.release();
        }
    }
}
