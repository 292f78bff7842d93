package com.evtavia.crescentfingerprintapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.evtavia.crescentfingerprintapp.utils.Helper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in services on port 18734 (the pom's fingerprint.service.url and the remote
 * configuration's licence and liveness URLs), shared by all tests, and small waits.
 */
public final class TestSupport {
	static final String DEVICE_ID = "test-device";
	private static StandInServer server;

	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = new StandInServer(18734);
		}
		return server;
	}

	/** A new service on the same port, after a test stopped it. */
	static synchronized void restart() throws Exception {
		server = null;
		server();
	}

	/** A fresh service state, this device's id, the helper's singleton dropped. */
	static StandInServer reset() throws Exception {
		StandInServer s = server();
		s.homes.clear();
		s.prints.clear();
		s.ratings.clear();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		Field self = Helper.class.getDeclaredField("mSelf");
		self.setAccessible(true);
		self.set(null, null);
		return s;
	}

	static void grantPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static void register(StandInServer s, String state) {
		java.util.Map<String, String> home = new java.util.LinkedHashMap<>();
		String[] values = {"Jane Roe", "Oak Funeral Home", "1 Main St", "Austin", state, "73301", "5125550100", "jane@oak.example"};
		for (int i = 0; i < values.length; i++) {
			home.put(StandInServer.HOME_FIELDS[i], values[i]);
		}
		s.homes.put(DEVICE_ID, home);
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String alertMessage() {
		AlertDialog dialog = latestAlert();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
