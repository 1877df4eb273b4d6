/*
 * Runs under Robolectric so that PreferencesHandler gets an application context. It checks that
 * setting 84 reads as an empty string before any save, and that a value saved through one handler
 * reads back through a new one.
 */
package com.talrero.parafaithhlibrary.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHandlerTest {

	@Test
	public void unsavedSettingReadsEmptyAndSavedOneReadsBack() throws Exception {
		assertEquals("", new PreferencesHandler(RuntimeEnvironment.getApplication()).getSharedPreferenceValue(84));
		new PreferencesHandler(RuntimeEnvironment.getApplication()).saveSharedPrefProperty(84, "127.0.0.1:8088/images/");
		assertEquals("127.0.0.1:8088/images/",
				new PreferencesHandler(RuntimeEnvironment.getApplication()).getSharedPreferenceValue(84));
	}
}
