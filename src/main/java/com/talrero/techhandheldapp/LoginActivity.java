/*
 * Signs a user in either by a typed login id and password or by watching for a card. onCreate
 * picks a card reader from the device settings and registers two of this class's public methods as
 * its callbacks by reflection, and onResume and onPause restart and stop the card search as the
 * activity becomes visible or hidden. When the reader is NFC, tags arrive through foreground
 * dispatch, onNewIntent and resolveIntent before reaching handleCardNumber. The OK button runs
 * UserValidityChecker in the background, and handleLoginValidation turns its status string into
 * either the feature screen or an error dialog.
 */
package com.talrero.techhandheldapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.talrero.parafaithhlibrary.card.CardReader;
import com.talrero.parafaithhlibrary.card.HFI2CCardReaderWriter;
import com.talrero.parafaithhlibrary.card.HFNFCCardReader;
import com.talrero.parafaithhlibrary.card.LFA125CardReader;
import com.talrero.parafaithhlibrary.card.LFESWCardReader;
import com.talrero.parafaithhlibrary.card.LFWedgeCardReader;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.user.User;

import java.lang.reflect.Method;

public class LoginActivity extends FoundationActivity {

	CardReader cardReader;
	User loggedInUser;
	PreferencesHandler prefHandler;
	DeviceEnvironment devEnvironment;
	/**
	 * Static, so these NFC dispatch objects are shared by every instance; only setupIntent sets
	 * them.
	 */
	private static NfcAdapter mAdapter;
	private static PendingIntent mPendingIntent;
	private static IntentFilter[] mFilters;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Turns off HTTP connection reuse for the whole process, not just for this screen.
		System.setProperty("http.keepAlive", "false");
		Context context = getApplicationContext();
		setContentView(R.layout.loginscreen);
		
		prefHandler = new PreferencesHandler(context);

		try {
			devEnvironment = new DeviceEnvironment(context);
			// When the configured type is not valid, no reader is created and cardReader stays
			// null, which onResume and onPause check for.
			if (devEnvironment.isCardReaderTypeValid()) {
				if (devEnvironment.isCardReaderLFWedge()) {
					cardReader = new LFWedgeCardReader();
				} else if (devEnvironment.isCardReaderLFESW()) {
					cardReader = new LFESWCardReader();

				} else if (devEnvironment.isCardReaderLFA125()) {
					cardReader = new LFA125CardReader(this);

				} else if (devEnvironment.isCardReaderHFNFC()) {
					cardReader = new HFNFCCardReader();
					setupIntent();
				} else if (devEnvironment.isCardReaderHFI2C()) {
					cardReader = new HFI2CCardReaderWriter();
				} else {

					TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
							this,  getResources().getString(
									R.string.CardReaderStartupCaption),
							getResources().getString(
									R.string.CardReaderStartupMsg));
					cardReaderValidationDBox.show();
					// Returns before the callbacks are wired, leaving cardReader null.
					return;
				}
				

				try {

					// card reader callbacks are invoked by reflection
					Class<?> c = LoginActivity.class;

					Class[] parameterTypes = new Class[1];
					parameterTypes[0] = String.class;
					// The lookup is by name and a single String parameter. Renaming either handler
					// or changing its signature throws NoSuchMethodException, which the empty
					// outer catch swallows, so card search never starts.
					Method cardNumberHandler = c.getMethod(
							"handleCardNumber", parameterTypes);
					cardReader.setCardNumberRetrievedMethod(cardNumberHandler,this);


					Method cardSearchHandler = c.getMethod("handleCardSearchProgress",parameterTypes);
					cardReader.setCardNumberReadProgressMethod(cardSearchHandler,this);
				
					cardReader.startCardSearch();
					
				} catch (CardReader.InvalidCardReaderRequestException ex) {
					TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
							this,  getResources().getString(
									R.string.CardReaderStartupCaption),
							getResources().getString(
									R.string.CardReaderStartupMsg)
									+ " " + ex.getMessage());
					cardReaderValidationDBox.show();

				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Called by the reader through reflection. A number whose length matches the reader's expected
	 * length only plays the click and stops the search; any other length is shown in an error
	 * dialog.
	 */
	public void handleCardNumber(String cardNumber) {
		
		if (cardNumber.length() == cardReader.getCardNumberLength()) {
			try {
				playButtonSound();
				cardReader.stopCardSearch();

			} catch (CardReader.InvalidCardReaderRequestException e) {
				TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
						this,  getResources()
								.getString(
										R.string.CardReadStopCardThreadCaption),
						e.getMessage());
				cardReaderValidationDBox.show();

			}
		} else {
			TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
					this,  getResources().getString(
							R.string.CardReadCaption),
					getResources().getString(R.string.CardReadInvalidLength)
							+ " " + cardNumber);
			cardReaderValidationDBox.show();

		}

		
	}
	/**
	 * Looked up by reflection in onCreate, so it must stay public with one String parameter even
	 * though it does nothing.
	 */
	public void handleCardSearchProgress(String cardProgress)
	{
		
	}

	@SuppressLint("InlinedApi")
	public void handleLoginScreenOK(View currentView) {
		
		playButtonSound();
		
		EditText textBoxOnScreen = (EditText) findViewById(R.id.loginEntryField);
		String loginId = textBoxOnScreen.getText().toString();
		textBoxOnScreen = (EditText) findViewById(R.id.passwordEntryField);
		String passWord = textBoxOnScreen.getText().toString();

		// The typed login path always sends an empty card number.
		String cardNumber = "";
		try {
			UserValidityChecker userValidityChecker = new UserValidityChecker();
			// Before Honeycomb, plain execute already runs tasks in parallel. From Honeycomb on it
			// is serial, so the thread pool executor is named to keep this check from waiting
			// behind other AsyncTasks.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
				userValidityChecker.execute(loginId, passWord, cardNumber);
			else
				userValidityChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginId, passWord, cardNumber);
		} catch (Exception ex) {
		
			TalreroAlertDialog loginValidationDBox = new TalreroAlertDialog(
					this,  getResources().getString(
							R.string.UserIdPasswordCaption),
					getResources().getString(R.string.FailedValidationMsg)
							+ ex.getMessage());
			loginValidationDBox.show();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setupIntent() {
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		// SINGLE_TOP makes a dispatched tag come back to this running instance through onNewIntent
		// instead of starting a new one.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

		mFilters = new IntentFilter[]{ techFilter};
	}



	@Override
	public void onResume() {

		try {
			// Restarts the search that onPause stopped, but only when the reader reports it is not
			// already running.
			if(cardReader!=null) {
				if(!cardReader.getCardReaderStatus())
					cardReader.startCardSearch();
			}
		} catch (CardReader.InvalidCardReaderRequestException e) {
			
			TalreroAlertDialog cardReaderResultDBox = new TalreroAlertDialog(
					this,  getResources().getString(
							R.string.CardReadCaption),
					"Card reader error. Go to home screen " + e.getMessage());
			cardReaderResultDBox.show();
		}
		super.onResume();
		// Foreground dispatch is enabled only while resumed and disabled again in onPause.
		// devEnvironment is null when its setup failed in onCreate.
		if(devEnvironment != null && devEnvironment.isCardReaderHFNFC()) {
			if (mAdapter != null) {
				mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
			}
		}

	}

	@Override
	public void onPause() {
		// Called first, so no failure below can skip it.
		super.onPause();
		try {
			// Blocks the UI thread for 500 ms before the reader is stopped.
			Thread.sleep(500);
			if(cardReader!=null) {
				if(cardReader.getCardReaderStatus())
					cardReader.stopCardSearch();
			}
			// A null devEnvironment throws here after the reader has been stopped, and the empty
			// catch hides it.
			if(devEnvironment.isCardReaderHFNFC()) {
				if (mAdapter != null) {
					mAdapter.disableForegroundDispatch(this);
				}
			}
		} catch (Exception e) {

		}

	}

	@SuppressLint("InlinedApi")
	public void resolveIntent(Intent intent) throws CardReader.InvalidCardReaderRequestException {

		String action = intent.getAction();

		if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			byte[] tagNumber= tagFromIntent.getId();
			String cardNumberStrg = Utilities.byte2HexStringFixedLength(tagNumber,tagNumber.length);//Get the hex data
			if( (cardNumberStrg != null) && (cardNumberStrg.compareTo("") != 0) ){
				// Keeps the first 8 characters. A shorter string throws
				// StringIndexOutOfBoundsException, which onNewIntent catches and shows in a
				// dialog.
				String result = cardNumberStrg.substring(0, 8); //Getting only 1st 8 letters
				handleCardNumber(result);

			}
		} 
	}

	public void handleLoginScreenClear(View currentView) {
		playButtonSound();
		EditText textBoxOnScreen = (EditText) findViewById(R.id.loginEntryField);
		textBoxOnScreen.setText("");
		textBoxOnScreen.requestFocus();
		textBoxOnScreen = (EditText) findViewById(R.id.passwordEntryField);
		textBoxOnScreen.setText("");

		try {
			// Restarts card search after clearing whenever the configured reader type is valid.
			if (devEnvironment != null && devEnvironment.isCardReaderTypeValid()) {
				cardReader.startCardSearch();
			}
		} catch (CardReader.InvalidCardReaderRequestException ex) {
			TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
					this,  getResources().getString(
							R.string.CardReaderStartupCaption),
					getResources().getString(R.string.CardReaderStartupMsg)
							+ " " + ex.getMessage());
			cardReaderValidationDBox.show();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		try {
			// A null devEnvironment makes this throw, and its message goes to the same dialog as
			// any card error.
			if (devEnvironment.isCardReaderHFNFC()) {
				resolveIntent(intent);
			}
		} catch (Exception ex) {
			TalreroAlertDialog cardReaderResultDBox = new TalreroAlertDialog(
					this,  getResources().getString(
							R.string.CardReadCaption), ex.getMessage());
			cardReaderResultDBox.show();
		}
	}

	private class UserValidityChecker extends
			AsyncTask<String, String, String> {

		
		@Override
		protected String doInBackground(String... param) {
			String statusMessage = "OK";
			String loginId = param[0];
			String passWord = param[1];
			String cardNumber = param[2];
			try {
				if (Utilities.isNetworkAvailable(LoginActivity.this)) {

					// Building the User is the validation step. If the constructor returns, the
					// status stays "OK"; if it throws, the exception's message becomes the status.
					loggedInUser = new User(getApplicationContext(), loginId,
							passWord, cardNumber, new Server(LoginActivity.this),
							devEnvironment.isGameMachine(),
							devEnvironment.getMacId());				
				} else {
					// This exact text acts as a marker that handleLoginValidation maps to the
					// login-expired message.
					statusMessage = "Network Offline"; //to ensure network unavailable is mapped to username expired 
				}
			} catch (Exception ex) {
				statusMessage = "Exception";
				try{
					// An exception with a null message makes this line throw, which leaves the
					// status as "Exception".
					statusMessage = ex.getMessage().toString();
				}
				catch(NullPointerException nex){
				
				}

				
			}
			return statusMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			handleLoginValidation(result);
		}

	}

	/**
	 * Any result other than "OK" is thrown as an Exception so that both failure kinds share the
	 * single dialog in the catch. For example, a result of "Bad password" is shown after the
	 * ValidationFailedMsg text.
	 */
	void handleLoginValidation(String result) {
		try {
			if (result.compareTo("OK") == 0) {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClassName(
						"com.talrero.techhandheldapp",
						"com.talrero.techhandheldapp.TechFeaturesActivity");
				startActivity(i);
			}
			else if(result.compareTo("Network Offline") == 0) {
				throw new Exception(getResources().getString(R.string.LoginExpiredMsg));
			}
			else {
				throw new Exception(getResources().getString(
						R.string.ValidationFailedMsg)
						+ result);
			}
			
		} catch (Exception e) {
			TalreroAlertDialog loginValidationDBox = new TalreroAlertDialog(
					this,  getResources().getString(
							R.string.UserIdPasswordCaption), "" + e.getMessage());
			loginValidationDBox.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items inflated gives an empty options menu.
		return true;
	}
	
	@Override
	public void onBackPressed() {
		

		// Back never leaves the login screen because super.onBackPressed is not called.
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this,
				getResources().getString(R.string.BackButtonCaption),
				getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();

	}

}
