/*
 * Reads the device type and card reader type from PreferencesHandler once, when the object is
 * built, and answers its is-methods from those saved strings. The screen type is instead read and
 * written on every call, and is stored as a position in screenTypes. Network answers come fresh
 * from the system's WifiManager and from Utilities on each call.
 */
package com.talrero.parafaithhlibrary.framework;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Arrays;

/**
 * The device's network state and its own settings: device type, card reader type and screen
 * type. A technician's handheld is neither a POS nor a game machine unless set so.
 */
public class DeviceEnvironment {

	/**
	 * The stored screen type is an index into this array, so reordering it changes what saved
	 * values mean.
	 */
	public static final String[] screenTypes = { "Handheld", "Tablet" };

	// This class's settings, at numbers the screens leave free
	private static final int DEVICE_TYPE = 100;
	private static final int CARD_READER_TYPE = 101;
	private static final int SCREEN_TYPE = 102;

	private final Context context;
	private final PreferencesHandler prefHandler;
	private final String deviceType;
	private final String cardReaderType;

	public DeviceEnvironment(Context context) throws DeviceEnvironmentException {
		// Only the application context is kept, so this object never holds on to the screen that
		// created it.
		this.context = context.getApplicationContext();
		prefHandler = new PreferencesHandler(context);
		try {
			// A setting that was never saved reads as "", which makes every isPOSMachine,
			// isGameMachine and card reader check false. A setting changed later is not seen until
			// a new instance is built.
			deviceType = prefHandler.getSharedPreferenceValue(DEVICE_TYPE);
			cardReaderType = prefHandler.getSharedPreferenceValue(CARD_READER_TYPE);
		} catch (PreferencesHandler.SavePreferencesException e) {
			// Only the message is kept; the original exception is not passed on.
			throw new DeviceEnvironmentException(e.getMessage());
		}
	}

	/**
	 * Applies the application's theme, named in the manifest; call before the screen inflates.
	 */
	public void setTheme(Activity activity) {
		activity.setTheme(activity.getApplicationInfo().theme);
	}

	private WifiInfo getWifiInfo() {
		// Each call asks WifiManager again, so the values follow the current connection.
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	}

	public String getSSID() {
		return getWifiInfo().getSSID();
	}

	public String networkUserReadableStatus() {
		return Utilities.isNetworkAvailable(context) ? "Connected" : "Not connected";
	}

	public String getIpAddress() {
		int ipAddress = getWifiInfo().getIpAddress();
		// The int holds the low byte first. For example, 0x0B01A8C0 gives 192.168.1.11. Masking
		// with 0xff drops the sign bits that >> carries in.
		return (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "."
				+ (ipAddress >> 24 & 0xff);
	}

	public String getMacId() {
		return getWifiInfo().getMacAddress();
	}

	public boolean isPOSMachine() {
		// The match is exact and case-sensitive, so "pos" is not a POS.
		return deviceType.equals("POS");
	}

	public boolean isGameMachine() {
		return deviceType.equals("GAME");
	}

	public boolean isCardReaderTypeValid() {
		// True when the stored type is one of the five names; "" and any other value give false.
		return isCardReaderLFWedge() || isCardReaderLFESW() || isCardReaderLFA125() || isCardReaderHFNFC()
				|| isCardReaderHFI2C();
	}

	public boolean isCardReaderLFWedge() {
		return cardReaderType.equals("LF_WEDGE");
	}

	public boolean isCardReaderLFESW() {
		return cardReaderType.equals("LF_ESW");
	}

	public boolean isCardReaderLFA125() {
		return cardReaderType.equals("LF_A125");
	}

	public boolean isCardReaderHFNFC() {
		return cardReaderType.equals("HF_NFC");
	}

	public boolean isCardReaderHFI2C() {
		return cardReaderType.equals("HF_I2C");
	}

	/**
	 * The stored position in screenTypes, or -1 when none is stored.
	 */
	public int getScreenType() throws PreferencesHandler.SavePreferencesException {
		String screenType = prefHandler.getSharedPreferenceValue(SCREEN_TYPE);
		// Any stored text other than "" must parse as an int, or NumberFormatException is thrown.
		return screenType.equals("") ? -1 : Integer.parseInt(screenType);
	}

	public void setScreenType(String screenTypeLabel) throws PreferencesHandler.SavePreferencesException {
		// A label that is not in screenTypes stores "-1", which getScreenType also reads as -1.
		prefHandler.saveSharedPrefProperty(SCREEN_TYPE, String.valueOf(Arrays.asList(screenTypes).indexOf(screenTypeLabel)));
	}

	public static class DeviceEnvironmentException extends Exception {
		private static final long serialVersionUID = 1L;

		public DeviceEnvironmentException(String message) {
			super(message);
		}
	}
}
