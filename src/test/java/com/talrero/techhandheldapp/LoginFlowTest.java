/*
 * Drives the login screen, the features screen and the logout screen against the site server that
 * SiteServerTestCase starts. The tests cover sign-in by id and password, a refused login, the NFC
 * card search and logout from the footer. logIn builds a fresh login screen, types both fields and
 * clicks OK. waitForStarted then polls for the intent the screen launches, and secondTab opens
 * that intent and reads which class its tab at index 1 would run. All checks read the shared
 * preferences through the inherited prefs, so a second login in the same test overwrites what the
 * first one stored.
 */
package com.talrero.techhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.user.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Login by id and password or card, and logout through the footer.
 */
public class LoginFlowTest extends SiteServerTestCase {

	/**
	 * Used both to build the logged-in User and as the macAddress of the shift query, so the query
	 * asks about the same device the login named.
	 */
	private static final String MAC = "02:00:00:00:00:00";

	private LoginActivity logIn(String loginId, String password) {
		// setup() runs the activity through create, start and resume, so the entry fields and
		// buttons exist before they are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginEntryField)).setText(loginId);
		((EditText) login.findViewById(R.id.passwordEntryField)).setText(password);
		// The login reply is handled in the background, so callers poll with waitFor or
		// waitForStarted instead of asserting straight after the click.
		login.findViewById(R.id.ok).performClick();
		return login;
	}

	/** The screen the features' second tab opens: Activities for a manager, else Reports. */
	private static String secondTab(Intent features) throws Exception {
		// The intent only names the features class; open builds that activity so its TabHost can
		// be read.
		TabHost tabHost = ((TechFeaturesActivity) open(features)).findViewById(R.id.appFeaturesTabHost);
		tabHost.setCurrentTab(1);
		// The shadow hands back the tab's content intent without starting it, so only the class
		// name of the screen is compared.
		return shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void managerGetsActivitiesTabAndTechnicianDoesNot() throws Exception {
		// Polls until the login screen launches something, and fails after 15 seconds if it never
		// does.
		Intent features = waitForStarted(logIn("mgr1", "mgr123"));
		assertEquals(TechFeaturesActivity.class.getName(), features.getComponent().getClassName());
		// After a successful login, setting 0 holds the login id that was typed.
		assertEquals("mgr1", prefs.getSharedPreferenceValue(0));
		// mgr1 leaves "Y" in setting 6, and this run then shows Activities on the second tab.
		assertEquals("Y", prefs.getSharedPreferenceValue(6));
		assertEquals(TechActivitiesActivity.class.getName(), secondTab(features));

		// Runs a second login in the same test; tech1 overwrites setting 6 with "N" and gets
		// Reports on the second tab.
		assertEquals(ReportsActivity.class.getName(), secondTab(waitForStarted(logIn("tech1", "tech123"))));
		assertEquals("N", prefs.getSharedPreferenceValue(6));
	}

	@Test
	public void wrongPasswordShowsServersMessageAndClearEmptiesFields() throws Exception {
		LoginActivity login = logIn("tech1", "wrong");
		// The refusal arrives as a dialog once the server answers, so the test polls for it.
		waitFor("the refusal", () -> latestDialog() != null);
		// The dialog is the string resource followed directly by the server's text, with no
		// separator.
		assertEquals(login.getString(R.string.ValidationFailedMsg) + "Invalid login id or password", latestDialogMessage());
		// A refused login starts no screen and leaves setting 0 empty.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", prefs.getSharedPreferenceValue(0));

		login.findViewById(R.id.Clear).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.loginEntryField)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.passwordEntryField)).getText().toString());
	}

	@Test
	public void nfcTagReachesCardHandlerAndStopsTheSearch() throws Exception {
		// With setting 101 unset, the login screen builds no card reader at all.
		assertNull(Robolectric.buildActivity(LoginActivity.class).setup().get().cardReader);

		prefs.saveSharedPrefProperty(101, "HF_NFC");
		// With "HF_NFC" stored under setting 101, the screen builds a reader during setup, and its
		// search is already running.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		assertTrue(login.cardReader.getCardReaderStatus());
		// Clear while the search runs leaves it running, with no alert
		login.findViewById(R.id.Clear).performClick();
		assertNull(latestDialog());
		assertTrue(login.cardReader.getCardReaderStatus());

		Tag tag = Tag.createMockTag(new byte[] { 0x04, (byte) 0xA2, 0x3B, 0x11, 0x5C, 0x60, (byte) 0x80 }, new int[0], new Bundle[0], 0);
		// newIntent hands the tag-discovered intent to the running screen, as Android does for an
		// activity in the foreground.
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		// Handling the tag ends the search, and no error dialog is shown.
		assertFalse(login.cardReader.getCardReaderStatus());
		assertNull(latestDialog());

		// A pause whose wait is interrupted still calls through, as Android requires
		controller.resume();
		// The interrupt flag is set on the test thread itself, so any wait that onPause does on
		// this thread is interrupted at once; the test passes if pause returns.
		Thread.currentThread().interrupt();
		controller.pause();
	}

	@Test
	public void footerLogoutTellsServerAndClearsTheLogin() throws Exception {
		prefs.saveSharedPrefProperty(4, "60");
		// Sets up the tech1 login directly through User instead of the login screen, with the same
		// MAC the shift query uses later.
		new User(RuntimeEnvironment.getApplication(), "tech1", "tech123", "", new Server(RuntimeEnvironment.getApplication()), false, MAC);
		TechFeaturesActivity features = Robolectric.buildActivity(TechFeaturesActivity.class).setup().get();
		features.findViewById(R.id.iconFoundationLogOut).performClick();
		// The footer icon starts the logout screen; open runs it so that it performs the logout.
		LogOutActivity logout = open(shadowOf(features).getNextStartedActivity());

		TextView status = logout.findViewById(R.id.logoutStatusLine1);
		// The status line stays empty until the server's logout reply is handled.
		waitFor("the logout", () -> status.getText().length() > 0);
		assertEquals("Successfully logged out", status.getText().toString());
		for (int setting : new int[] { 0, 1, 6 })
			assertEquals("", prefs.getSharedPreferenceValue(setting));
		// A User built from the context alone reads the stored login, which is no longer valid.
		assertFalse(new User(RuntimeEnvironment.getApplication()).isLoginValid());
		ArrayList<NameValuePair> shift = new ArrayList<NameValuePair>();
		shift.add(new BasicNameValuePair("loginId", "tech1"));
		shift.add(new BasicNameValuePair("macAddress", MAC));
		try {
			// A normal return would mean the server still lists the shift. The server's fault
			// comes back as an IOException that carries its fault string.
			ServerCallHandler.performServerWSCall(new Server(RuntimeEnvironment.getApplication()), "GetShiftStatus", "", shift);
			throw new AssertionError("the server still holds the shift");
		} catch (java.io.IOException e) {
			assertEquals("No open shift for tech1 on this device", e.getMessage());
		}
	}
}
