package com.talrero.techhandheldapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import siteserver.SiteServer;

/**
 * Runs each test against a fresh stand-in site server on loopback, with setting 2 pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteServerTestCase {

	protected SiteServer server;
	protected PreferencesHandler prefs;

	@Before
	public void startServer() throws Exception {
		// The host has no media decoder; the click sound needs a player
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10, 0));
		server = SiteServer.start(0);
		prefs = new PreferencesHandler(RuntimeEnvironment.getApplication());
		prefs.saveSharedPrefProperty(2, "127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() throws InterruptedException {
		// The screens' click-sound threads finish before Robolectric resets the media player they use
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith("com.talrero"))
				thread.join(5000);
		server.stop();
	}

	/** Delivers the screens' background results until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Advancing the clock also runs background loopers' delayed work (Picasso batches results)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Waits for the screen to start an activity and returns the intent it started. */
	protected static Intent waitForStarted(Activity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Opens the class the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Runs tab index of the group's TabHost with the group as its parent, as the group does. */
	protected static <T extends Activity> T openTab(ActivityGroup group, TabHost tabHost, int index, Class<T> tabClass) {
		tabHost.setCurrentTab(index);
		TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
		// The group's activity manager keys each tab's screen by its tag: a shared tag destroys the other tab's screen
		assertSame(spec, shadowOf(tabHost).getSpecByTag(spec.getTag()));
		Intent intent = shadowOf(spec).getContentAsIntent();
		assertNotNull(intent);
		ActivityController<T> controller = Robolectric.buildActivity(tabClass, intent);
		shadowOf(controller.get()).setParent(group);
		return controller.setup().get();
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String latestDialogMessage() {
		AlertDialog dialog = latestDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
