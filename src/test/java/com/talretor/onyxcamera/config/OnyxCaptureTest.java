/*
 * Drives capture end to end on a Camera1 back camera. The Onyx gets a filled-in configuration
 * assigned directly, so no builder or licence check runs. Each test calls create, then capture,
 * and plays the camera's part by hand through Robolectric's shadow: it feeds NV21 preview frames,
 * answers autofocus and hands the JPEG still to the picture callback, which is read out of the
 * Camera by reflection. Success and error callbacks fill two lists that the assertions read.
 */
package com.talretor.onyxcamera.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import com.evtavia.crescentfingerprintapp.AppTestRunner;
import com.evtavia.crescentfingerprintapp.TestSupport;
import com.talretor.onyxcamera.TestImages;
import com.talretor.onyxcamera.capture.FingerDetection;
import com.talretor.onyxcamera.config.remote.RemoteConfigPrefs;
import com.talretor.onyxcamera.ui.CameraPreview;
import com.talretor.onyxcamera.ui.OnyxFragment;
import com.talretor.onyxcamera.ui.reticles.ManualCaptureReticleView;
import com.talretor.onyxcamera.ui.reticles.ThetaFingerReticleView;
import com.talretor.onyxcamera.util.CaptureAnimationCallbackUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static com.evtavia.crescentfingerprintapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Capture, begun behind the licence check: an Onyx holding a checked configuration, as
 * OnyxCallback.onConfigured hands it to the app.
 */
@RunWith(AppTestRunner.class)
public class OnyxCaptureTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<OnyxResult> results = new ArrayList<>();
	private final List<OnyxError> errors = new ArrayList<>();
	private final OnyxConfiguration config = new OnyxConfiguration();
	private final Onyx onyx = new Onyx();

	/**
	 * Registers a back-facing camera under id 0 so the Camera1 shadow has one to open; the Onyx
	 * callback is a no-op because the builder never runs here.
	 */
	@Before
	public void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		config.setConfigActivity(activity);
		config.setLicenseKey("AB12-CD34");
		config.setSuccessCallback(results::add);
		config.setErrorCallback(errors::add);
		config.setOnyxCallback(configured -> { });
		config.setCaptureAnimationCallback(new CaptureAnimationCallbackUtil().createCaptureAnimationCallback(activity));
		// Set directly, which skips the builder and its licence check; tests in this package can
		// reach the field.
		onyx.onyxConfig = config;
	}

	/**
	 * fragment() is null in tests that never call create, and the detector can be null when no
	 * preview started it.
	 */
	@After
	public void stopDetector() {
		OnyxFragment fragment = fragment();
		if (fragment != null && fragment.getCameraLayoutController().getOnyxPreviewState().getFingerDetector() != null) {
			fragment.getCameraLayoutController().getOnyxPreviewState().getFingerDetector().stop();
		}
	}

	private OnyxFragment fragment() {
		return (OnyxFragment) activity.getFragmentManager().findFragmentByTag("onyxFragment");
	}

	/**
	 * Reads the layout controller's private Camera1 camera by reflection; fragment() must already
	 * be non-null, so call this only after create.
	 */
	private Camera camera() {
		return ReflectionHelpers.getField(fragment().getCameraLayoutController(), "camera");
	}

	/**
	 * Camera keeps the JPEG callback given to takePicture in this field, so a non-null value shows
	 * a picture was requested, and the test invokes it itself to deliver the still.
	 */
	private Camera.PictureCallback jpegCallback() {
		return ReflectionHelpers.getField(camera(), "mJpegCallback");
	}

	@Test
	public void createAddsTheFragmentWithTheConfiguredReticle() {
		// The four-finger flag alone gives the manual-capture reticle, and auto capture is on by
		// default.
		config.setUseFourFingerReticle(true);
		onyx.create(activity);
		assertTrue(onyx.onyxFragmentCreated);
		assertTrue(fragment().getReticleView() instanceof ManualCaptureReticleView);
		assertNotNull(activity.findViewById(com.talretor.onyxcamera.R.id.fragment_container));
		assertTrue(fragment().isStartAutoCapture());

		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		config.setReticleAngle(30f);
		config.setOverrideReticleOrientation(true);
		// The anonymous subclass's initializer sets onyxConfig before create; the shared config
		// still asks for the four-finger reticle, so an overridden angle wins and gives the theta
		// reticle.
		new Onyx() { { onyxConfig = config; } }.create(other);
		assertTrue(((OnyxFragment) other.getFragmentManager().findFragmentByTag("onyxFragment")).getReticleView()
				instanceof ThetaFingerReticleView);
	}

	@Test
	public void captureBeforeCreateIsAConfigurationFailure() {
		onyx.capture();
		assertEquals(1, errors.size());
		assertEquals(OnyxConfiguration.ErrorCallback.Error.ONYX_CONFIGURATION_FAILURE, errors.get(0).error);
		assertTrue(results.isEmpty());
	}

	@Test
	public void autoCaptureTakesThePictureWhenStableFingersAreInRangeAndDeliversTheResult() throws Exception {
		config.setReturnRawImage(true);
		config.setReturnProcessedImage(true);
		config.setReturnEnhancedImage(true);
		config.setReturnWSQ(true);
		config.setReturnFingerprintTemplate(true);
		onyx.create(activity);
		// An array so the lambda can bump the count, proving the reticle's onDraw ran.
		int[] reticleDraws = {0};
		fragment().getReticleView().setOnDrawCallback(() -> reticleDraws[0]++);
		onyx.capture();
		CameraPreview preview = fragment().getCameraLayoutController().getOnyxPreviewState();
		List<FingerDetection> detections = new ArrayList<>();
		preview.setImageCallback(detections::add);
		// Giving the preview a surface starts the camera preview and its finger detector.
		preview.onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 1920);
		Camera.Parameters parameters = camera().getParameters();
		// Built at the camera's preview size so the NV21 buffer has the length of a real preview
		// frame.
		Mat hand = TestImages.fingers(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
		byte[] frame = TestImages.nv21(hand);

		// The same frame is fed again on each poll until a picture is requested, since auto
		// capture waits for fingers that stay stable across frames.
		waitFor(() -> {
			shadowOf(camera()).invokePreviewCallback(frame);
			return jpegCallback() != null;
		});
		assertFalse(fragment().getCameraLayoutController().isAutoCaptureActive());
		// The window's next frame draws the reticle over the preview.
		View window = activity.getWindow().getDecorView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		assertTrue(reticleDraws[0] > 0);
		// The still is its own 1280x720 picture, independent of the preview frame size.
		jpegCallback().onPictureTaken(TestImages.jpeg(TestImages.fingers(1280, 720)), camera());
		waitFor(() -> !results.isEmpty() || !errors.isEmpty());

		assertEquals(errors.toString(), 0, errors.size());
		OnyxResult result = results.get(0);
		assertEquals(4, result.getRawFingerprintImages().size());
		assertEquals(4, result.getProcessedFingerprintImages().size());
		assertEquals(4, result.getEnhancedFingerprintImages().size());
		assertEquals(4, result.getFingerprintTemplates().size());
		assertEquals(4, result.getWsqData().size());
		assertEquals((byte) 0xff, result.getWsqData().get(0)[0]);
		assertEquals((byte) 0xa0, result.getWsqData().get(0)[1]);
		// Null because the full frame was not asked for; theFullFrameKeepsTheCameraColours turns
		// it on.
		assertNull(result.getFullFrameImage());
		assertTrue(result.getMetrics().getFocusQuality() > 0);

		// The capture's spinner uses the container that create added.
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Exactly one container means the capture's spinner reused create's container instead of
		// adding another.
		int containers = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			containers += content.getChildAt(i).getId() == com.talretor.onyxcamera.R.id.fragment_container ? 1 : 0;
		}
		assertEquals(1, containers);

		// A detection keeps its fingers through a parcel.
		FingerDetection detection = detections.get(detections.size() - 1);
		Parcel parcel = Parcel.obtain();
		detection.writeToParcel(parcel, 0);
		// Rewinds after writing so createFromParcel reads from the start.
		parcel.setDataPosition(0);
		assertEquals(detection.getFingers().size(), FingerDetection.CREATOR.createFromParcel(parcel).getFingers().size());
	}

	@Test
	public void manualCaptureReportsAFocusFailureThenTakesThePictureOnceFocusedEachTime() throws Exception {
		config.setManualCapture(true);
		onyx.create(activity);
		assertFalse(fragment().isStartAutoCapture());

		onyx.capture();
		// A failed focus reports AUTOFOCUS_FAILURE and requests no picture.
		shadowOf(camera()).invokeAutoFocusCallback(false, camera());
		assertEquals(OnyxConfiguration.ErrorCallback.Error.AUTOFOCUS_FAILURE, errors.get(0).error);
		assertNull(jpegCallback());

		onyx.capture();
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		assertNotNull(jpegCallback());
		// Running the main looper's queued work shows that the successful focus posts no further
		// error.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, errors.size());

		jpegCallback().onPictureTaken(TestImages.jpeg(TestImages.fingers(1280, 720)), camera());
		waitFor(() -> !results.isEmpty());
		// Clearing the stored callback lets the next assertion prove that a third capture requests
		// a new picture rather than finding the old one.
		ReflectionHelpers.setField(camera(), "mJpegCallback", null);
		onyx.capture();
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		assertNotNull(jpegCallback());
	}

	/** A manual capture whose focus succeeds and whose still is the four-finger picture. */
	private void captureFocusedPicture() throws Exception {
		config.setManualCapture(true);
		onyx.create(activity);
		onyx.capture();
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		jpegCallback().onPictureTaken(TestImages.jpeg(TestImages.fingers(1280, 720)), camera());
		// Waits for either outcome so tests that expect an error also return.
		waitFor(() -> !results.isEmpty() || !errors.isEmpty());
	}

	@Test
	public void theFullFrameKeepsTheCameraColours() throws Exception {
		config.setReturnFullFrameImage(true);
		captureFocusedPicture();
		Bitmap frame = results.get(0).getFullFrameImage();
		// At 1280x720 this samples (320, 360), inside the first finger (x 256 to 384, y 72 to
		// 648), whose BGR fill (110, 140, 200) gives red 200 and blue 110; swapped channels would
		// fail the margin of 50.
		int finger = frame.getPixel((int) (frame.getWidth() * 0.25), frame.getHeight() / 2);
		assertTrue(Integer.toHexString(finger), Color.red(finger) > Color.blue(finger) + 50);
	}

	@Test
	public void aCaptureWithASyncDueIsRefusedWhileTheLicenceServerRefuses() throws Exception {
		// Points licensing at the shared test server, which the test expects to refuse.
		new RemoteConfigPrefs().putString(activity, "licensingUrl",
				"http://127.0.0.1:" + TestSupport.server().port() + "/licensing/validate?");
		// A stored usage count of 2 gives the capture usage to sync, so the server's refusal
		// blocks the result.
		new com.talretor.onyxcamera.licensing.LicensePrefs().setUsageCount(activity, "2");
		captureFocusedPicture();
		assertTrue(results.isEmpty());
		assertEquals(OnyxConfiguration.ErrorCallback.Error.LICENSING_FAILURE, errors.get(0).error);
	}

	@Test
	public void livenessConfidenceFromTheServiceLandsInTheMetrics() throws Exception {
		// The liveness service on the test server must answer with a confidence in (0, 1].
		new RemoteConfigPrefs().putString(activity, "livenessUrl",
				"http://127.0.0.1:" + TestSupport.server().port() + "/liveness");
		config.setUseOnyxLive(true);
		captureFocusedPicture();
		assertEquals(errors.toString(), 0, errors.size());
		double confidence = results.get(0).getMetrics().getLivenessConfidence();
		assertTrue(String.valueOf(confidence), confidence > 0 && confidence <= 1);
	}

	@Test
	public void aFailedLivenessRequestIsALivenessFailureAndAPictureWithoutFingersNeedsNoCheck() throws Exception {
		// A liveness URL whose request fails, so the first capture ends in LIVENESS_FAILURE.
		new RemoteConfigPrefs().putString(activity, "livenessUrl", "http://127.0.0.1:1/liveness");
		config.setUseOnyxLive(true);
		captureFocusedPicture();
		assertTrue(results.isEmpty());
		assertEquals(OnyxConfiguration.ErrorCallback.Error.LIVENESS_FAILURE, errors.get(0).error);

		errors.clear();
		ReflectionHelpers.setField(camera(), "mJpegCallback", null);
		onyx.capture();
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		// An all-black still has no fingers; the liveness URL still fails, so an error-free result
		// with confidence 0 shows no liveness request was made.
		jpegCallback().onPictureTaken(TestImages.jpeg(new Mat(720, 1280, CvType.CV_8UC3, Scalar.all(0))), camera());
		waitFor(() -> !results.isEmpty() || !errors.isEmpty());
		assertEquals(errors.toString(), 0, errors.size());
		assertEquals(0, results.get(0).getMetrics().getLivenessConfidence(), 0);
	}
}
