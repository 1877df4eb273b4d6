/*
 * Shows and edits this handheld app's configuration values on one screen. onCreate fills each
 * widget from a numbered PreferencesHandler slot, or from DeviceEnvironment for the screen type.
 * handleSaveAppConfigDetails writes the editable widgets back to the same slots, so both methods
 * must use matching indices. prefHandler and devEnv are set only in onCreate, and the save handler
 * relies on them, so onCreate must complete its setup first. Failures in either method are
 * reported in an alert dialog rather than thrown.
 */
package com.talrero.techhandheldapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

public class AppConfigurationActivity extends FoundationActivity {
	
	private String versionName;
	private int versionCode;
	/**
	 * Created in onCreate and shared with the save handler, so reads and writes go through one
	 * handler per screen.
	 */
	PreferencesHandler prefHandler;
	boolean isManager = false;
	DeviceEnvironment devEnv;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		setContentView(R.layout.appconfigscreen);	
		prefHandler = new PreferencesHandler(context);
		// Any exception stops the remaining fields from being filled, and its message is shown in
		// the alert below; fields after the failing step keep their layout defaults.
		try{
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			
			devEnv = new DeviceEnvironment(context);
			// Only an exact, case-sensitive "Y" in slot 6 counts; "y" or "yes" leaves isManager
			// false. Slot 6 is also shown read-only in the is-manager field.
			if (prefHandler.getSharedPreferenceValue(6).compareTo("Y") == 0)
				isManager = true;	
			
			// Screen Type Listbox
			Spinner screenTypeSpinner = (Spinner) findViewById(R.id.screenTypeListBox);
			// Spinner positions follow the order of DeviceEnvironment.screenTypes, so a stored
			// index selects the label at that position.
			ArrayAdapter<String> screenTypeDataAdapter = new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item, DeviceEnvironment.screenTypes);
			screenTypeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			screenTypeSpinner.setAdapter(screenTypeDataAdapter);
			// -1 means no stored screen type, and the spinner then stays on its first entry.
			if (devEnv.getScreenType() != -1)
				screenTypeSpinner.setSelection(devEnv.getScreenType());
			
			// Ip Address Field
			EditText ipAddressField = (EditText) findViewById(R.id.ipAddressEntryField);
			ipAddressField.setText(prefHandler.getSharedPreferenceValue(2));
			
			// Ip Address Mask Field
			EditText ipAddressMaskField = (EditText) findViewById(R.id.ipAddressMaskEntryField);
			ipAddressMaskField.setText(prefHandler.getSharedPreferenceValue(3));
			
			// Login ID Field
			EditText loginIdField = (EditText) findViewById(R.id.loginIdEntryField);
			loginIdField.setText(prefHandler.getSharedPreferenceValue(0));
			// Read-only fields like this one are not written back by the save handler.
			loginIdField.setEnabled(false);
			
			// Version Details Field
			EditText versionDetailsField = (EditText) findViewById(R.id.versionDetailsEntryField);
			versionDetailsField.setText(versionName);
			versionDetailsField.setEnabled(false);
			
			// Version Code Field
			EditText versionCodeField = (EditText) findViewById(R.id.versionCodeEntryField);
			versionCodeField.setText(String.valueOf(versionCode));
			versionCodeField.setEnabled(false);
					
			// Login Validation Field
			EditText loginValidationField = (EditText) findViewById(R.id.loginValidationEntryField);
			loginValidationField.setText(prefHandler.getSharedPreferenceValue(4));
			
			// Is Manager? Field
			EditText isManagerField = (EditText) findViewById(R.id.isManagerEntryField);
			isManagerField.setText(prefHandler.getSharedPreferenceValue(6));
			isManagerField.setEnabled(false);
			
			// Is CEC enabled Field
			CheckBox isCecCheckBox = (CheckBox) findViewById(R.id.isCECSelectionField);
			// parseBoolean is true only for "true" in any letter case, so an unset or other value
			// leaves the box unchecked. The save handler stores "true" or "false", so the value
			// round-trips.
			isCecCheckBox.setChecked(Boolean.parseBoolean(prefHandler.getSharedPreferenceValue(65)));
			
			// Image Directory Path Field
			EditText imageDirPathField = (EditText) findViewById(R.id.imageDirPathEntryField);
			imageDirPathField.setText(prefHandler.getSharedPreferenceValue(84));			
			
		}
		catch (Exception ex){
			TalreroAlertDialog excepBox = new TalreroAlertDialog(this, "Preferences Exception", ex.getMessage());
			excepBox.show();	
		}		
	}
	
	/**
	 * Writes each editable field to its preference slot in order; if one write throws, the later
	 * fields are not saved and the success dialog is not shown.
	 */
	public void handleSaveAppConfigDetails(View currentView){
		playButtonSound();
		try{
			// IP Address
			EditText ipAddressField = (EditText) findViewById(R.id.ipAddressEntryField);
			prefHandler.saveSharedPrefProperty(2, ipAddressField.getText().toString());
			
			// Ip Address Mask Field
			EditText ipAddressMaskField = (EditText) findViewById(R.id.ipAddressMaskEntryField);
			prefHandler.saveSharedPrefProperty(3, ipAddressMaskField.getText().toString());
			
			// Login Validation Field
			EditText loginValidationField = (EditText) findViewById(R.id.loginValidationEntryField);
			prefHandler.saveSharedPrefProperty(4, loginValidationField.getText().toString());
			
			// Screen Type field
			Spinner screenTypeSpinner = (Spinner) findViewById(R.id.screenTypeListBox);
			// Reads the spinner only while it is enabled; a disabled spinner keeps the stored
			// screen type.
			if (screenTypeSpinner.isEnabled()) {
				String screenTypeSelection = screenTypeSpinner.getSelectedItem().toString();
				if (screenTypeSelection != null) {
					// The label text is passed, not its position, though getScreenType returns a
					// position.
					devEnv.setScreenType(screenTypeSelection);
				}
			}
			
			// Is CEC enabled field
			CheckBox isCecCheckBox = (CheckBox) findViewById(R.id.isCECSelectionField);
			prefHandler.saveSharedPrefProperty(65, String.valueOf(isCecCheckBox.isChecked()));
			// Applies the checkbox state right away, besides storing it in slot 65.
			Utilities.setAppLocale(this, isCecCheckBox.isChecked());
			
			// Image directory path field
			EditText imageDirPathField = (EditText) findViewById(R.id.imageDirPathEntryField);
			prefHandler.saveSharedPrefProperty(84, imageDirPathField.getText().toString());
			
			// Save operation completion message
			TalreroAlertDialog appConfigSavedDBox = new TalreroAlertDialog(this,
					getResources().getString(R.string.AppConfigSaveCaption),
					getResources().getString(R.string.AppConfigSaveMessage));
			appConfigSavedDBox.show();
		}
		catch (Exception ex){
			TalreroAlertDialog excepBox = new TalreroAlertDialog(this, "Preferences Exception", ex.getMessage());
			excepBox.show();	
		}
	}
	

	public void handleExitAppConfigDetails(View currentView){
		playButtonSound();
		Intent i = new Intent();
        // CLEAR_TOP finishes any activities above an existing LaunchActivity in the task,
        // returning to it instead of stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClassName("com.talrero.techhandheldapp", "com.talrero.techhandheldapp.LaunchActivity" );
        startActivity(i);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		// No items are added, so the menu is empty.
		return true;
	}
	
	@Override
	public void onBackPressed(){
		// super.onBackPressed is not called, so Back shows this dialog and leaves the screen open.
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this, 
				getResources().getString(R.string.BackButtonCaption), 
				getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}
}
