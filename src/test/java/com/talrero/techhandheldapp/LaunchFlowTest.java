/*
 * Walks the app's start-up under Robolectric against the local site server. openLaunchFromSplash
 * touches the splash image to reach LaunchActivity. Each test then presses login or the scan
 * controls and waits for a started activity, a dialog or a status text, because these checks
 * finish asynchronously. The tests cover the choice of splash image, the normal path to
 * LoginActivity, a saved login with an open shift going to TechFeaturesActivity, and a scan
 * started by hand, on first launch, and stopped. The last test covers the update notice that
 * becomes mandatory a day later, followed by the download and install intents.
 */
package com.talrero.techhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.user.User;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.w3c.dom.Element;

/**
 * The app's start: splash, then the launch screen's server, APK and splash checks on the way to
 * the login.
 */
public class LaunchFlowTest extends SiteServerTestCase {

	/**
	 * Formats in the same day-month-year form as setting 89, so today's and yesterday's dates
	 * compare as plain strings.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("dd-MM-yyyy");

	private LaunchActivity openLaunchFromSplash() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ImageView image = splash.findViewById(R.id.clientImageView);
		// A down touch on the splash image is what starts LaunchActivity; the intent it starts is
		// then opened.
		shadowOf(image).getOnTouchListener().onTouch(image, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return open(shadowOf(splash).getNextStartedActivity());
	}

	private static String status(LaunchActivity launch) {
		// statusLine6 holds the launch screen's latest status text, which the scan tests poll.
		return ((TextView) launch.findViewById(R.id.statusLine6)).getText().toString();
	}

	@Test
	public void splashShowsBundledImageOrLoadsTheServersImage() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ImageView image = splash.findViewById(R.id.clientImageView);
		// With no image folder or file saved, the splash shows the bundled drawable as its
		// background.
		assertEquals(R.drawable.ic_default_splash_image, shadowOf(image.getBackground()).getCreatedFromResId());

		prefs.saveSharedPrefProperty(84, "127.0.0.1:" + server.getPort() + "/images/");
		prefs.saveSharedPrefProperty(91, "splash.png");
		// Setting 84 points the image folder at the local server, 91 names the file, and "Y" in 93
		// asks for a download.
		prefs.saveSharedPrefProperty(93, "Y");
		ImageView loaded = Robolectric.buildActivity(SplashScreenActivity.class).setup().get().findViewById(R.id.clientImageView);
		// A downloaded image is kept: the download flag is cleared once it has loaded
		waitFor("the server's splash image", () -> "N".equals(setting(93)));
		// The loaded image replaces the background and is set as the image view's drawable.
		assertNull(loaded.getBackground());
		assertNotNull(loaded.getDrawable());
	}

	@Test
	public void loginChecksServerApkAndSplashThenOpensLogin() throws Exception {
		LaunchActivity launch = openLaunchFromSplash();
		launch.findViewById(R.id.launchLoginPage).performClick();

		Intent login = waitForStarted(launch);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// After the launch checks, setting 2 holds the server address, and the splash file name,
		// its timestamp in 92 and "Y" in 93 have been saved from the server.
		assertEquals("127.0.0.1:" + server.getPort(), prefs.getSharedPreferenceValue(2));
		assertEquals("splash.png", prefs.getSharedPreferenceValue(91));
		assertEquals("02-12-2024 09:15:00", prefs.getSharedPreferenceValue(92));
		assertEquals("Y", prefs.getSharedPreferenceValue(93));
	}

	@Test
	public void validSavedLoginWithOpenShiftGoesStraightToFeatures() throws Exception {
		// A 60-minute window plus a real login make isLoginValid true. The site server reports an
		// open shift for tech1, so the login screen is skipped.
		prefs.saveSharedPrefProperty(4, "60");
		new User(RuntimeEnvironment.getApplication(), "tech1", "tech123", "", new Server(RuntimeEnvironment.getApplication()),
				false, "02:00:00:00:00:00");
		LaunchActivity launch = openLaunchFromSplash();
		launch.findViewById(R.id.launchLoginPage).performClick();

		assertEquals(TechFeaturesActivity.class.getName(), waitForStarted(launch).getComponent().getClassName());
	}

	@Test
	public void unreachableServerAsksForScanWhichFindsTheServer() throws Exception {
		// Nothing listens on port 1, so the server check fails and the screen asks for a scan.
		prefs.saveSharedPrefProperty(2, "127.0.0.1:1");
		LaunchActivity launch = openLaunchFromSplash();
		launch.findViewById(R.id.launchLoginPage).performClick();
		waitFor("the scan request", () -> status(launch).startsWith("Please initate the scan"));
		assertTrue(launch.findViewById(R.id.startScan).isEnabled());

		launch.findViewById(R.id.startScan).performClick();
		assertEquals(launch.getString(R.string.ServerScanStartMsg), latestDialogMessage());
		assertEquals(LoginActivity.class.getName(), waitForStarted(launch).getComponent().getClassName());
		// The scan tries the saved address's last number from 255 down on the default port
		assertEquals("127.0.0.254", prefs.getSharedPreferenceValue(2));
	}

	@Test
	public void firstLaunchScansTheDevicesNetworkForTheServer() throws Exception {
		// An empty address, together with a Wi-Fi address set through the shadow WifiManager,
		// makes the launch screen enable the scan at once, without pressing login.
		prefs.saveSharedPrefProperty(2, "");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		LaunchActivity launch = openLaunchFromSplash();
		assertTrue(launch.findViewById(R.id.startScan).isEnabled());

		launch.findViewById(R.id.startScan).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStarted(launch).getComponent().getClassName());
		assertEquals("127.0.0.254", prefs.getSharedPreferenceValue(2));
	}

	@Test
	public void stopEndsTheScan() throws Exception {
		prefs.saveSharedPrefProperty(2, "127.0.0.1:1");
		LaunchActivity launch = openLaunchFromSplash();
		launch.findViewById(R.id.launchLoginPage).performClick();
		waitFor("the scan request", () -> launch.findViewById(R.id.startScan).isEnabled());

		launch.findViewById(R.id.startScan).performClick();
		// Stop is pressed straight after start, while the scan is still running.
		launch.findViewById(R.id.stop).performClick();
		assertEquals(launch.getString(R.string.ServerScanStopMsg), latestDialogMessage());
		waitFor("the scan to stop", () -> status(launch).startsWith("Please initate the scan"));
		assertTrue(launch.findViewById(R.id.startScan).isEnabled());
		assertFalse(launch.findViewById(R.id.stop).isEnabled());
		assertNull(shadowOf(launch).getNextStartedActivity());
		// Stopping the scan starts no activity and leaves the unreachable address saved, so the
		// buttons return to their state before the scan.
		assertEquals("127.0.0.1:1", prefs.getSharedPreferenceValue(2));
	}

	@Test
	public void updateIsOfferedThenMandatoryAndDownloadsForTheInstaller() throws Exception {
		// Setting the server's APK versionCode attribute to 2 makes it newer than the installed
		// version code 1. The server object is locked while its data changes.
		synchronized (server) {
			((Element) server.getData().getElementsByTagName("apk").item(0)).setAttribute("versionCode", "2");
		}
		LaunchActivity launch = openLaunchFromSplash();
		launch.findViewById(R.id.launchLoginPage).performClick();
		waitFor("the update notice", () -> latestDialog() != null && "Update Available".equals(shadowOf(latestDialog()).getTitle()));
		// The first notice saves "Y" in 88, today's date in 89 and "1" in 90.
		assertEquals("Y", prefs.getSharedPreferenceValue(88));
		assertEquals(DAY.format(new Date()), prefs.getSharedPreferenceValue(89));
		assertEquals("1", prefs.getSharedPreferenceValue(90));

		// Accepting the notice starts UpdateAPKActivity, with the server's version code as an
		// extra.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent update = waitForStarted(launch);
		assertEquals(UpdateAPKActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("2", update.getStringExtra("updatableAppVersionCode"));

		// The day after the first notice the update is mandatory
		prefs.saveSharedPrefProperty(89, DAY.format(new Date(System.currentTimeMillis() - 86400000L)));
		// A new LaunchActivity shows the update indicator even before login is pressed.
		LaunchActivity nextDay = open(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
		assertEquals(View.VISIBLE, nextDay.findViewById(R.id.updateApplicationIndicator).getVisibility());
		nextDay.findViewById(R.id.launchLoginPage).performClick();
		waitFor("the mandatory update", () -> "APK Obsolete".equals(shadowOf(latestDialog()).getTitle()));
		// The mandatory dialog cannot be cancelled, so it cannot be dismissed to get past the
		// update.
		assertFalse(shadowOf(latestDialog()).isCancelable());

		// Opening the intent captured earlier runs a real download from the local server.
		UpdateAPKActivity updateScreen = open(update);
		waitFor("the download", () -> updateScreen.findViewById(R.id.installAPK).isEnabled());
		updateScreen.findViewById(R.id.installAPK).performClick();
		Intent install = shadowOf(updateScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data is the downloaded file, which is not empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		updateScreen.findViewById(R.id.exitUpdateApkScreen).performClick();
		assertEquals(LaunchActivity.class.getName(), shadowOf(updateScreen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Wraps the checked exception so that the lambda passed to waitFor can read a setting.
	 */
	private String setting(int number) {
		try {
			return prefs.getSharedPreferenceValue(number);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
