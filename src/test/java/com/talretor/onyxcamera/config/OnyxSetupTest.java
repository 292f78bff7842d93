/*
 * Exercises configuration building up to the point where a valid licence would hand over an Onyx.
 * It covers the builder's checks for a missing key or callback, the licence refusal reached
 * through a bound LicenseService and a local server, and the camera permission request with its
 * explanation dialog. Every builder fails the test if its Onyx callback runs, since no key here is
 * accepted.
 */
package com.talretor.onyxcamera.config;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.evtavia.crescentfingerprintapp.AppTestRunner;
import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.config.remote.RemoteConfigPrefs;
import com.talretor.onyxcamera.licensing.LicenseService;
import com.talretor.onyxcamera.ui.util.PermissionChecker;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static com.evtavia.crescentfingerprintapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class OnyxSetupTest {
	/**
	 * The controller is kept so the permission test can pause and resume the activity.
	 */
	private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
	private final Activity activity = controller.get();
	private final List<OnyxError> errors = new ArrayList<>();

	private OnyxConfigurationBuilder builder(String key) {
		return new OnyxConfigurationBuilder().setActivity(activity).setLicenseKey(key)
				.setSuccessCallback(result -> { })
				.setErrorCallback(errors::add)
				.setOnyxCallback(onyx -> fail("configured without a valid licence"));
	}

	/**
	 * Returns the message of the RuntimeException that building throws, or null when building
	 * succeeds.
	 */
	private String setupMessage(OnyxConfigurationBuilder builder) {
		try {
			builder.buildOnyxConfiguration();
			return null;
		} catch (RuntimeException e) {
			return e.getMessage();
		}
	}

	@Test
	public void setupNamesTheFirstMissingKeyOrCallback() {
		// Each builder lacks exactly one item, and the message must be that item's string
		// resource.
		assertEquals(activity.getString(R.string.license_key_not_set), setupMessage(builder(null)));
		assertEquals(activity.getString(R.string.successcallback_not_set), setupMessage(builder("AB12-CD34").setSuccessCallback(null)));
		assertEquals(activity.getString(R.string.errorcallback_not_set), setupMessage(builder("AB12-CD34").setErrorCallback(null)));
		assertEquals(activity.getString(R.string.onyxcallback_not_set), setupMessage(builder("AB12-CD34").setOnyxCallback(null)));
	}

	@Test
	public void aKeyTheLicenceServerRefusesEndsInLicensingFailure() throws Exception {
		// Built with 0; the URL below takes whatever port() reports rather than a fixed number.
		StandInServer server = new StandInServer(0);
		try {
			RemoteConfigPrefs prefs = new RemoteConfigPrefs();
			prefs.putString(activity, "licensingUrl", "http://127.0.0.1:" + server.port() + "/licensing/validate?");
			// A next-update time of Integer.MAX_VALUE keeps the remote configuration from
			// updating, so the licensing URL stored above stays in use.
			prefs.setNextUpdateTime(activity, Integer.MAX_VALUE);
			// Granting the camera up front keeps set-up from stopping at the permission request.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
			LicenseService service = Robolectric.buildService(LicenseService.class).create().get();
			// Binding to LicenseService now returns this service's binder, so the licence check
			// runs in-process.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(activity, LicenseService.class), service.onBind(new Intent(activity, LicenseService.class)));

			builder("AB12-CD34").buildOnyxConfiguration();
			long end = System.currentTimeMillis() + 15000;
			// Polls for up to 15 seconds, idling the main looper every 20 ms so callbacks posted
			// to it run.
			while (errors.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, errors.size());
			assertEquals(OnyxConfiguration.ErrorCallback.Error.LICENSING_FAILURE, errors.get(0).error);
			// The error message must not carry raw exception text.
			assertFalse(String.valueOf(errors.get(0).errorMessage).contains("Exception"));
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			server.stop();
		}
	}

	private AlertDialog showPermissionDialog(FragmentManager manager) {
		PermissionChecker.PermissionDialog.newInstance(activity.getString(R.string.request_camera_permission)).show(manager, "dialog");
		// Runs the show transaction now so the dialog exists when it is fetched.
		manager.executePendingTransactions();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void setUpAsksForTheCameraAndTheExplanationAsksAgainOrCloses() throws Exception {
		new RemoteConfigPrefs().setNextUpdateTime(activity, Integer.MAX_VALUE);
		// Without a camera grant, set-up adds a PermissionsFragment and asks for the camera with
		// request code 1.
		builder("not a key").buildOnyxConfiguration();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("PermissionsFragment") != null);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA},
				request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

		// A denial shows the explanation, and set-up waits.
		PermissionsFragment permissions = (PermissionsFragment) activity.getFragmentManager().findFragmentByTag("PermissionsFragment");
		permissions.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		// The dialog is added through the fragment's child manager, so its transactions are run
		// here before the dialog is read.
		permissions.getChildFragmentManager().executePendingTransactions();
		AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.request_camera_permission), shadowOf(explanation).getMessage().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("PermissionsFragment"));

		// Its OK asks again through the activity; the grant is picked up when the activity resumes.
		explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getFragmentManager().findFragmentByTag("PermissionsFragment"));

		// The fragment's saved arguments, read back in a new process, hold no set-up to notify.
		Parcel saved = Parcel.obtain();
		permissions.getArguments().writeToParcel(saved, 0);
		saved.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(saved);
		// The class loader lets the bundle unmarshal parcelables from the SDK's classes.
		restored.setClassLoader(OnyxInitializer.class.getClassLoader());
		assertNull(restored.getParcelable("permissions_callback"));

		// The explanation's negative button finishes the activity.
		showPermissionDialog(activity.getFragmentManager()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
