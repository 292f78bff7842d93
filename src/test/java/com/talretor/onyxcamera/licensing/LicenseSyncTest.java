/*
 * Checks that a connectivity broadcast starts a licence sync and that a refused sync leaves the
 * stored usage count and next sync time untouched.
 */
package com.talretor.onyxcamera.licensing;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evtavia.crescentfingerprintapp.AppTestRunner;
import com.evtavia.crescentfingerprintapp.TestSupport;
import com.talretor.onyxcamera.config.remote.RemoteConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static com.evtavia.crescentfingerprintapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Licence sync against the stand-in licence server, which refuses every key. */
@RunWith(AppTestRunner.class)
public class LicenseSyncTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final LicensePrefs prefs = new LicensePrefs();

	@Test
	public void aNetworkChangeSyncsTheUsageAndARefusalKeepsIt() throws Exception {
		new RemoteConfigPrefs().putString(context, "licensingUrl",
				"http://127.0.0.1:" + TestSupport.server().port() + "/licensing/validate?");
		prefs.setLicenseKey(context, "AB12-CD34");
		prefs.setUsageCount(context, "3");
		// A recorded next-sync time that the refusal must leave at 1000.
		prefs.setNextSyncTime(context, 1000);

		// Setting the package makes this an explicit broadcast to the app's own receivers.
		context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").setPackage(context.getPackageName()));
		waitFor(() -> prefs.isLastResultInvalid(context));
		// After the invalid result is seen, a short sleep and a looper idle let any remaining work
		// land before the stored values are checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", prefs.getUsageCount(context));
		assertEquals(1000, prefs.getNextSyncTime(context));
	}
}
