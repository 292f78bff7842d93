/*
 * Loads remote configuration from a JSON table file, written before each test at the path that the
 * DynamoDB client's system property names, then checks what RemoteConfigReader returns. A
 * RemoteConfigManager ends a load by calling the ready counter or the error listener, and each
 * test waits for either before asserting.
 */
package com.talretor.onyxcamera.config.remote;

import android.content.Context;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.evtavia.crescentfingerprintapp.AppTestRunner;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxInitializer;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static com.evtavia.crescentfingerprintapp.TestSupport.waitFor;
import static org.junit.Assert.*;

/** Remote configuration: the table item read through the DynamoDB stand-in's file. */
@RunWith(AppTestRunner.class)
public class RemoteConfigTest {
	private static final String LICENSING_URL = "http://127.0.0.1:18734/licensing/validate?";
	private final Context context = RuntimeEnvironment.getApplication();
	private final File tables = new File(System.getProperty(AmazonDynamoDBClient.TABLES_FILE_PROPERTY));
	private final RemoteConfigPrefs prefs = new RemoteConfigPrefs();
	/**
	 * Counts ready calls, so a test can tell a load finished once and not twice.
	 */
	private final AtomicInteger ready = new AtomicInteger();
	private final List<OnyxConfiguration.ErrorCallback.Error> errors = new ArrayList<>();
	private final OnyxInitializer.ErrorListener listener = (error, message, e) -> errors.add(error);

	/**
	 * The all and AB12 entries are the ones expected to apply to the configured key; the
	 * NoSuchModel and ZZ99 entries must be ignored, which the brightness and cam2 checks confirm.
	 */
	@Before
	public void writeTable() throws Exception {
		Files.write(tables.toPath(), ("{\"onyxcamerarelease-mobilehub-1699835068-RemoteConfig\": {\"remoteConfig\": {"
				+ "\"buildModels\": {\"all\": {\"licensingUrl\": \"" + LICENSING_URL + "\", \"reticleScaleMultiplier\": \"0.8\","
				+ " \"nextUpdateTimeInSeconds\": \"3600\"}, \"NoSuchModel\": {\"cam2Blacklist\": \"true\"}},"
				+ "\"licenseKeys\": {\"AB12\": {\"livenessUrl\": \"http://127.0.0.1:18734/liveness\"},"
				+ " \"ZZ99\": {\"brightness\": \"70\"}}}}}").getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void removeTable() {
		tables.delete();
	}

	/**
	 * Each call builds a new manager for the key and waits until it reports ready or an error.
	 */
	private RemoteConfigManager load() throws Exception {
		OnyxConfiguration config = new OnyxConfiguration();
		config.setLicenseKey("AB12-CD34");
		RemoteConfigManager manager = new RemoteConfigManager(context, config, listener, ready::incrementAndGet);
		waitFor(() -> ready.get() > 0 || !errors.isEmpty());
		return manager;
	}

	@Test
	public void aDueUpdateAppliesTheAllEntryAndTheKeysEntryAndClearsOldValues() throws Exception {
		// A stale brightness that the new record lacks must be cleared to the reader's -1.
		prefs.putString(context, "brightness", "40");
		load();
		assertTrue(errors.isEmpty());
		assertEquals(LICENSING_URL, RemoteConfigReader.getLicensingUrl(context));
		assertEquals("http://127.0.0.1:18734/liveness", RemoteConfigReader.getLivenessUrl(context));
		assertEquals(0.8f, RemoteConfigReader.getReticleScaleMultiplier(context), 0);
		assertEquals(-1, RemoteConfigReader.getBrightness(context));
		assertFalse(RemoteConfigReader.isCam2Blacklisted(context));
		assertFalse(prefs.isUpdateDue(context));
	}

	@Test
	public void aRecordWithoutItsLicenceKeysStillEndsTheLoad() throws Exception {
		// A record with only the all entry; the load must still finish and report ready exactly
		// once.
		Files.write(tables.toPath(), ("{\"onyxcamerarelease-mobilehub-1699835068-RemoteConfig\": {\"remoteConfig\": {"
				+ "\"buildModels\": {\"all\": {\"licensingUrl\": \"" + LICENSING_URL + "\"}}}}}").getBytes(StandardCharsets.UTF_8));
		load();
		assertEquals(1, ready.get());
		assertEquals(LICENSING_URL, RemoteConfigReader.getLicensingUrl(context));
	}

	@Test
	public void anUpdateNotDueLoadsNothing() throws Exception {
		// An hour ahead, in seconds since the epoch, so no update is due and nothing is fetched.
		prefs.setNextUpdateTime(context, (int) (System.currentTimeMillis() / 1000) + 3600);
		load();
		assertNull(RemoteConfigReader.getLicensingUrl(context));
	}

	@Test
	public void noInternetWhileAnUpdateIsDueIsAConfigurationFailure() throws Exception {
		prefs.setNextUpdateTime(context, (int) (System.currentTimeMillis() / 1000) + 3600);
		RemoteConfigManager manager = load();
		// Making the update due again before the network callback is what turns no internet into a
		// configuration failure.
		prefs.setNextUpdateTime(context, 0);
		new NetworkCheckCallback(manager, listener).onInternetChecked(false, new UnknownHostException("google.com"));
		assertEquals(1, errors.size());
		assertEquals(OnyxConfiguration.ErrorCallback.Error.ONYX_CONFIGURATION_FAILURE, errors.get(0));
		// The failure adds no second ready call.
		assertEquals(1, ready.get());
	}
}
