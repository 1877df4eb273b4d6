package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Utilities {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Switches the app to the CEC language (the app's string CECLanguage) or back to the device's
	 * own locale.
	 */
	public static void setAppLocale(Context context, boolean isCEC) {
		Resources resources = context.getResources();
		Locale locale = isCEC
				? new Locale(resources.getString(resources.getIdentifier("CECLanguage", "string", context.getPackageName())))
				: Resources.getSystem().getConfiguration().locale;
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/**
	 * Upper-case hex of the first length bytes, two characters a byte.
	 */
	public static String byte2HexStringFixedLength(byte[] bytes, int length) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < length; i++)
			hex.append(String.format("%02X", bytes[i]));
		return hex.toString();
	}

	/**
	 * The size to give TextView.setTextSize (scaled pixels) for a dimension read in pixels.
	 */
	public static float getFontSize(float pixels, float density) {
		return pixels / density;
	}
}
