/*
 * Carries one hub's sixteen fields, filled from a reply by HubList, and writes them back as a SOAP
 * parameter through the KvmSerializable methods. Each index i links PROPERTY_NAMES[i] with the
 * i-th value in getProperty, so ksoap writes each field under its own name.
 */
package com.talrero.parafaithhlibrary.accesspoint;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A hub (access point) that machines report through. Written as a SOAP parameter with one child
 * element per field.
 */
public class HubDTO implements KvmSerializable {
	/**
	 * The order here must match the values array in getProperty. A new field needs an entry in
	 * both arrays at the same position, or values are written under the wrong names.
	 */
	private static final String[] PROPERTY_NAMES = { "masterId", "masterName", "address", "frequency", "remarks",
			"activeFlag", "lastUpdatedDate", "lastUpdatedUser", "guid", "ipAddress", "siteId", "portNumber",
			"masterEntityId", "macAddress", "synchStatus", "restartAP" };

	private int masterId;
	private String masterName;
	private int address;
	private int frequency;
	private String remarks;
	private String activeFlag;
	private String lastUpdatedDate;
	private String lastUpdatedUser;
	private String guid;
	private String ipAddress;
	private int siteId;
	private String portNumber;
	private int masterEntityId;
	private String macAddress;
	private boolean synchStatus;
	private boolean restartAP;

	/**
	 * Only for the SOAP type mapping.
	 */
	public HubDTO() {

	}

	/**
	 * HubList passes parsed reply fields in this parameter order, so swapping two parameters of
	 * the same type would still compile but mix up the fields.
	 */
	public HubDTO(int masterId, String masterName, int address, int frequency, String remarks, String activeFlag,
			String lastUpdatedDate, String lastUpdatedUser, String guid, String ipAddress, int siteId,
			String portNumber, int masterEntityId, String macAddress, boolean synchStatus, boolean restartAP) {
		this.masterId = masterId;
		this.masterName = masterName;
		this.address = address;
		this.frequency = frequency;
		this.remarks = remarks;
		this.activeFlag = activeFlag;
		this.lastUpdatedDate = lastUpdatedDate;
		this.lastUpdatedUser = lastUpdatedUser;
		this.guid = guid;
		this.ipAddress = ipAddress;
		this.siteId = siteId;
		this.portNumber = portNumber;
		this.masterEntityId = masterEntityId;
		this.macAddress = macAddress;
		this.synchStatus = synchStatus;
		this.restartAP = restartAP;
	}

	public int getMasterId() {
		return masterId;
	}

	public String getMasterName() {
		return masterName;
	}

	@Override
	public int getPropertyCount() {
		// The count comes from the names array, so ksoap asks for indexes 0 to 15.
		return PROPERTY_NAMES.length;
	}

	@Override
	public Object getProperty(int index) {
		// The ints and booleans are boxed, and a new array is built on each call.
		Object[] values = { masterId, masterName, address, frequency, remarks, activeFlag, lastUpdatedDate,
				lastUpdatedUser, guid, ipAddress, siteId, portNumber, masterEntityId, macAddress, synchStatus,
				restartAP };
		// An index outside 0 to 15 throws ArrayIndexOutOfBoundsException.
		return values[index];
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Only the name is set, so the value's type is left as ksoap's default.
		info.name = PROPERTY_NAMES[index];
	}

	/**
	 * The hub spinners show the hub name.
	 */
	@Override
	public String toString() {
		return masterName;
	}
}
