/*
 * Logs the stored user out. onCreate reads the saved login id and the device MAC, then
 * LogoutAsynkTask sends them to the server off the UI thread and passes its result string to
 * handleLogoutResponse on the UI thread. A result of "Valid" clears three saved preference slots
 * and reports success, and any other result is shown as it is in the status line. Back is
 * intercepted with a dialog, so the screen is left only through the navigation handlers inherited
 * from FoundationActivity.
 */
package com.talrero.techhandheldapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.user.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogOutActivity extends FoundationActivity {
	
	User loggedInUser;
	PreferencesHandler prefHandler;
	DeviceEnvironment deviceEnvironment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		setContentView(R.layout.logoutscreen);

		// Every setup failure lands in one catch and becomes a dialog. If the activity is started
		// without extras, getExtras returns null, the getString below throws, and that is reported
		// the same way.
		try {
			loggedInUser = new User(context);
			prefHandler = new PreferencesHandler(context);
			deviceEnvironment = new DeviceEnvironment(this);
			Bundle callerdata = getIntent().getExtras();
			String callerTask = callerdata.getString("callerTask");
			// Slot 0 holds the login id, and handleLogoutResponse blanks this same slot on
			// success.
			String loginId = prefHandler.getSharedPreferenceValue(0);
			String tabletMac = deviceEnvironment.getMacId();
			LogoutAsynkTask logoutAsynkTask = new LogoutAsynkTask();
			logoutAsynkTask.execute(loginId, tabletMac);
		} catch (Exception e) {
		
			TalreroAlertDialog logoutFailedAlertDBox = new TalreroAlertDialog(
					this,  getResources().getString(
							R.string.LogoutProcessCaption), "Exception : "
							+ e.getMessage());
			logoutFailedAlertDBox.show();
		}
	}

	public void handleLogoutResponse(String response) {
		TextView statusText = (TextView) findViewById(R.id.logoutStatusLine1);
		if (response.compareTo("Valid") == 0) {
			try {
				// Slots are cleared in the order 0, 6, 1. A failure here shows a dialog, yet the
				// status line below still reads as a successful logout.
				prefHandler.saveSharedPrefProperty(0, "");
				prefHandler.saveSharedPrefProperty(6, "");
				prefHandler.saveSharedPrefProperty(1, "");
			} catch (Exception ex) {
				
				TalreroAlertDialog logoutScreenDBox = new TalreroAlertDialog(
						this,  getResources().getString(
								R.string.LogoutProcessCaption), getResources()
								.getString(R.string.LogoutProcessMsg)
								+ ex.getMessage());
				logoutScreenDBox.show();
			}
			statusText.setText("Successfully logged out");
		} else {
			statusText.setText(response);
		}
	}

	@Override
	public void onBackPressed() {
		

		// super.onBackPressed is not called, so Back only shows this dialog and never finishes the
		// activity.
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this,
				getResources().getString(R.string.BackButtonCaption),
				getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();

	}

	class LogoutAsynkTask extends AsyncTask<String, String, String> {
		
		TalreroAlertDialog asynkTaskAlertDBox;

		@Override
		protected String doInBackground(String... params) {
			// Stays "Valid" whenever the server call returns without throwing. Only an unavailable
			// network or an exception replaces it, and handleLogoutResponse treats any other
			// string as a message to display.
			String serverResponse = "Valid";
			String loginId = params[0];
			String tabletMac = params[1];
			try {
				if (Utilities.isNetworkAvailable(LogOutActivity.this)) {
					ArrayList<NameValuePair> performLogoutParams = new ArrayList<NameValuePair>();
					performLogoutParams.add(new BasicNameValuePair("loginId", loginId));
					performLogoutParams.add(new BasicNameValuePair("macAddress", tabletMac));
					ServerCallHandler.performServerWSCall(
							new Server(LogOutActivity.this),"PerformLogout", "http://vendor.example/PerformLogout",
							performLogoutParams);
				} else {
					serverResponse = getResources().getString(
							R.string.networkUnavailableMsg);
				}
			} catch (Exception e) {
			
				serverResponse = "Exception :" + e.getMessage();
			}

			return serverResponse;
		}

		@Override
		public void onPostExecute(String response) {
			handleLogoutResponse(response);
		}
	}

}
