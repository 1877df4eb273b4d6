/*
 * Downloads the APK named in the intent extras into the app's external files directory on a
 * background task, shows the percent done, and enables the install button only when the task
 * reports "OK". The install handler passes the saved file to the package installer with an
 * ACTION_VIEW intent. The exit handler returns to LaunchActivity with CLEAR_TOP. The task returns
 * a status string instead of throwing, and handleDownloadResponse branches on it; onDestroy
 * cancels the task and raises the destroyed flag so that no alert opens over a closed screen.
 */
package com.talrero.techhandheldapp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the newer APK that LaunchActivity found on the server into the app's storage, then
 * hands it to Android's package installer.
 */
public class UpdateAPKActivity extends FoundationActivity {

	/**
	 * Shared by the background task, which writes the file, and by the install handler, which
	 * hands its path to the installer. It must be set in onCreate before the task starts.
	 */
	File apkFile;
	/**
	 * Kept so that onDestroy can cancel a download that is still running.
	 */
	AsyncTask currentAsyncTask = null;
	boolean isActivityDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateapkscreen);

		String versionCode = getIntent().getStringExtra("updatableAppVersionCode");
		String apkUrl = getIntent().getStringExtra("updatableAppUrl");
		apkFile = new File(getExternalFilesDir(null), getResources().getString(R.string.apk_name));

		TextView statusText = (TextView) findViewById(R.id.apkDownloadStatusUpdator);
		statusText.setText(getResources().getString(R.string.startingAPKDwonload) + " " + versionCode);
		DownloadApkTask downloadApkTask = new DownloadApkTask();
		// execute returns the task itself, and that is the reference onDestroy later cancels.
		currentAsyncTask = downloadApkTask.execute(apkUrl);
	}

	/**
	 * Enabled only once the download has completed.
	 */
	public void handleInstallAPK(View view) {
		playButtonSound();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	public void handleExitUpdateApkScreen(View view) {
		playButtonSound();
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClassName("com.talrero.techhandheldapp", "com.talrero.techhandheldapp.LaunchActivity");
		startActivity(i);
	}

	private void handleDownloadResponse(String status) {
		TextView statusText = (TextView) findViewById(R.id.apkDownloadStatusUpdator);
		// Any other status is an error text: the network-unavailable message, or "Exception:"
		// followed by the exception's message.
		if (status.compareTo("OK") == 0) {
			statusText.setText(getResources().getString(R.string.apkDownloadCompleted));
			((Button) findViewById(R.id.installAPK)).setEnabled(true);
		} else {
			statusText.setText("Download failed");
			// Keeps an alert from opening for a screen that onDestroy has already marked as
			// destroyed.
			if (!isActivityDestroyed) {
				TalreroAlertDialog downloadFailedAlert = new TalreroAlertDialog(this, "APK Download - Failed", status);
				downloadFailedAlert.show();
			}
		}
	}

	class DownloadApkTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// The status stays "OK" only when the loop finishes without an exception and the
			// network check passed.
			String status = "OK";
			try {
				if (Utilities.isNetworkAvailable(UpdateAPKActivity.this)) {
					HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
					// A status other than 200 is turned into an exception, so the catch below
					// reports it as an error status.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new Exception("HTTP status " + connection.getResponseCode() + " for " + params[0]);
					// getContentLength gives -1 when the server sends no length, and the progress
					// update below is then skipped.
					int length = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[8192];
					int read, total = 0;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						total += read;
						// Example: 4096 of 16384 bytes read gives 4096 * 100 / 16384 = 25 percent.
						if (length > 0)
							publishProgress(total * 100 / length);
					}
					out.close();
					in.close();
				} else
					status = getResources().getString(R.string.networkUnavailableMsg);
			} catch (Exception e) {
				// If the exception has no message, the status reads "Exception:null". It is still
				// not "OK", so the failure branch runs.
				status = "Exception:" + e.getMessage();
			}
			return status;
		}

		/**
		 * Runs on the UI thread with the percentage that publishProgress passed in, so it can
		 * touch the views.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			((ProgressBar) findViewById(R.id.apkDownloadProgressBar)).setProgress(progress[0]);
			((TextView) findViewById(R.id.apkDownloadStatusUpdator)).setText(getResources().getString(R.string.apkDownloadingInProgress) + " " + progress[0] + "%");
		}

		@Override
		protected void onPostExecute(String status) {
			// Runs on the UI thread once the background work returns, unless the task was
			// cancelled.
			handleDownloadResponse(status);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_update_apk, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// A cancelled task skips onPostExecute, so no result reaches a destroyed screen.
		if (currentAsyncTask != null)
			currentAsyncTask.cancel(true);
		// Set after the cancel, so the flag is up before the activity is torn down.
		isActivityDestroyed = true;
		super.onDestroy();
	}
}
