/*
 * Opens the configuration screen from the launch screen's footer icon, and the error screen, under
 * Robolectric. The first test saves a login id, validation window and manager flag. It opens tab 0
 * of ConfigurationActivity's TabHost as AppConfigurationActivity and checks that the fields show
 * those values plus the server address and app version. It then edits four fields, saves, and
 * exits back to LaunchActivity. The second test starts ErrorHandler with an "Error" extra and
 * checks that the text view ends with that report.
 */
package com.talrero.techhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The configuration screen reached from the footer, and the crash report screen.
 */
public class ConfigurationTest extends SiteServerTestCase {

	/**
	 * Reads the current text of an EditText on the given configuration tab.
	 */
	private static String text(AppConfigurationActivity config, int id) {
		return ((EditText) config.findViewById(id)).getText().toString();
	}

	@Test
	public void footerConfigShowsAndSavesSettingsThenExitsToLaunch() throws Exception {
		prefs.saveSharedPrefProperty(0, "tech1");
		prefs.saveSharedPrefProperty(4, "30");
		prefs.saveSharedPrefProperty(6, "N");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		launch.findViewById(R.id.iconFoundationConfig).performClick();
		ConfigurationActivity configuration = open(shadowOf(launch).getNextStartedActivity());
		AppConfigurationActivity config = openTab(configuration, (TabHost) configuration.findViewById(R.id.tabhost), 0,
				AppConfigurationActivity.class);

		// The address field shows the local site server's address, although this test itself saves
		// only settings 0, 4 and 6.
		assertEquals("127.0.0.1:" + server.getPort(), text(config, R.id.ipAddressEntryField));
		assertEquals("tech1", text(config, R.id.loginIdEntryField));
		// The login id is shown but cannot be edited, and after the save setting 0 still holds it.
		assertFalse(config.findViewById(R.id.loginIdEntryField).isEnabled());
		assertEquals("30", text(config, R.id.loginValidationEntryField));
		assertEquals("N", text(config, R.id.isManagerEntryField));
		assertEquals("1.0", text(config, R.id.versionDetailsEntryField));
		assertEquals("1", text(config, R.id.versionCodeEntryField));

		((EditText) config.findViewById(R.id.ipAddressEntryField)).setText("127.0.0.1:9000");
		((EditText) config.findViewById(R.id.loginValidationEntryField)).setText("45");
		((EditText) config.findViewById(R.id.imageDirPathEntryField)).setText("127.0.0.1:9000/images/");
		((CheckBox) config.findViewById(R.id.isCECSelectionField)).setChecked(true);
		// The save writes the address to setting 2, the window to 4, the checkbox as "true" to 65
		// and the image path to 84, then shows the save message.
		config.findViewById(R.id.saveAppConfigDetails).performClick();
		assertEquals(config.getString(R.string.AppConfigSaveMessage), latestDialogMessage());
		assertEquals("127.0.0.1:9000", prefs.getSharedPreferenceValue(2));
		assertEquals("45", prefs.getSharedPreferenceValue(4));
		assertEquals("true", prefs.getSharedPreferenceValue(65));
		assertEquals("127.0.0.1:9000/images/", prefs.getSharedPreferenceValue(84));
		assertEquals("tech1", prefs.getSharedPreferenceValue(0));

		config.findViewById(R.id.exitAppConfigDetails).performClick();
		assertEquals(LaunchActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void errorScreenShowsTheReportItIsGiven() {
		ErrorHandler errorScreen = Robolectric.buildActivity(ErrorHandler.class,
				new Intent().putExtra("Error", "java.lang.IllegalStateException: boom")).setup().get();
		// Checks only the end of the text, because the screen may put other text before the
		// report.
		assertTrue(((TextView) errorScreen.findViewById(R.id.TextView02)).getText().toString()
				.endsWith("java.lang.IllegalStateException: boom"));
	}
}
