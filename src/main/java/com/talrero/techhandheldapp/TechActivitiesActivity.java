/*
 * Hosts four screens as tabs: add machine, edit machine, mark machine status and restart hub. Each
 * tab is an embedded activity run by the group's LocalActivityManager. onCreate builds one intent
 * and TabSpec per screen and adds them in that order. It then sets every tab indicator's height
 * and centres its title before selecting the first tab. The menu and lifecycle overrides only
 * inflate a menu or write a log line.
 */
package com.talrero.techhandheldapp;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.Utilities;

public class TechActivitiesActivity extends ActivityGroup
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.techactivitiesscreen);

		TabHost tabHost = (TabHost) findViewById(R.id.appActivitiesTabHost);
		tabHost.setup();
		// The overload taking the LocalActivityManager is what lets tabs whose content is an
		// Intent start their activities; without it, adding such a tab throws.
		tabHost.setup(getLocalActivityManager());

		// Tab for AddMachineActivity
		Intent intentAddMachineActivity = new Intent().setClass(this, AddMachineActivity.class);
		// Each tab has its own tag: the LocalActivityManager keys the embedded activity by it.
		TabHost.TabSpec tabSpecAddMachineActivity = tabHost
				.newTabSpec("addMachine")
				.setIndicator(getResources().getString(R.string.addMachine_tab_title))
				.setContent(intentAddMachineActivity);

		// Tab for EditMachineActivity
		Intent intentEditMachineActivity = new Intent().setClass(this, EditMachineActivity.class);
		TabHost.TabSpec tabSpecEditMachineActivity = tabHost
				.newTabSpec("editMachine")
				.setIndicator(getResources().getString(R.string.editMachine_tab_title))
				.setContent(intentEditMachineActivity);

		// Tab for MarkMachineStatusActivity
		Intent intentMarkMachineStatusActivity = new Intent().setClass(this,
																	   MarkMachineStatusActivity.class);
		TabHost.TabSpec tabSpecMarkMachineStatusActivity = tabHost
				.newTabSpec("markMachineStatus")
				.setIndicator(getResources().getString(R.string.markMachineStatus_button_text))
				.setContent(intentMarkMachineStatusActivity);

		// Tab for RestartHubActivity
		Intent intentRestartHubActivity = new Intent().setClass(this,
																RestartHubActivity.class);
		TabHost.TabSpec tabSpecRestartHubActivity = tabHost
				.newTabSpec("restartHub")
				.setIndicator(getResources().getString(R.string.restartHub_tab_title))
				.setContent(intentRestartHubActivity);

		// Add order fixes the tab indices: 0 add machine, 1 edit machine, 2 mark status, 3 restart
		// hub.
		tabHost.addTab(tabSpecAddMachineActivity);
		tabHost.addTab(tabSpecEditMachineActivity);
		tabHost.addTab(tabSpecMarkMachineStatusActivity);
		tabHost.addTab(tabSpecRestartHubActivity);
		
		// Size and centre the tab indicators
		TabWidget tabWidget = tabHost.getTabWidget();
		// Runs after every addTab call so all four indicators exist.
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) 
		{
		    // Writes the height straight into each indicator's existing layout params.
		    tabWidget.getChildAt(i).getLayoutParams().height = 
		    				getResources().getDimensionPixelOffset(R.dimen.ActivitiesTabActivity_tab_height);
		    TextView tabView = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
	        // The size comes from Utilities.getFontSize, given the text-box dimension and the
	        // screen density.
	        tabView.setTextSize(Utilities.getFontSize(getResources().getDimension(R.dimen.Text_box_font_size),
	        										  getResources().getDisplayMetrics().density));
	        tabView.setGravity(Gravity.CENTER);
		}

		// Opens on the add-machine tab.
		tabHost.setCurrentTab(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_activities_tab, menu);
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
	
    @Override
    protected void onPause()
    {
    	Log.i("ACTIVITIES-TAB","onPause");
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
    	Log.i("ACTIVITIES-TAB","onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
    	Log.i("ACTIVITIES-TAB","onDestroy");
        super.onDestroy();
    }
}
