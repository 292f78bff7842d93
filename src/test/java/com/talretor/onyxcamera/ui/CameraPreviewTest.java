/*
 * Builds fragments from OnyxFragmentFactory on top of Robolectric's camera shadows and checks the
 * camera life cycle and settings they produce. Registering a Camera2 camera in the CameraManager
 * makes the factory return a Camera2Fragment; once that camera is removed, the controller holds a
 * Camera1 camera. Errors from either path go to one list through the configuration's error
 * callback.
 */
package com.talretor.onyxcamera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Size;
import android.view.View;

import com.evtavia.crescentfingerprintapp.AppTestRunner;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxError;
import com.talretor.onyxcamera.focus.StabilityDetector;
import com.talretor.onyxcamera.ui.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import static com.evtavia.crescentfingerprintapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera previews under Robolectric's camera shadows. Those shadows never deliver Camera2
 * frames, focus results or stills, so Camera2 is followed up to its running preview session.
 */
@RunWith(AppTestRunner.class)
public class CameraPreviewTest {
	/** The camera HAL's format of JPEG stills, which the stream map's builder takes. */
	private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;
	private final List<OnyxError> errors = new ArrayList<>();

	/**
	 * A back camera with manual-sensor capability, sensor orientation 90, a 2592x1944 active
	 * array, two YUV preview sizes and one JPEG size, registered as camera 0.
	 */
	private static void addCamera2() {
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics shadow = shadowOf(characteristics);
		shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
		shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
				new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR});
		shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 2592, 1944));
		shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 4);
		shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
				.addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
				.addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(2592, 1944)).build());
		shadowOf(cameraManager()).addCamera("0", characteristics);
	}

	private static CameraManager cameraManager() {
		return (CameraManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
	}

	/** The fragment the SDK picks for this device, added to the activity as Onyx.create does. */
	private OnyxFragment addFragment(Activity activity) {
		OnyxConfiguration config = new OnyxConfiguration();
		config.setErrorCallback(errors::add);
		OnyxFragment fragment = new OnyxFragmentFactory().getOnyxFragment(activity);
		fragment.setOnyxConfig(config);
		// Committed and executed immediately so the fragment's view and controller exist when it
		// returns.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment, "onyxFragment").commit();
		activity.getFragmentManager().executePendingTransactions();
		return fragment;
	}

	@Test
	public void camera2OpensTheFoundCameraAndRunsThePreviewSessionUntilPaused() throws Exception {
		addCamera2();
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		OnyxFragment fragment = addFragment(controller.get());
		assertTrue(fragment instanceof Camera2Fragment);
		Camera2Preview preview = (Camera2Preview) fragment.getCameraLayoutController();
		// The device opens asynchronously, so the test polls for it.
		waitFor(() -> preview.cameraDevice != null);
		assertEquals(Camera2Preview.STATE_OPENED, preview.captureState);

		// A 1080x1920 surface lets the preview build its capture session, which the test waits
		// for.
		preview.getOnyxPreviewState().onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 1920);
		waitFor(() -> ReflectionHelpers.getField(preview, "session") != null);
		assertNotNull(preview.getOnyxPreviewState().getFingerDetector());
		// The display orientation follows the sensor orientation of 90 set in addCamera2.
		assertEquals(90, preview.getDisplayOrientation());

		// Pausing closes the device and moves the state to closed before returning.
		controller.pause();
		assertNull(preview.cameraDevice);
		assertEquals(Camera2Preview.STATE_CLOSED, preview.captureState);
		// Stopped by hand because this class has no teardown that does it.
		preview.getOnyxPreviewState().getFingerDetector().stop();
		assertTrue(errors.isEmpty());
	}

	@Test
	public void aThresholdAndAReticleVisibilitySetBeforeTheViewAreApplied() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OnyxConfiguration config = new OnyxConfiguration();
		config.setErrorCallback(errors::add);
		OnyxFragment fragment = new OnyxFragmentFactory().getOnyxFragment(activity);
		fragment.setOnyxConfig(config);
		// Both are set before the fragment is added, while it has no view; the asserts show they
		// reach the reticle and the stability detector once the view exists.
		fragment.setStabilityThreshold(250);
		fragment.setReticleVisibility(View.GONE);
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment, "onyxFragment").commit();
		activity.getFragmentManager().executePendingTransactions();
		assertEquals(View.GONE, fragment.getReticleView().getVisibility());
		StabilityDetector stability = fragment.getCameraLayoutController().getOnyxPreviewState().getCaptureStateMachine().getStabilityDetector();
		assertEquals(250L, (long) ReflectionHelpers.getField(stability, "stableDurationMs"));
	}

	@Test
	public void thePictureSizeNearestFiveMegapixelsIsNotSquare() {
		// camera.new Size needs a Camera instance, hence Camera.open.
		Camera camera = Camera.open();
		// 2240x2240 has 5,017,600 pixels, closest to 5,000,000, but is square; 2592x1944 has
		// 5,038,848, so it is the expected choice, and 1280x720 at 921,600 is far off.
		List<Camera.Size> sizes = java.util.Arrays.asList(camera.new Size(2240, 2240), camera.new Size(2592, 1944), camera.new Size(1280, 720));
		assertEquals(camera.new Size(2592, 1944), Util.getOptimalPictureSize(sizes, 5000000));
	}

	@Test
	public void aCameraThatFailsIsReportedAsCameraFailure() {
		addCamera2();
		// Created and started but not resumed, so the fragment is added before the camera is
		// opened.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
		OnyxFragment fragment = addFragment(controller.get());
		// Removing the camera before resume makes the open fail.
		shadowOf(cameraManager()).removeCamera("0");
		controller.resume();
		assertEquals(1, errors.size());
		assertEquals(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE, errors.get(0).error);
		// One free permit shows the open/close lock was released after the failure, so a later
		// open or close will not block on it.
		assertEquals(1, ((Camera2Preview) fragment.getCameraLayoutController()).cameraOpenCloseLock.availablePermits());

		// With camera 0 gone from the CameraManager, the factory gives this fragment a Camera1
		// controller.
		OnyxFragment camera1 = addFragment(Robolectric.buildActivity(Activity.class).setup().get());
		Camera camera = ReflectionHelpers.getField(camera1.getCameraLayoutController(), "camera");
		// Reads the error callback the controller registered on the Camera and fires a server-died
		// error through it, which must add a second CAMERA_FAILURE.
		Camera.ErrorCallback cameraErrors = ReflectionHelpers.getField(camera, "mErrorCallback");
		cameraErrors.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
		assertEquals(2, errors.size());
		assertEquals(OnyxConfiguration.ErrorCallback.Error.CAMERA_FAILURE, errors.get(1).error);
	}
}
