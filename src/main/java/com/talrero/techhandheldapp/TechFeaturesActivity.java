/*
 * Top-level tabbed screen with dashboard, activities and reports tabs, plus handlers for the
 * configuration, home and logout buttons. onCreate runs the device-environment theme step before
 * super.onCreate and reads a manager flag from preferences. It adds the activities tab only when
 * that flag is exactly "Y". Each button handler plays a click sound on a new thread and starts its
 * target screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.talrero.techhandheldapp;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

public class TechFeaturesActivity extends ActivityGroup
{
	DeviceEnvironment devEnv;
	PreferencesHandler prefHandler;
	TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		// setTheme is called before super.onCreate and setContentView. Any exception here is
		// swallowed and startup continues.
		Context context = getApplicationContext();
		try
		{
			devEnv = new DeviceEnvironment(context);
			devEnv.setTheme(this);
		}
		catch(Exception e)
		{
			// Default theme is kept if the device environment cannot be set up
		}

		super.onCreate(savedInstanceState);

		// Setting the New Screen
		setContentView(R.layout.techfeaturesscreen);

		prefHandler = new PreferencesHandler(this);
		// The default "N" keeps the activities tab hidden when the preference read throws.
		String isManager = "N";
		try
		{
			isManager = prefHandler.getSharedPreferenceValue(6);
		}
		catch(PreferencesHandler.SavePreferencesException e)
		{
			TalreroAlertDialog managerInfoFetchFailed = new TalreroAlertDialog(this,
																				 "Fetch Preferences - Failed",
																				 "" + e.getMessage());
			managerInfoFetchFailed.show();
		}
		
		tabHost = (TabHost) findViewById(R.id.appFeaturesTabHost);
		tabHost.setup();
		tabHost.setup(getLocalActivityManager());

		// Tab for Dashboard Activity
		Intent intentDashboardActivity = new Intent().setClass(this, DashboardActivity.class);
		TabHost.TabSpec tabSpecDashboardActivity = tabHost
				.newTabSpec("dashboard")
				.setIndicator(getResources().getString(R.string.dashboard_tab_title))
				.setContent(intentDashboardActivity);

		// Tab for Application Activities
		Intent intentAppActivities = new Intent().setClass(this, TechActivitiesActivity.class);
		TabHost.TabSpec tabSpecAppActivities = tabHost
				.newTabSpec("activities")
				.setIndicator(getResources().getString(R.string.activities_tab_title))
				.setContent(intentAppActivities);

		// Tab for Reports Activity
		Intent intentReportsActivity = new Intent().setClass(this, ReportsActivity.class);
		TabHost.TabSpec tabSpecReportsActivity = tabHost
				.newTabSpec("reports")
				.setIndicator(getResources().getString(R.string.reports_tab_title))
				.setContent(intentReportsActivity);

		// Tab indices depend on the flag. For a manager: dashboard 0, activities 1, reports 2.
		// Otherwise: dashboard 0, reports 1.
		tabHost.addTab(tabSpecDashboardActivity);
		// Activities tab is only for managers
		if(isManager.compareTo("Y") == 0)
			tabHost.addTab(tabSpecAppActivities);
		tabHost.addTab(tabSpecReportsActivity);
		
		// Size the tab indicators
		TabWidget tabWidget = tabHost.getTabWidget();
		// Runs after all tabs are added, so it sizes two or three indicators depending on the
		// manager flag.
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) 
		{
		    tabWidget.getChildAt(i).getLayoutParams().height = 
		    				getResources().getDimensionPixelOffset(R.dimen.AppFeaturesTabActivity_tab_height);
		    TextView tabView = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
	        tabView.setTextSize(Utilities.getFontSize(getResources().getDimension(R.dimen.Text_box_font_size),
	        										  getResources().getDisplayMetrics().density));
		}

		// Index 0 is always the dashboard.
		tabHost.setCurrentTab(0);
	}
	
	// Launch Configuration Screen
	public void handleFoundationConfig(View currentView)
	{
		playButtonSound();
		Intent i = new Intent();
		// With CLEAR_TOP, if the target is already in the task, the activities above it are
		// finished and it is brought to the front.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The target is named by package and class-name strings rather than by a class reference.
		i.setClassName("com.talrero.techhandheldapp",
					   "com.talrero.techhandheldapp.ConfigurationActivity");
		startActivity(i);
	}

	// Launch Home Screen
	public void handleFoundationHome(View currentView)
	{
		playButtonSound();
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClassName("com.talrero.techhandheldapp",
					   "com.talrero.techhandheldapp.LaunchActivity");
		startActivity(i);
	}

	// Launch Logout Screen
	public void handleFoundationLogout(View currentView)
	{
		playButtonSound();
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClassName("com.talrero.techhandheldapp",
					   "com.talrero.techhandheldapp.LogOutActivity");
		i.putExtra("callerTask", "FoundationActivity");
		startActivity(i);
	}
	
	/**
	 * Each press creates a player on its own new thread, so overlapping presses each hold a
	 * separate player until it finishes.
	 */
	void playButtonSound()
	{
		new Thread()
		{
			public void run()
			{
				MediaPlayer mediaButtonClick = MediaPlayer.create(TechFeaturesActivity.this,
																  R.raw.button_click);
				mediaButtonClick.setVolume(1.0f, 1.0f);
				mediaButtonClick.start();

				// The completion listener releases the player, so each click sound frees its own
				// MediaPlayer once playback ends.
				mediaButtonClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
														{
															public void onCompletion(MediaPlayer mediaPlayer)
															{
																mediaPlayer.release();
															}
														});
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_app_features_tab, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if(id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
