/*
 * Runs the startup checks for the handheld app as a chain of background tasks, each ending in a
 * handler on the UI thread that starts the next one. If a server IP is saved, the login button
 * starts a server check; otherwise a scan walks the last byte of the device's own subnet, one
 * address per task, until a server answers "OK". A valid server leads to an optional point-of-sale
 * registration check, then an APK update check, a splash image check, and finally either the login
 * screen or a shift status check that opens the features screen. The handlers share state through
 * the activity's fields: the server IP, the scan counter and flag, and the update version and URL.
 */
package com.talrero.techhandheldapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PointOfSale;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.user.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class LaunchActivity extends FoundationActivity {
	
	/**
	 * True only while a user-started scan runs; a failed server check then moves on to the next
	 * address instead of stopping.
	 */
	private boolean wideOpenSearch = false;
	/**
	 * Last byte of the next address to try; it counts down from 255, and at 0 a failed check ends
	 * the scan.
	 */
	private int currentIPAddrLastByte = 255;
	/**
	 * Holds the saved server IP, or the device's own IP as the base for a scan, and is replaced by
	 * the checked address once a server answers "OK".
	 */
	private String ipAddressOfServer;
	TextView statusTextField;
	DeviceEnvironment devEnvironment;
	PreferencesHandler prefHandler;
	PointOfSale posDevice;
	User loggedInUser;
	/**
	 * Set by handleApkUpdateChecker and read later by the dialog button callbacks, so they must
	 * stay fields rather than locals.
	 */
	String apkUrl;
	String updatableVersionCode;
	
	/**
	 * Shows the network status, then enables either the login button (a server IP is saved) or the
	 * scan button (none is saved). Any exception puts its message on the status line and disables
	 * all three buttons.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    // Turns off persistent HTTP connections for the whole process, so each server call opens a
	    // new connection.
	    System.setProperty("http.keepAlive", "false");
	    
	    Context context = getApplicationContext();        	    
	    
	    setContentView(R.layout.launchscreen);        

	    //Check if locale has been saved	    
		prefHandler = new PreferencesHandler(context);
		try{
			// A missing or unparsable value falls through to the empty catch, and the default
			// locale stays in effect.
			Utilities.setAppLocale(context,Boolean.parseBoolean(prefHandler.getSharedPreferenceValue(65)));	
		}			
		catch(Exception ex) {/*Do nothing, keep the default locale*/}
		
	    TextView textFieldsOnScreen = (TextView) findViewById(R.id.statusLine2);
	    
	    try {
	    	devEnvironment = new DeviceEnvironment(context);	    	
	    	textFieldsOnScreen.setText("Network: " + devEnvironment.getSSID() + " Status: " + devEnvironment.networkUserReadableStatus());
	    	textFieldsOnScreen = (TextView) findViewById(R.id.statusLine3);
	    	textFieldsOnScreen.setText("IP Addr: " + devEnvironment.getIpAddress());
	    	textFieldsOnScreen = (TextView) findViewById(R.id.statusLine4);
	    	textFieldsOnScreen.setText("Mac Id: " + devEnvironment.getMacId());
	    	textFieldsOnScreen = (TextView) findViewById(R.id.statusLine5);
	    	setButtonStatus(false, false, false); //disable controls
	    	
	    	// An empty value means no server has been validated yet; handleServerValidation writes
	    	// this key once a server answers "OK".
	    	ipAddressOfServer = prefHandler.getSharedPreferenceValue(2);
	    	statusTextField = (TextView) findViewById(R.id.statusLine6);
			
	    	// With no saved server, the device's own IP becomes the scan base, so searchNextIP
	    	// keeps its first three bytes.
	    	if(ipAddressOfServer.compareTo("") == 0){
	    		textFieldsOnScreen.setText("Server IP: " + "Not available");
	    		ipAddressOfServer = devEnvironment.getIpAddress(); //the scan searches the device's own network
	    		setButtonStatus(false, true, false); //enable scan controls
	    	}
	    	else{
	    		textFieldsOnScreen.setText("Server IP: " + ipAddressOfServer);
	            statusTextField.setText(getResources().getString(R.string.LaunchServerCheckMsg));
	            setButtonStatus(true, false, false); //enable login controls
	            this.validateAPK();
	    	}
	    	
	    	
	    }
	    catch( Exception ex ) {
	    	// Writes to whichever status line textFieldsOnScreen points at when the exception is
	    	// thrown.
	    	textFieldsOnScreen.setText(ex.getMessage()); 
	    	setButtonStatus(false, false, false); //disable controls
	    }	    
	    
	}
	
	/**
	 * Retrieve the APK validate status
	 * @throws PreferencesHandler.SavePreferencesException
	 * @throws PackageManager.NameNotFoundException 
	 */
	private void validateAPK() throws PreferencesHandler.SavePreferencesException, PackageManager.NameNotFoundException{
		try{

			//Check if apk has been updated
			
			if(prefHandler.getSharedPreferenceValue(88).compareTo("Y") == 0){
				// Key 90 holds the installed version code saved when the update was first
				// announced. A higher installed version means the update has since been installed.
				// For example, 12 saved and 13 installed clears the three update keys; 12 and 12
				// keeps the download button visible.
				int apkVersionDuringUpdateRelease = Integer.parseInt(prefHandler.getSharedPreferenceValue(90));
				int currentApkVersion = getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode;
				if(apkVersionDuringUpdateRelease < currentApkVersion){
					
					//update preference values 
					
					this.prefHandler.saveSharedPrefProperty(88, "N");
					this.prefHandler.saveSharedPrefProperty(89, "");
					this.prefHandler.saveSharedPrefProperty(90, "");
				}
				else{
					// The update is still pending, so the manual download button is shown; it
					// calls handleDownloadUpdatedApk.
					Button downloadButton = (Button) findViewById(R.id.updateApplicationIndicator);
					downloadButton.setVisibility(View.VISIBLE);
				}
			}
		}
		catch(Exception e){
			TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(this,"APK Validation - Failed", "Exception " + e.getMessage());
			apkValidationFailedAlert.show();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.launch, menu);
		return true;
	}
	
	
	/**
	 * The three flags are used in three combinations: login only (a server is known), start scan
	 * only (idle, no server), and stop only (a scan is running).
	 */
	private void setButtonStatus(boolean loginButton, boolean startScanButton, boolean stopScanButton )
	{		
		
		Button loginPageButton = (Button) findViewById(R.id.launchLoginPage);
		loginPageButton.setEnabled(loginButton);
		
		Button startScanView = (Button) findViewById(R.id.startScan);
		startScanView.setEnabled(startScanButton);
		
		Button stopScanView = (Button) findViewById(R.id.stop);
		stopScanView.setEnabled(stopScanButton);
		
	}
	
	/**
	 * Checks the saved server. The view argument is not read.
	 */
	@SuppressLint("NewApi")
    public void handleLogin(View currentView) {
		playButtonSound();		
		statusTextField.setText("Server check initiated..");
		ServerValidityChecker serverCheck = new ServerValidityChecker();
		// From Honeycomb on, executeOnExecutor with the thread pool lets the task run alongside
		// other AsyncTasks instead of on the default serial executor.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			serverCheck.execute();
		}			
		else
			serverCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Sets the scan flag before the first check, so a failed check continues the scan instead of
	 * stopping it.
	 */
	public void handleStartScan(View currentView) {
		playButtonSound();	
		wideOpenSearch = true;
		setButtonStatus(false, false, true);
		searchNextIP();				
		TalreroAlertDialog ipCheckDBox = new TalreroAlertDialog(this, getResources().getString(R.string.ServerScanCaption), getResources().getString(R.string.ServerScanStartMsg));
		ipCheckDBox.show();
    }
	
	/**
	 * Only clears the flag; a check already in flight still finishes, and its failure then shows
	 * the prompt to start a scan instead of trying the next address.
	 */
	public void handleLaunchScreenStop(View currentView) {
		playButtonSound();	
		wideOpenSearch = false;
		setButtonStatus(false, true, false);
		TalreroAlertDialog ipCheckDBox = new TalreroAlertDialog(this, getResources().getString(R.string.ServerScanCaption), getResources().getString(R.string.ServerScanStopMsg));
		ipCheckDBox.show();
    }
	
	/**
	 * Returns "OK" from the server's ValidateWebService call, or "Network Offline", or a "Could
	 * not reach server" text. handleServerValidation branches on these strings.
	 */
	private class ServerValidityChecker extends AsyncTask<String, String, String> {		
		
		@Override
		protected String doInBackground(String... param) {
			String statusMessage;
			
			try {
			
				if(Utilities.isNetworkAvailable(LaunchActivity.this)) {
					
					boolean ipFlag = true;
					
					if("sdk".equals(Build.PRODUCT))
						ipFlag = true; 
					
					Server server;					
					
					//Without params the server is built from the saved settings,
					//otherwise the param is the ip address being scanned
					if(param.length == 0)
						server = new Server(LaunchActivity.this);
					else
						server = new Server(param[0]);
					
					//validate the web service on the server
					if(ipFlag){
						SoapObject serverResponse = ServerCallHandler.performServerWSCall(server, "ValidateWebService", "http://pos-vendor.example/ValidateWebService", null);					
						// The status text is the first child of the first property of the SOAP
						// response. A response of another shape throws and lands in the catch
						// below.
						statusMessage = ((SoapObject)serverResponse.getProperty(0)).getProperty(0).toString();
						// Written on the background thread and read in onPostExecute, which
						// AsyncTask runs after doInBackground returns.
						if(statusMessage.compareTo("OK") == 0){
							ipAddressOfServer = server.getIpAddress();
						}
					}
					else
						statusMessage = "Ping failure";
				}
				else
					statusMessage = "Network Offline"; 
				
			} catch (Exception ex) {
				if (ex.getMessage() == null)
					statusMessage = "Could not reach server, please check the network/server ip address";
				else
					statusMessage = "Could not reach server, please check the network/server ip address. " + ex.getMessage();
			}		
			
			return statusMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			handleServerValidation(result);
		}
	}
	
	
	
	/**
	 * Routes on the server check result: "OK" saves the server and moves to the device check,
	 * "Network Offline" skips ahead to the APK check, and any other result stops, continues the
	 * scan, or ends it.
	 */
	@SuppressLint("NewApi")
    private void handleServerValidation(String resultOfServerValidation)
	{		
		statusTextField.setText("Server validation complete.." + resultOfServerValidation);
		
		if(resultOfServerValidation.compareTo("OK") == 0) //save the server and validate the device
		{
			try{
				// Saving before the device check means the next launch goes straight to login even
				// if later checks fail.
				prefHandler.saveSharedPrefProperty(2, ipAddressOfServer);
							
				statusTextField.setText("Server found, verifying the device..");
				
				// Point-of-sale devices need a server-side registration check first; other devices
				// go straight to the APK check.
				if(devEnvironment.isPOSMachine()){//additional validation to check if device is registered as pos
					POSValidityChecker posValidityChecker = new POSValidityChecker();
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						posValidityChecker.execute();
					}			
					else
						posValidityChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else//handheld 
					handleDeviceValidation("VALID");
				
			}			
			catch(Exception ex)
			{
				statusTextField.setText("Server error " + ex.getMessage());
			}						
		}
		else
		{
			// Offline, the server cannot be checked, so the chain continues with "VALID"; the
			// later tasks each check the network again.
			if(resultOfServerValidation.compareTo("Network Offline") == 0){
				statusTextField.setText("Network is offline, proceeding to login screen"); //validation skipped so proceed
				handleDeviceValidation("VALID");
			}
			else{
				if(wideOpenSearch == false)
				{
					setButtonStatus(false, true, false);
					statusTextField.setText("Please initate the scan.. " + resultOfServerValidation);		
				}
				else
				{
					// After address .1 is tried the counter is 0, so a scan covers .255 down to .1
					// and then stops with all buttons disabled.
					if(currentIPAddrLastByte != 0)
						searchNextIP();
					else
					{					
						statusTextField.setText("Scan has failed, please check server ip");  //scan has failed, display current status
						setButtonStatus(false, false, false);
					}
				}
			}				
			
		}
		
	}
	
	
	/**
	 * Asks the server whether this device's MAC address is a registered point-of-sale device. The
	 * result is "VALID", "POS not valid", or an exception message.
	 */
	private class POSValidityChecker extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... param) {
				String statusMessage;
				try {
					posDevice = new PointOfSale();
					int posValidity = posDevice.verifyPOS(devEnvironment.getMacId(), new Server(LaunchActivity.this, 10000, 1));
					// On the emulator, where Build.PRODUCT is "sdk", an invalid registration still
					// counts as valid.
					if(posValidity != PointOfSale.IS_VALID && ("sdk".equals(Build.PRODUCT) == false))
						statusMessage = "POS not valid";
					else
						statusMessage = "VALID";
				} 
				catch (Exception ex) {
					// A null exception message becomes an empty string, so the failure dialog
					// shows only the MAC address.
					statusMessage = ex.getMessage() != null ? ex.getMessage() : "";
				}
				
				return statusMessage;
			}	
		
		@Override
		protected void onPostExecute(String result) {
			handleDeviceValidation(result);
		}
		
	}
	
	
	/**
	 * Handles the validation of the device
	 * Performs APK validation check - whether the APK version matches the version for which it is downloaded. This is to verify if update has been installed.
	 * @param resultOfDevValidation
	 */
	@SuppressLint("NewApi")
    private void handleDeviceValidation(String resultOfDevValidation)
	{
		// Only the exact string "VALID" continues. Any other result is shown with the MAC address,
		// and all buttons are disabled, which blocks the device.
		if(resultOfDevValidation.compareTo("VALID") == 0)
		{
			statusTextField.setText("Device validated, checking APK version");
			
			try {
				String apkName = this.getResources().getString(R.string.apk_name);
				int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode;
				ApkUpdateChecker apkUpdateChecker = new ApkUpdateChecker();
				// The fourth argument "N" selects the prompting update path; the manual download
				// button passes "Y" instead.
				apkUpdateChecker.execute(apkName, devEnvironment.getMacId(), String.valueOf(currentVersionCode), "N");
			} catch (Exception e) {
				TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(this,"APK Validation - Failed", "Exception " + e.getMessage());
				apkValidationFailedAlert.show();
			}	
			
		}			
		else  
		{
			TalreroAlertDialog deviceValidationDBox = new TalreroAlertDialog(this, getResources().getString(R.string.DeviceValidationCaption),resultOfDevValidation + " " + devEnvironment.getMacId());
			deviceValidationDBox.show();
			statusTextField.setText("Device validation failure..");		
			setButtonStatus(false, false, false);
		}
			
	}
	
	
	/**
	 * Executes remote APK update checker
	 *
	 */
	private class ApkUpdateChecker extends AsyncTask<String, SoapObject, SoapObject> {		
		
		/**
		 * Built on the background thread when the call fails or the network is down; onPostExecute
		 * shows it only when the response is null.
		 */
		TalreroAlertDialog asyncTaskAlertDBox;		
		String directUpdate;
		
		@Override
		protected SoapObject doInBackground(String... param) {
			SoapObject serverResponse = null;
			String apkName = param[0];
			String deviceMac = param[1];
			String currentVersionCode = param[2];
			// Stored in a field so onPostExecute can pass it to handleApkUpdateChecker together
			// with the response.
			directUpdate = param[3];
			try {
			
				if(Utilities.isNetworkAvailable(LaunchActivity.this)) {
								
					//1. Frame the parameters
					ArrayList<NameValuePair> getApkInfoParams = new ArrayList<NameValuePair>();
					getApkInfoParams.add(new BasicNameValuePair("apkName", apkName));
					getApkInfoParams.add(new BasicNameValuePair("macAddress", deviceMac));
					getApkInfoParams.add(new BasicNameValuePair("version", currentVersionCode));
					serverResponse = ServerCallHandler.performServerWSCall(new Server(LaunchActivity.this), "GetApkInfo", "http://pos-vendor.example/GetApkInfo", getApkInfoParams);
					
				}
				else
					asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, getResources().getString(R.string.networkUnavailableCaption),getResources().getString(R.string.networkUnavailableMsg));
				
			} catch (Exception e) {
				asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, getResources().getString(R.string.exceptionDuringServerCall), "Exception : " + e.getMessage());
			}
			
			return serverResponse;
		}

		@Override
		protected void onPostExecute(SoapObject response) {
			// A null response means the call did not run or failed, and the chain stops at the
			// alert.
			if(response == null)
				asyncTaskAlertDBox.show();
			else{ 
				//populate key, value pairs
				handleApkUpdateChecker(directUpdate, response);
			}
		}
	}
	
	/**
	 * Reads the update version and URL from the response, then either continues to the splash
	 * check, starts a download, or prompts. An update announced on an earlier day becomes a dialog
	 * that cannot be cancelled and offers only Download.
	 */
	private void handleApkUpdateChecker(String directUpdate, SoapObject response){
		try{
			SoapObject entry;
			
			// Each property is a key/value pair with the key at index 0 and the value at index 1.
			// Only the keys "VersionCode" and "APKPath" are read; "anyType{}", which is how ksoap2
			// prints an empty element, is stored as an empty string.
			for(int i =0; i < response.getPropertyCount(); i ++){
				entry = (SoapObject) response.getProperty(i);
				if(entry.getPropertyAsString(0).compareTo("VersionCode") == 0){
					updatableVersionCode = entry.getPropertyAsString(1).compareTo("anyType{}") == 0 ? "" : entry.getPropertyAsString(1);
				}
				else if(entry.getPropertyAsString(0).compareTo("APKPath") == 0){
					apkUrl = entry.getPropertyAsString(1).compareTo("anyType{}") == 0 ? "" : entry.getPropertyAsString(1);
				}
			}
			
			// Both values empty means the server offers no update. If only the URL is present,
			// parseInt on the empty version code below throws and ends in the failure alert.
			if(updatableVersionCode.compareTo("") == 0 && apkUrl.compareTo("") == 0){ //continue with current version, no update available						
				validateSplashImage();
			}
			else{				
				//update is available
				//direct update downloads right away without prompting
				if(directUpdate.compareTo("Y") == 0){
					downloadUpdate(updatableVersionCode, apkUrl);
				}
				else{
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
					int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode;
					// The update counts only when the server's version is higher than the
					// installed one. For example, 14 against 13 prompts, while 13 against 13 goes
					// to the splash check.
					if(Integer.parseInt(updatableVersionCode) > currentVersionCode){ //new updates are available
						
						// First notice: the "Y" flag, today's date and the installed version are
						// saved, and the prompt offers Download or Remind Later. validateAPK later
						// compares the saved version to detect that the update was installed.
						if(prefHandler.getSharedPreferenceValue(88).compareTo("Y") != 0){ //notify for first time
							prefHandler.saveSharedPrefProperty(88, "Y");
							prefHandler.saveSharedPrefProperty(89, formatter.format(new Date()));
							prefHandler.saveSharedPrefProperty(90, String.valueOf(getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode));
							TalreroAlertDialog updateAvailableAlert = new TalreroAlertDialog(LaunchActivity.this, "Update Available", "New Version of application is available");
							updateAvailableAlert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									//handle btnClick
									downloadUpdate(updatableVersionCode, apkUrl);
								}
							});					
							
							updateAvailableAlert.setNegativeButton("Remind Later", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									//handle btnClick
									validateSplashImage();
								}
							});
							
							updateAvailableAlert.show();
						}
						else{//update becomes mandatory from the day after it was first notified
							// The saved date has no time part, so it parses to midnight.
							// Formatting and reparsing today does the same, so the comparison is
							// by calendar day: on the day of the first notice the dates are equal
							// and after() is false, and from the next day on the update is
							// mandatory.
							Calendar apkUpdateReleasedDate = Calendar.getInstance();
							apkUpdateReleasedDate.setTime(formatter.parse(prefHandler.getSharedPreferenceValue(89)));
							Calendar currentDate = Calendar.getInstance();
							currentDate.setTime(formatter.parse(formatter.format(new Date())));
							if(currentDate.after(apkUpdateReleasedDate)){
								TalreroAlertDialog mandatoryUpdateAlert = new TalreroAlertDialog(LaunchActivity.this, "APK Obsolete", "Please update");
								mandatoryUpdateAlert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										//handle btnClick
										downloadUpdate(updatableVersionCode, apkUrl);
									}
								});								
								// Cannot be cancelled and has no negative button, so the only way
								// on is the download.
								mandatoryUpdateAlert.setCancelable(false);
								mandatoryUpdateAlert.show();
							}
							else{
								validateSplashImage();
							}
						}					
					}					
					else{//no updates are available
						validateSplashImage();
					}
				}
			}
		}
		catch(Exception e){
			TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(this,"APK Validation - Failed", "Exception : " + e.getMessage());
			apkValidationFailedAlert.show();
		}
	}		
	
	/**
	 * Hands the target version and URL to UpdateAPKActivity as extras; this activity's chain stops
	 * here.
	 */
	private void downloadUpdate(String versionCode, String apkUrl){
		Intent i = new Intent(this,UpdateAPKActivity.class);
		i.putExtra("updatableAppVersionCode", versionCode);
		i.putExtra("updatableAppUrl", apkUrl);
		startActivity(i);		
	}
	
    /**
     * Starts the splash details task; a failure to start it shows an alert and stops the chain.
     */
    private void validateSplashImage(){
    	try{
    		statusTextField.setText("APK validated, Verifying Splash image");
			//executes thread to perform web service call to get splash image details.
			SplashImageChecker spashImageChecker = new SplashImageChecker();
			spashImageChecker.execute(devEnvironment.getMacId());
    	}
    	catch(Exception e){
    		TalreroAlertDialog splashImageCheckerFailedAlert = new TalreroAlertDialog(this,"Splash Image Verification - Failed", "Exception : " + e.getMessage());
    		splashImageCheckerFailedAlert.show();
    	}
    }
	
    /**
 	 * Executes remote service for splash image details
 	 *
 	 */
 	private class SplashImageChecker extends AsyncTask<String, SoapObject, SoapObject> {		
 		
 		/**
 		 * Set on the background thread only when the network is down or the call throws; it is
 		 * shown when the response is null.
 		 */
 		TalreroAlertDialog asyncTaskAlertDBox;	
 		
 		@Override
 		protected SoapObject doInBackground(String... params) {
 			SoapObject serverResponse = null;
 			String tabletMac = params[0];
 			try {
 			
 				if(Utilities.isNetworkAvailable(LaunchActivity.this)) {
 								
 					//1. Frame the parameters
 					ArrayList<NameValuePair> getSplashImageDetailsParams = new ArrayList<NameValuePair>();
 					getSplashImageDetailsParams.add(new BasicNameValuePair("macAddress", tabletMac));
 										
 					serverResponse = ServerCallHandler.performServerWSCall(new Server(LaunchActivity.this), "GetSplashScreenDetails", "http://pos-vendor.example/GetSplashScreenDetails", getSplashImageDetailsParams);
 					
 				}
 				else
 					asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, getResources().getString(R.string.networkUnavailableCaption),getResources().getString(R.string.networkUnavailableMsg));
 				
 			} catch (Exception e) {
 				asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, getResources().getString(R.string.exceptionDuringServerCall), "Exception : " + e.getMessage());
 			}
 			
 			return serverResponse;
 		}

 		@Override
 		protected void onPostExecute(SoapObject response) {
 			// A null response stops the chain at the alert, so the login step is not reached.
 			if(response == null)
 				asyncTaskAlertDBox.show();
 			else{ 
 				//populate key, value pairs
 				handleSplashImageDetailsResponse(response);
 			}
 		}
 	}
     
 	/**
 	 * Download the updated APK
 	 * @param currentView
 	 */
    public void handleDownloadUpdatedApk(View currentView){
    	// Runs the same update check as startup but with "Y", so an available update downloads at
    	// once without the prompts or the date rule.
    	try {			
			String apkName = this.getResources().getString(R.string.apk_name);
			int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode;
			ApkUpdateChecker apkUpdateChecker = new ApkUpdateChecker();
			apkUpdateChecker.execute(apkName, devEnvironment.getMacId(), String.valueOf(currentVersionCode), "Y");
		} catch (Exception e) {
			TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(this,"APK Validation - Failed", "Exception " + e.getMessage());
			apkValidationFailedAlert.show();
		}	

    }
    
    private void handleSplashImageDetailsResponse(SoapObject response){
    	try{
    		/**
    		 * Store in shared preferences for retrieval at runtime.
    		 * Save Splash image file name
    		 * Save Splash Image file last modified date. This will be compared with the saved modified date.
    		 * If server image modified date is greater than the saved modified date
    		 * 		 Then mark the image for download.
    		 */
    		
    		String splashImageName = "";
    		String splachImageModifiedDate = "";
    		String downloadSplashImage = "N";
    		int propertyCount = response.getPropertyCount();
    		// Exactly two properties are accepted; any other count throws, shows the parse alert
    		// and stops before login.
    		if(propertyCount != 2){
    			throw new Exception("Splash image invalid property count" + response.toString());
    		}    		
    		SoapObject entry;
    		for(int i = 0; i < propertyCount; i++){
    			entry = (SoapObject)response.getProperty(i);
    			if(entry.getPropertyAsString(0).compareTo("siteImageFileName") == 0){
    				splashImageName = entry.getPropertyAsString(1).compareTo("anyType{}") == 0 ? "" : entry.getPropertyAsString(1);
    			}
    			else if(entry.getPropertyAsString(0).compareTo("siteImageFileNameModifiedDate") == 0){
    				splachImageModifiedDate = entry.getPropertyAsString(1).compareTo("anyType{}") == 0 ? "" : entry.getPropertyAsString(1);
    			}
    		}
    		
    		// An empty name leaves the download flag at "N" and stores empty name and date values.
    		if(splashImageName.compareTo("") != 0){
    			//name is available
    			
    			if(this.prefHandler.getSharedPreferenceValue(92).compareTo("") == 0){//image has never been downloaded
    				downloadSplashImage = "Y";
    			}
    			else{//image has been downloaded, verify if current update is newer than old update, if new then download
    				SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    				Date imageModifierDate = format.parse(splachImageModifiedDate);
    				// Key 92 is read here before it is overwritten below. Reading it after the
    				// save would compare the server date with itself, and the image would never be
    				// marked for download.
    				Date savedImageModifierDate = format.parse(this.prefHandler.getSharedPreferenceValue(92));
    				
    				if(imageModifierDate.after(savedImageModifierDate)){
    					downloadSplashImage = "Y";
    				}
    			}
    		}
    		
    		//Update in shared preferences 
    		
    		
			this.prefHandler.saveSharedPrefProperty(91, splashImageName);
			// The date is saved only when there is an image name. An empty key 92 therefore means
			// no image was recorded, which the check above treats as never downloaded.
			this.prefHandler.saveSharedPrefProperty(92, splashImageName.compareTo("") == 0 ? "" : splachImageModifiedDate);
			this.prefHandler.saveSharedPrefProperty(93, downloadSplashImage);
			
    		proceedToLogin();
    	}
    	catch(Exception e){
    		TalreroAlertDialog splashImageDetailsParseAlert = new TalreroAlertDialog(this,"Splash Image Details - Parse", "Exception : " + e.getMessage());
    		splashImageDetailsParseAlert.show();
    	}
    }
    
	
	/**
	 * A still valid stored login goes to the shift check; otherwise the login screen opens by its
	 * explicit class name.
	 */
	private void proceedToLogin(){
		statusTextField.setText("Splash Image validated, proceed to login..");
		loggedInUser = new User(getApplicationContext());		
		if(loggedInUser.isLoginValid() == true){
			new ShiftStatusChecker().execute();
		}
		else
		{
			Intent i = new Intent();	
			i.setClassName("com.talrero.techhandheldapp", "com.talrero.techhandheldapp.LoginActivity");
			startActivity(i);
		}
		
	}
	
	/**
	 * Returns "OK" when the shift status fetch completes, "Network Offline" without a network, or
	 * the exception message. If the message is null, it stays "Exception".
	 */
	private class ShiftStatusChecker extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... param) {
			String statusMessage;
			try {
				statusMessage = "OK";
				if(Utilities.isNetworkAvailable(LaunchActivity.this)){
					loggedInUser.fetchShiftStatus(new Server(LaunchActivity.this),devEnvironment.getMacId()); 
				}
				else
					statusMessage = "Network Offline";
			} 
			catch (Exception ex) { 
				statusMessage = "Exception"; 
				try
				{
					// getMessage() may return null, and the call on null throws
					// NullPointerException. The inner catch then keeps the "Exception" text.
					statusMessage =  ex.getMessage().toString();
				}
				catch(NullPointerException ne)
				{
					
				}
			}	
			
			return statusMessage;
		}	
	
		@Override
		protected void onPostExecute(String result) {
			handleShiftCheck(result);				
		}
	}
	
	
	/**
	 * Any result other than "OK" does nothing, so the launch screen stays showing the last status
	 * text.
	 */
	public void handleShiftCheck(String result)
	{
		if(result.compareTo("OK") == 0)
		{
			Intent i = new Intent();	
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//clears the activities on top of the target from the stack
			i.setClassName("com.talrero.techhandheldapp", "com.talrero.techhandheldapp.TechFeaturesActivity");
			startActivity(i);
		}

	}
	
	
	/**
	 * Starts one server check for the next address in the scan; the result goes back to
	 * handleServerValidation, which calls this again while the scan flag is set and the counter is
	 * not 0.
	 */
	@SuppressLint("NewApi")
    private void searchNextIP()
	{		
		String nextIPAddress = ipAddressOfServer.substring(0,ipAddressOfServer.lastIndexOf(".") + 1);
		nextIPAddress = nextIPAddress + String.valueOf(currentIPAddrLastByte);
		// Decremented before the task starts, so the check in handleServerValidation sees the byte
		// for the next address, not the one just tried.
		currentIPAddrLastByte--;
		statusTextField.setText("Checking ip " + nextIPAddress);		
		ServerValidityChecker serverCheck = new ServerValidityChecker();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			serverCheck.execute(nextIPAddress);
		}			
		else
			serverCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nextIPAddress);				
	}
	
}
