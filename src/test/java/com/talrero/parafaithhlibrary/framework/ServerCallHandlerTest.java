/*
 * Calls ServerCallHandler against the local site server and against a closed port. A SOAP fault
 * comes back as an IOException whose message is the fault text, and a refused connection also
 * throws IOException. An empty reply element reads as "anyType{}" through getPropertyAsString.
 */
package com.talrero.parafaithhlibrary.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.talrero.techhandheldapp.SiteServerTestCase;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

public class ServerCallHandlerTest extends SiteServerTestCase {

	/**
	 * Takes names and values in turn, so "a", "1", "b", "2" gives two pairs; an odd count would
	 * read past the end of the array. The SOAP action is the method name after the test namespace.
	 */
	private SoapObject call(String address, String method, String... namesAndValues) throws IOException {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		return ServerCallHandler.performServerWSCall(new Server(address), method, "http://tempuri.org/" + method, params);
	}

	@Test
	public void faultAndUnreachableServerThrow() throws Exception {
		IOException fault = assertThrows(IOException.class, () -> call("127.0.0.1:" + server.getPort(),
				"GetShiftStatus", "loginId", "tech1", "macAddress", "02:00:00:00:00:00"));
		assertEquals("No open shift for tech1 on this device", fault.getMessage());

		int closedPort;
		// Binding to port 0 picks a free port. Closing the socket leaves that port with nothing
		// listening, so the call below is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertThrows(IOException.class, () -> call("127.0.0.1:" + closedPort, "ValidateWebService"));
	}

	@Test
	public void emptyReplyElementReadsAnyType() throws Exception {
		SoapObject apkInfo = call("127.0.0.1:" + server.getPort(), "GetApkInfo", "apkName", "TechHandheldApp.apk",
				"macAddress", "02:00:00:00:00:00", "version", "1");
		// The reply is a list of Key and Value elements, and the first one carries the key
		// VersionCode.
		SoapObject versionCode = (SoapObject) apkInfo.getProperty(0);
		assertEquals("VersionCode", versionCode.getPropertyAsString("Key"));
		assertEquals("anyType{}", versionCode.getPropertyAsString("Value"));
		assertEquals("anyType{}", ((SoapObject) apkInfo.getProperty(1)).getPropertyAsString("Value"));
	}
}
