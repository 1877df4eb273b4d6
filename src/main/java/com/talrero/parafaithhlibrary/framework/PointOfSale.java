/*
 * Asks the server's VerifyPOS method about a MAC address and returns its Status field as an int,
 * which callers compare with IS_VALID.
 */
package com.talrero.parafaithhlibrary.framework;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class PointOfSale {

	/**
	 * verifyPOS's answer for a device the server has registered as a POS
	 */
	public static final int IS_VALID = 1;

	public int verifyPOS(String macAddress, Server server) throws Exception {
		ArrayList<NameValuePair> verifyPOSParams = new ArrayList<NameValuePair>();
		verifyPOSParams.add(new BasicNameValuePair("macAddress", macAddress));
		// The SOAP action is the namespace followed by the method name.
		SoapObject response = ServerCallHandler.performServerWSCall(server, "VerifyPOS",
				server.getWsdlTargetNamespace() + "VerifyPOS", verifyPOSParams);
		// A Status that is not a number throws NumberFormatException.
		return Integer.parseInt(response.getPropertyAsString("Status"));
	}
}
