package com.talrero.techhandheldapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;

/**
 * Base for the app's screens. Subclasses inherit theme setup, the process-wide crash handler, the
 * click sound and the home, configuration and logout navigation.
 */
public class FoundationActivity extends Activity {	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		// The theme is applied before super.onCreate and before any subclass calls setContentView.
		// If it fails, only a stack trace is printed and creation goes on without it.
		Context context = getApplicationContext();
		try {
			DeviceEnvironment devEnv = new DeviceEnvironment(context);
			
			devEnv.setTheme(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onCreate(savedInstanceState);
		// This replaces the default handler for the whole process, so the most recently created
		// activity's handler is the one in effect.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
	}
	
	/**
	 * The (View) signature is the form a layout's android:onClick handler must have.
	 */
	public void handleFoundationConfig(View currentView)
	{
		playButtonSound();
		Intent i = new Intent();
		// CLEAR_TOP finishes any activities above an existing instance of the target instead of
		// stacking another copy.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClassName("com.talrero.techhandheldapp","com.talrero.techhandheldapp.ConfigurationActivity");
		startActivity(i);
	}
	
	public void handleFoundationHome(View currentView)
	{
		playButtonSound();
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClassName("com.talrero.techhandheldapp","com.talrero.techhandheldapp.LaunchActivity");
		startActivity(i);
	}
	
	public void handleFoundationLogout(View currentView)
	{
		playButtonSound();
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClassName("com.talrero.techhandheldapp","com.talrero.techhandheldapp.LogOutActivity");
		// LogOutActivity reads its extras in onCreate. Without at least this one, getExtras() is
		// null there and logout fails into an alert.
		i.putExtra("callerTask", "FoundationActivity");
		startActivity(i);
	}
	
	/**
	 * Each click gets its own thread and MediaPlayer. A player is released only when its playback
	 * completes.
	 */
	void playButtonSound() {
		new Thread() {// a new thread to play sound
			public void run() {
				final MediaPlayer mediaButtonClick = MediaPlayer.create(FoundationActivity.this, R.raw.button_click); // select music file

				mediaButtonClick.setVolume(1.0f, 1.0f);//volume setting
				mediaButtonClick.start();
				mediaButtonClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// Anonymous class to release mediaplayer from memory when its not in use anymore
					public void onCompletion(MediaPlayer mpalmost) {
						mpalmost.release();
					}
				});
			}
		}.start();
	}
	
	void playSound(final int soundId) {
		new Thread() {// a new thread to play sound
			public void run() {
				final MediaPlayer mediaButtonClick = MediaPlayer.create(FoundationActivity.this, soundId); // select music file

				mediaButtonClick.setVolume(1.0f, 1.0f);//volume setting
				mediaButtonClick.start();
				mediaButtonClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// Anonymous class to release mediaplayer from memory when its not in use anymore
					public void onCompletion(MediaPlayer mpalmost) {
						mpalmost.release();
					}
				});
			}
		}.start();
	}
	
	// Exception Handler to intercept app crash
		// Static and holding only the application context, so the process-wide handler keeps no
		// destroyed activity alive.
		public static class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
			private final Context context;

			public TopExceptionHandler(Activity app) {
			    context = app.getApplicationContext();
			}     

			/**
			 * The report holds the exception and its frames, then one level of getCause() with its
			 * frames. Deeper causes are not followed.
			 */
			public void uncaughtException(Thread t, Throwable e) {

			        String report = e.toString()+"\n\n";
			        report += "--------- Stack trace ---------\n\n";
			        StackTraceElement[] arr = e.getStackTrace();
			        int i = 0;    	    	
			        for(i=0;i<arr.length;i++)
			        {
			        	report += "    "+arr[i].toString()+"\n";
			        }

			        report += "-------------------------------\n\n";
			    // If the exception was thrown in a background thread inside
			    // AsyncTask, then the actual exception can be found with getCause
			        report += "--------- Cause ---------\n\n";
			        Throwable cause = e.getCause();
			        if(cause != null) {
			            report += cause.toString() + "\n\n";
			            arr = cause.getStackTrace();
			    	    for(i=0;i<arr.length;i++)
				        {
				        	report += "    "+arr[i].toString()+"\n";
				        }
			        }
			        
			        report += "-------------------------------\n\n";
			        Log.e("Report ::", report);
					// System.exit(0) ends this process right after the start request, so nothing
					// runs after it.
					Intent errorIntent = new Intent(context, ErrorHandler.class);
		         	errorIntent.putExtra("Error", report);
		         	errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		         	errorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		         	context.startActivity(errorIntent);
		         	System.exit(0);
			}
		}
	
}
