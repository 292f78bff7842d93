/*
 * Drives the app's screens under Robolectric against the shared StandInServer, asserting the
 * screen each button opens, what each form stores on the service and which alert or toast each
 * failure shows. Every test starts from reset state: empty homes, prints and ratings, a fixed
 * device id, no Helper singleton, granted permissions and a built HomePage. Loads and saves run
 * off the main thread, so results are awaited with waitFor, which idles the main looper until a
 * condition holds. Tests that stop the service start a new one in finally so later tests still
 * find it on its port.
 */
package com.evtavia.crescentfingerprintapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtavia.crescentfingerprintapp.utils.Helper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

import static com.evtavia.crescentfingerprintapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AppScreensTest {
	private StandInServer service;
	private HomePage home;

	@Before
	public void setUp() throws Exception {
		// Clearing the service's maps means no home is registered for DEVICE_ID until a test calls
		// register.
		service = reset();
		grantPermissions();
		// The launcher screen sets the device id and the helper's context, as in the app.
		home = Robolectric.buildActivity(HomePage.class).setup().get();
	}

	/**
	 * A started activity may appear only after a background call answers, so this polls;
	 * getNextStartedActivity consumes each intent, so successive calls see successive screens.
	 */
	private static Class<?> nextStarted(Activity activity) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// The one-element array carries the intent out, since a lambda cannot assign to a local
		// variable.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return shadowOf(next[0]).getIntentClass();
	}

	private static void fill(Activity a, String home, String zip, String phone, String email) {
		((EditText) a.findViewById(R.id.funeralhomename)).setText(home);
		((EditText) a.findViewById(R.id.address)).setText("1 Main St");
		((EditText) a.findViewById(R.id.city)).setText("Austin");
		((EditText) a.findViewById(R.id.zip)).setText(zip);
		((EditText) a.findViewById(R.id.contact)).setText("Jane Roe");
		((EditText) a.findViewById(R.id.phone)).setText(phone);
		((EditText) a.findViewById(R.id.emailaddress)).setText(email);
	}

	@Test
	public void homeNextRoutesByRegistrationAndButtonsOpenPages() throws Exception {
		// With no home stored for this device, Next leads to the registration screen.
		home.findViewById(R.id.btnNext).performClick();
		assertEquals(MainActivity.class, nextStarted(home));

		register(service, "Texas");
		// After register stores a home, the same button leads to the fingerprint screen, so the
		// route is decided by asking the service on each tap.
		home.findViewById(R.id.btnNext).performClick();
		assertEquals(FingerPrintActivity.class, nextStarted(home));

		home.findViewById(R.id.btnFAQ).performClick();
		assertEquals(FAQPage.class, nextStarted(home));
		home.findViewById(R.id.btnPrivacyPolicy).performClick();
		assertEquals(PrivacyPolicyPage.class, nextStarted(home));
	}

	@Test
	public void registrationFillsStatesSavesHomeAndOpensFingerprintScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Spinner state = main.findViewById(R.id.state);
		// The state list is filled asynchronously; until its adapter is set the spinner has
		// nothing to select.
		waitFor(() -> state.getAdapter() != null);
		assertEquals(50, state.getAdapter().getCount());
		// Position 42 of the 50 states is the one saved as "Texas" below.
		state.setSelection(42);
		// Two addresses joined by a semicolon must pass the email check.
		fill(main, "Oak Funeral Home", "73301", "5125550100", "jane@oak.example;office@oak.example");
		((CheckBox) main.findViewById(R.id.fhAndCrescentCB)).setChecked(true);

		main.findViewById(R.id.nextBtn).performClick();
		assertEquals(FingerPrintActivity.class, nextStarted(main));
		Map<String, String> stored = service.homes.get(DEVICE_ID);
		assertEquals("Oak Funeral Home", stored.get("funeralHomeName"));
		assertEquals("Texas", stored.get("state"));
		assertEquals("2", stored.get("deviceType"));
		// The checkbox value and the user info, contact name first, are kept in the Helper
		// singleton for the fingerprint screen.
		assertTrue(Helper.getInstance().getCBValue());
		assertEquals("Jane Roe", Helper.getInstance().getUserInfo().getString(0));

		main.findViewById(R.id.configurationBtn).performClick();
		assertEquals(ConfigurationActivity.class, nextStarted(main));
	}

	@Test
	public void configurationShowsStoredHomeAndSavesChanges() throws Exception {
		register(service, "Texas");
		ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		Spinner state = config.findViewById(R.id.state);
		waitFor(() -> state.getAdapter() != null);
		assertEquals("Texas", state.getSelectedItem());
		EditText city = config.findViewById(R.id.city);
		assertEquals("Austin", city.getText().toString());
		assertEquals("Oak Funeral Home", ((EditText) config.findViewById(R.id.funeralhomename)).getText().toString());

		city.setText("Dallas");
		config.findViewById(R.id.saveBtn).performClick();
		// The save answers off the main thread; the test proceeds once the success alert is
		// showing, then checks the service stored the edited city.
		waitFor(() -> latestAlert() != null && "The information is saved successfully".equals(alertMessage()));
		assertEquals("Dallas", service.homes.get(DEVICE_ID).get("city"));
		// OK on the success alert is what moves on to the fingerprint screen.
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(FingerPrintActivity.class, nextStarted(config));
	}

	@Test
	public void faqExpandingOneQuestionCollapsesThePreviousOne() {
		FAQPage faq = Robolectric.buildActivity(FAQPage.class).setup().get();
		ExpandableListView list = faq.findViewById(R.id.expListFaq);
		String[] questions = faq.getResources().getStringArray(R.array.faq_question);
		assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
		assertEquals(faq.getResources().getStringArray(R.array.faq_answer)[1],
				list.getExpandableListAdapter().getChild(1, 0));
		// Expanding group 1 must collapse group 0, so at most one answer is open.
		list.expandGroup(0);
		list.expandGroup(1);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));
	}

	@Test
	public void privacyPolicyShowsItsTexts() {
		PrivacyPolicyPage page = Robolectric.buildActivity(PrivacyPolicyPage.class).setup().get();
		assertEquals(page.getString(R.string.privacy_policy_header), ((TextView) page.findViewById(R.id.txtHeader)).getText().toString());
		assertEquals(page.getString(R.string.privacy_policy_sub_header), ((TextView) page.findViewById(R.id.txtSubTitle)).getText().toString());
		assertEquals(page.getString(R.string.privacy_policy_description), ((TextView) page.findViewById(R.id.txtDescription)).getText().toString());
	}

	@Test
	public void registrationRejectsEachInvalidFieldAndSendsNothing() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((Spinner) main.findViewById(R.id.state)).getAdapter() != null);
		// Each bad value fails a different rule: empty name, three-digit zip, three-digit phone
		// and an invalid second address, while the valid city gets no error.
		fill(main, "", "123", "555", "jane@oak.example;not-an-address");
		main.findViewById(R.id.nextBtn).performClick();
		assertEquals("Funeral Home is a required field", ((EditText) main.findViewById(R.id.funeralhomename)).getError().toString());
		assertEquals("Please provide valid zip number", ((EditText) main.findViewById(R.id.zip)).getError().toString());
		assertEquals("Please provide valid phone number", ((EditText) main.findViewById(R.id.phone)).getError().toString());
		assertEquals("Please provide valid Email Address", ((EditText) main.findViewById(R.id.emailaddress)).getError().toString());
		assertNull(((EditText) main.findViewById(R.id.city)).getError());
		// No home was stored, so validation stopped the request before it reached the service.
		assertTrue(service.homes.isEmpty());
		assertTrue(Helper.getInstance().validateEmail("a@b.example;c@d.example"));
	}

	@Test
	public void registrationReportsARefusedSaveAndAMissingNetwork() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((Spinner) main.findViewById(R.id.state)).getAdapter() != null);
		fill(main, "Oak Funeral Home", "73301", "5125550100", "jane@oak.example");
		((EditText) main.findViewById(R.id.address)).setText(" ");
		main.findViewById(R.id.nextBtn).performClick();
		waitFor(() -> "Error occured while saving the information. Please try again later.".equals(alertMessage()));
		assertNull(shadowOf(main).getNextStartedActivity());

		ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
		// With no active network the alert is asserted right after the click, with no wait, since
		// the check precedes any background work.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main.findViewById(R.id.nextBtn).performClick();
		assertEquals("No Internet Connection.Please try again later.", alertMessage());
	}

	@Test
	public void configurationAndRegistrationReportAFailedLoadEachTime() throws Exception {
		String error = "Error occured while retrieving the information. Please try again later.";
		register(service, "Texas");
		// A stored home lacking emailAddress makes the load fail, and the city field stays empty.
		service.homes.get(DEVICE_ID).remove("emailAddress");
		ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		waitFor(() -> error.equals(alertMessage()));
		assertEquals("", ((EditText) config.findViewById(R.id.city)).getText().toString());

		service.stop();
		try {
			// Each failure runs on the same background worker, one after the other.
			for (Class<? extends Activity> screen : java.util.Arrays.asList(ConfigurationActivity.class, MainActivity.class, MainActivity.class)) {
				// Comparing with the previous alert ensures each screen shows its own new dialog
				// instead of matching the earlier one with the same text.
				AlertDialog before = latestAlert();
				Robolectric.buildActivity(screen).setup();
				waitFor(() -> latestAlert() != before && error.equals(alertMessage()));
			}
		} finally {
			// A new service is started in finally so a failed assertion cannot leave later tests
			// without one.
			TestSupport.restart();
		}
	}

	@Test
	public void homeShowsAnErrorWhenTheServiceIsUnreachable() throws Exception {
		service.stop();
		try {
			home.findViewById(R.id.btnNext).performClick();
			// The home screen reports an unreachable service with a toast, not an alert.
			waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
			assertEquals("Error Processing. Please try again later!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			TestSupport.restart();
		}
	}
}
