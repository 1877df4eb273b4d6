package com.talrero.parafaithhlibrary.framework;

import android.content.Context;

/**
 * The site server the web services are called on. Its address, "host[:port]", is the saved
 * setting 2 unless the caller names one (the launch screen's scan).
 */
public class Server {

	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SERVICE_PATH = "/Service.asmx";
	private static final int DEFAULT_TIMEOUT = 20000;

	private final String ipAddress;
	private final int timeout;
	private final int retryCount;

	public Server(Context context) throws PreferencesHandler.SavePreferencesException {
		this(context, DEFAULT_TIMEOUT, 0);
	}

	public Server(String ipAddress) {
		this(ipAddress, DEFAULT_TIMEOUT, 0);
	}

	/**
	 * @param timeout connect and read timeout of each call, in milliseconds
	 * @param retryCount how many times a call that fails to reach the server is tried again
	 */
	public Server(Context context, int timeout, int retryCount) throws PreferencesHandler.SavePreferencesException {
		this(new PreferencesHandler(context).getSharedPreferenceValue(2), timeout, retryCount);
	}

	private Server(String ipAddress, int timeout, int retryCount) {
		this.ipAddress = ipAddress;
		this.timeout = timeout;
		this.retryCount = retryCount;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getWsdlTargetNamespace() {
		return WSDL_TARGET_NAMESPACE;
	}

	public String getUrl() {
		return "http://" + ipAddress + SERVICE_PATH;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getRetryCount() {
		return retryCount;
	}
}
