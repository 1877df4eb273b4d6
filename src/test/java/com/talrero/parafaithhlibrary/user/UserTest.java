/*
 * Logs in through User against the site server and checks how isLoginValid reads the saved
 * settings. Each step changes one setting through prefs: a login older than the 60-minute window,
 * an empty window that does not parse, and an empty login id each make the login invalid. A
 * refused login throws the server's message and writes nothing.
 */
package com.talrero.parafaithhlibrary.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.techhandheldapp.SiteServerTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserTest extends SiteServerTestCase {

	private final Context context = RuntimeEnvironment.getApplication();

	private User login(String loginId, String password) throws Exception {
		return new User(context, loginId, password, "", new Server("127.0.0.1:" + server.getPort()), false,
				"02:00:00:00:00:00");
	}

	@Test
	public void loginStaysValidForTheWindowOnly() throws Exception {
		prefs.saveSharedPrefProperty(4, "60");
		User user = login("tech1", "tech123");
		assertTrue(user.isLoginValid());

		// 61 minutes ago is 3,660,000 ms, which is not below 60 * 60000 = 3,600,000 ms, so the
		// login is invalid.
		prefs.saveSharedPrefProperty(1, String.valueOf(System.currentTimeMillis() - 61 * 60000L));
		assertFalse(user.isLoginValid());

		prefs.saveSharedPrefProperty(1, String.valueOf(System.currentTimeMillis()));
		// An empty window makes Long.parseLong throw, and the catch returns false.
		prefs.saveSharedPrefProperty(4, "");
		assertFalse(user.isLoginValid());

		prefs.saveSharedPrefProperty(4, "60");
		prefs.saveSharedPrefProperty(0, "");
		assertFalse(user.isLoginValid());
	}

	@Test
	public void refusedLoginThrowsTheServersMessageAndSavesNothing() throws Exception {
		// The refusal throws before any setting is written, so settings 0 and 1 stay empty.
		Exception refused = assertThrows(Exception.class, () -> login("tech1", "wrong"));
		assertEquals("Invalid login id or password", refused.getMessage());
		assertEquals("", prefs.getSharedPreferenceValue(0));
		assertEquals("", prefs.getSharedPreferenceValue(1));
		assertFalse(new User(context).isLoginValid());
	}
}
