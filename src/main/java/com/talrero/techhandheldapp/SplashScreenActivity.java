package com.talrero.techhandheldapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talrero.parafaithhlibrary.framework.PicassoImageCache;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.squareup.picasso.Callback;

public class SplashScreenActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		PreferencesHandler prefHandler = new PreferencesHandler(this);
		final ImageView touchImageView = (ImageView) findViewById(R.id.clientImageView);

		try
		{
            String imageDirPath = prefHandler.getSharedPreferenceValue(84);
            String splashImageName = prefHandler.getSharedPreferenceValue(91);
            // Only an exact "Y" turns on the download path; any other value, including empty,
            // counts as off.
            boolean isDownloadImage = prefHandler.getSharedPreferenceValue(93).compareTo("Y") == 0;
            // The URL is a plain concatenation, so the directory value must carry its own trailing
            // separator before the name is appended.
            if(Utilities.isNetworkAvailable(SplashScreenActivity.this) &&
               splashImageName.compareTo("") != 0 && imageDirPath.compareTo("") != 0)
            {
               // The constructor with the extra int argument is used only while the download flag
               // is set.
               PicassoImageCache cache = isDownloadImage ? new PicassoImageCache(getApplicationContext(),1) :
                                            new PicassoImageCache(getApplicationContext());
               cache.loadImage(touchImageView,
                                "http://" + imageDirPath + splashImageName,
                                R.drawable.ic_loading, android.R.color.transparent,
                                new Callback()
                                    {
                                      @Override
                                      public void onSuccess()
                                      {
                                        // If saving fails, the empty catch leaves the flag at "Y",
                                        // and the next launch builds the download cache again.
                                        try
                                        {
                                          // Image is downloaded once; later launches use the cached copy
                                          if(isDownloadImage)
                                            prefHandler.saveSharedPrefProperty(93, "N");
                                        }
                                        catch(PreferencesHandler.SavePreferencesException e)
                                        {
                                        }
                                      }
                                      @Override
                                      public void onError()
                                      {
		                                touchImageView.setBackground(getResources().getDrawable(R.drawable.ic_default_splash_image));
                                      }
                                    } );
            }
			else
			{
				touchImageView.setBackground(getResources().getDrawable(R.drawable.ic_default_splash_image));
			}
		}
		catch(Exception e)
		{
			// Catches preference read failures, and also a null preference value reaching
			// compareTo.
			touchImageView.setBackground(getResources().getDrawable(R.drawable.ic_default_splash_image));
		}

		touchImageView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Starts LaunchActivity from any touch event, without checking the event's action.
				Intent intent = new Intent(SplashScreenActivity.this, LaunchActivity.class);
				startActivity(intent);
				// Returning false leaves the event unconsumed.
				return false;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_touch, menu);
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
