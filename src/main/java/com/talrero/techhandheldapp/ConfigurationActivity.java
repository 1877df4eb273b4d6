/*
 * Hosts the configuration screen as an ActivityGroup whose TabHost embeds AppConfigurationActivity
 * as its only tab. onCreate applies the device theme before the layout is inflated. It ignores
 * failures there, so the screen still opens with the default theme. The toolbar handlers each play
 * a click sound and restart an activity with CLEAR_TOP; logout also tags the intent with a caller
 * name.
 */
package com.talrero.techhandheldapp;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;

public class ConfigurationActivity extends ActivityGroup {
	                                    
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Context context = getApplicationContext();
		try{
			DeviceEnvironment devEnv;
			devEnv = new DeviceEnvironment(context);
			// Runs before super.onCreate and setContentView so the theme applies when the views
			// are inflated.
			devEnv.setTheme(this);
		}
		catch (Exception ex){
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configscreen);
		
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
	    tabHost.setup();

	    // This overload links the TabHost to the group's LocalActivityManager, which intent-based
	    // tab content such as the tab below requires.
	    tabHost.setup(this.getLocalActivityManager());
	    
	    // Application Configurations
	    Intent intentAppConfiguration = new Intent().setClass(this, AppConfigurationActivity.class);
	    TabSpec tabSpecAppConfiguration = tabHost.newTabSpec("Application").setIndicator(getResources().getString(R.string.ConfigurationAppCaption)).setContent(intentAppConfiguration);
	    tabHost.addTab(tabSpecAppConfiguration);
	    
	    tabHost.setCurrentTab(0);
	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		return true;
	}
	
	
	/**
	 * Handles toolbar button - Configuration
	 * Parameters:
	 * 		1. View Instance
	 * Return:
	 * 		No return data
	 */
	public void handleFoundationConfig(View currentView){
		playButtonSound();
		Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Relaunches this same activity with CLEAR_TOP, which removes anything stacked above it.
        i.setClassName("com.talrero.techhandheldapp", "com.talrero.techhandheldapp.ConfigurationActivity" );
        startActivity(i);
	}
	
	/**
	 * Handle Toolbar button - Home
	 * Parameters:
	 * 		1. View Instance
	 * Return:
	 * 		No return data
	 */
	public void handleFoundationHome(View currentView){
		playButtonSound();
		Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClassName("com.talrero.techhandheldapp", "com.talrero.techhandheldapp.LaunchActivity" );
        startActivity(i);
	}
	
	/**
	 * Handle Toolbar button - Logout
	 * Parameters:
	 * 		1. View Instance
	 * Return:
	 * 		No return data
	 */
	public void handleFoundationLogout(View currentView){
		playButtonSound();
		Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClassName("com.talrero.techhandheldapp", "com.talrero.techhandheldapp.LogOutActivity" );
        // Tells LogOutActivity which screen asked for the logout.
        i.putExtra("callerTask", "FoundationActivity");
        startActivity(i);
	}
	
    /**
     * Plays button click sound
     */
    void playButtonSound(){
    	// Plays on a new thread so the click does not block the UI thread; each press creates its
    	// own player.
    	new Thread() {
			public void run() {
				MediaPlayer mediaButtonClick = MediaPlayer.create(ConfigurationActivity.this,R.raw.button_click);
				mediaButtonClick.setVolume(1, 1);
				mediaButtonClick.start();
           	    mediaButtonClick.setOnCompletionListener(new OnCompletionListener() { 
           	    	public void onCompletion(MediaPlayer mp) {
           	    			// Frees the player once the sound ends, so repeated clicks do not keep
           	    			// players alive.
           	    			mp.release(); 
           	    		} 
           	    	});
			}
		}.start();
    } 
}
