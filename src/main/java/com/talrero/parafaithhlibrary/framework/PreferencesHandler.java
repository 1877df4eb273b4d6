/*
 * Saves each setting as a string under its number written in decimal. A failed read or write is
 * turned into SavePreferencesException.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences and addressed by number. A value never saved
 * reads as "".
 */
public class PreferencesHandler {

	private static final String PREFERENCES_NAME = "TechHandheldPreferences";
	private final SharedPreferences preferences;

	public PreferencesHandler(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getSharedPreferenceValue(int property) throws SavePreferencesException {
		try {
			// For example, setting 2 is stored under the key "2".
			return preferences.getString(String.valueOf(property), "");
		} catch (ClassCastException e) {
			throw new SavePreferencesException("Setting " + property + " is not text");
		}
	}

	public void saveSharedPrefProperty(int property, String value) throws SavePreferencesException {
		// commit writes before it returns and gives false when the write fails, so the caller
		// learns of the failure right away.
		if (!preferences.edit().putString(String.valueOf(property), value).commit())
			throw new SavePreferencesException("Setting " + property + " could not be saved");
	}

	public static class SavePreferencesException extends Exception {
		private static final long serialVersionUID = 1L;

		public SavePreferencesException(String message) {
			super(message);
		}
	}
}
