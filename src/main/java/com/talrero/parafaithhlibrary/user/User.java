package com.talrero.parafaithhlibrary.user;

import android.content.Context;

import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * The technician logged in on this device. The login is kept in settings 0 (login id), 1 (when
 * it was made, in milliseconds) and 6 (manager flag), and stays valid for the number of minutes
 * in setting 4.
 */
public class User {

	private final PreferencesHandler prefHandler;

	public User(Context context) {
		prefHandler = new PreferencesHandler(context);
	}

	/**
	 * Logs in at the server. A refused login throws with the server's message.
	 */
	public User(Context context, String loginId, String password, String cardNumber, Server server,
			boolean isGameMachine, String macAddress) throws Exception {
		this(context);
		ArrayList<NameValuePair> loginParams = new ArrayList<NameValuePair>();
		loginParams.add(new BasicNameValuePair("loginId", loginId));
		loginParams.add(new BasicNameValuePair("password", password));
		loginParams.add(new BasicNameValuePair("cardNumber", cardNumber));
		loginParams.add(new BasicNameValuePair("macAddress", macAddress));
		loginParams.add(new BasicNameValuePair("isGameMachine", String.valueOf(isGameMachine)));
		SoapObject response = ServerCallHandler.performServerWSCall(server, "AuthenticateUser",
				server.getWsdlTargetNamespace() + "AuthenticateUser", loginParams);
		prefHandler.saveSharedPrefProperty(0, response.getPropertyAsString("LoginId"));
		prefHandler.saveSharedPrefProperty(1, String.valueOf(System.currentTimeMillis()));
		prefHandler.saveSharedPrefProperty(6, response.getPropertyAsString("IsManager"));
	}

	/**
	 * True while a login id is saved and the login is younger than the validation window.
	 */
	public boolean isLoginValid() {
		try {
			long loginTime = Long.parseLong(prefHandler.getSharedPreferenceValue(1));
			long validityMillis = Long.parseLong(prefHandler.getSharedPreferenceValue(4)) * 60000;
			return prefHandler.getSharedPreferenceValue(0).length() > 0
					&& System.currentTimeMillis() - loginTime < validityMillis;
		} catch (Exception e) {
			// No login time or validation window saved
			return false;
		}
	}

	/**
	 * Asks the server for the shift open for this login on the device; throws when there is none.
	 */
	public void fetchShiftStatus(Server server, String macAddress) throws Exception {
		ArrayList<NameValuePair> shiftParams = new ArrayList<NameValuePair>();
		shiftParams.add(new BasicNameValuePair("loginId", prefHandler.getSharedPreferenceValue(0)));
		shiftParams.add(new BasicNameValuePair("macAddress", macAddress));
		ServerCallHandler.performServerWSCall(server, "GetShiftStatus",
				server.getWsdlTargetNamespace() + "GetShiftStatus", shiftParams);
	}
}
