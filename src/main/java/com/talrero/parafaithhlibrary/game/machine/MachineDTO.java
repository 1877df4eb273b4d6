/*
 * Carries a machine's fields in both directions: they are read for display and the attribute
 * helpers, and written back as a SOAP parameter through the KvmSerializable methods. Each index i
 * links PROPERTY_NAMES[i] with the i-th entry of getProperty's values array. The last index is
 * special: its value is attributesSoapObject, not the DTO list, and its name and type come from
 * getPropertyInfo. So the sending code must call constructAttributesSoapObject, and the envelope
 * needs a mapping for GameMachineAttributes, for the attributes to go out as typed elements.
 */
package com.talrero.parafaithhlibrary.game.machine;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * A game machine. Written as a SOAP parameter with one child element per field, the attribute
 * list last; the attribute list is sent only after constructAttributesSoapObject has built it and
 * is written as nil before that.
 */
public class MachineDTO implements KvmSerializable {
	/**
	 * This holds 36 names whose order must match getProperty. Only the last name is overridden by
	 * getPropertyInfo.
	 */
	private static final String[] PROPERTY_NAMES = { "machineId", "machineName", "machineAddress", "gameId",
			"masterId", "notes", "lastUpdatedDate", "lastUpdatedUser", "ticketAllowed", "activeFlag", "timerMachine",
			"timerInterval", "groupTimer", "numberOfCoins", "ticketMode", "customDataSetId", "themeId", "themeNumber",
			"showAd", "guid", "siteId", "ipAddress", "tcpPort", "macAddress", "description", "serialNumber",
			"machineTag", "softwareVersion", "synchStatus", "purchasePrice", "readerType", "payoutCost",
			"inventoryLocationId", "referenceMachineId", "externalMachineReference", "machineAttributes" };

	private int machineId;
	private String machineName;
	private String machineAddress;
	private int gameId;
	private int masterId;
	private String notes;
	private String lastUpdatedDate;
	private String lastUpdatedUser;
	private String ticketAllowed;
	private String activeFlag;
	private String timerMachine;
	private int timerInterval;
	private String groupTimer;
	private int numberOfCoins;
	private String ticketMode;
	private int customDataSetId;
	private int themeId;
	private int themeNumber;
	private String showAd;
	private String guid;
	private int siteId;
	private String ipAddress;
	private int tcpPort;
	private String macAddress;
	private String description;
	private String serialNumber;
	private String machineTag;
	private String softwareVersion;
	private boolean synchStatus;
	private int purchasePrice;
	private int readerType;
	private String payoutCost;
	private int inventoryLocationId;
	private int referenceMachineId;
	private String externalMachineReference;
	/**
	 * The attribute helpers read this list. What gets sent is the SOAP copy built from it.
	 */
	private ArrayList<MachineAttributeDTO> machineAttributes;

	// Set by constructAttributesSoapObject: the attribute list as it is sent, and its element name.
	private SoapObject attributesSoapObject;
	/**
	 * This default name is used until constructAttributesSoapObject sets another one.
	 */
	private String attributesPropertyName = "machineAttributes";

	/**
	 * Only for the SOAP type mapping.
	 */
	public MachineDTO() {

	}

	/**
	 * The arguments are stored as given, and the attribute list is kept by reference, not copied.
	 */
	public MachineDTO(int machineId, String machineName, String machineAddress, int gameId, int masterId,
			String notes, String lastUpdatedDate, String lastUpdatedUser, String ticketAllowed, String activeFlag,
			String timerMachine, int timerInterval, String groupTimer, int numberOfCoins, String ticketMode,
			int customDataSetId, int themeId, int themeNumber, String showAd, String guid, int siteId,
			String ipAddress, int tcpPort, String macAddress, String description, String serialNumber,
			String machineTag, String softwareVersion, boolean synchStatus, int purchasePrice, int readerType,
			String payoutCost, int inventoryLocationId, int referenceMachineId, String externalMachineReference,
			ArrayList<MachineAttributeDTO> machineAttributes) {
		this.machineId = machineId;
		this.machineName = machineName;
		this.machineAddress = machineAddress;
		this.gameId = gameId;
		this.masterId = masterId;
		this.notes = notes;
		this.lastUpdatedDate = lastUpdatedDate;
		this.lastUpdatedUser = lastUpdatedUser;
		this.ticketAllowed = ticketAllowed;
		this.activeFlag = activeFlag;
		this.timerMachine = timerMachine;
		this.timerInterval = timerInterval;
		this.groupTimer = groupTimer;
		this.numberOfCoins = numberOfCoins;
		this.ticketMode = ticketMode;
		this.customDataSetId = customDataSetId;
		this.themeId = themeId;
		this.themeNumber = themeNumber;
		this.showAd = showAd;
		this.guid = guid;
		this.siteId = siteId;
		this.ipAddress = ipAddress;
		this.tcpPort = tcpPort;
		this.macAddress = macAddress;
		this.description = description;
		this.serialNumber = serialNumber;
		this.machineTag = machineTag;
		this.softwareVersion = softwareVersion;
		this.synchStatus = synchStatus;
		this.purchasePrice = purchasePrice;
		this.readerType = readerType;
		this.payoutCost = payoutCost;
		this.inventoryLocationId = inventoryLocationId;
		this.referenceMachineId = referenceMachineId;
		this.externalMachineReference = externalMachineReference;
		this.machineAttributes = machineAttributes;
	}

	/**
	 * Builds the attribute list as it is sent with this machine: an element propertyName holding
	 * one typeName element per attribute, typed GameMachineAttributes. Call it again after the
	 * attributes change; a later call replaces the earlier list.
	 */
	public void constructAttributesSoapObject(String namespace, String propertyName, String typeName) {
		// A new object is built on each call, so items from an earlier call are not carried over.
		attributesSoapObject = new SoapObject(namespace, propertyName);
		// machineAttributes must not be null here, or this throws NullPointerException.
		for (int i = 0; i < machineAttributes.size(); i++)
			attributesSoapObject.addProperty(typeName, machineAttributes.get(i));
		// This name is used by getPropertyInfo for the last property.
		attributesPropertyName = propertyName;
	}

	/**
	 * The pulse count from the NUMBER_OF_COINS attribute, -1 when there is none. The
	 * numberOfCoins field is separate; see getNumberOfCoins.
	 */
	public int getCoins() {
		// For example, NUMBER_OF_COINS "4" gives 4, while a missing attribute or "x" gives -1.
		return MachineAttributeDTO.parseCoins(machineAttributes);
	}

	public boolean isReverseDisplay() {
		// Only the exact text "1" counts. A missing attribute gives null, and the test is still
		// false without throwing.
		return "1".equals(MachineAttributeDTO.findAttributeValue(machineAttributes, "REVERSE_DISPLAY_DIRECTION"));
	}

	public boolean isOutOfService() {
		// This follows the same rule: only "1" marks the machine as out of service.
		return "1".equals(MachineAttributeDTO.findAttributeValue(machineAttributes, "OUT_OF_SERVICE"));
	}

	public int getMachineId() {
		return machineId;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getMachineAddress() {
		return machineAddress;
	}

	public int getGameId() {
		return gameId;
	}

	public int getMasterId() {
		return masterId;
	}

	public String getNotes() {
		return notes;
	}

	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public String getLastUpdatedUser() {
		return lastUpdatedUser;
	}

	public String getTicketAllowed() {
		return ticketAllowed;
	}

	public String getActiveFlag() {
		return activeFlag;
	}

	public String getTimerMachine() {
		return timerMachine;
	}

	public int getTimerInterval() {
		return timerInterval;
	}

	public String getGroupTimer() {
		return groupTimer;
	}

	public int getNumberOfCoins() {
		return numberOfCoins;
	}

	public String getTicketMode() {
		return ticketMode;
	}

	public int getCustomDataSetId() {
		return customDataSetId;
	}

	public int getThemeId() {
		return themeId;
	}

	public int getThemeNumber() {
		return themeNumber;
	}

	public String getShowAd() {
		return showAd;
	}

	public String getGuid() {
		return guid;
	}

	public int getSiteId() {
		return siteId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getDescription() {
		return description;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getMachineTag() {
		return machineTag;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public boolean isSynchStatus() {
		return synchStatus;
	}

	public int getPurchasePrice() {
		return purchasePrice;
	}

	public int getReaderType() {
		return readerType;
	}

	public String getPayoutCost() {
		return payoutCost;
	}

	public int getInventoryLocationId() {
		return inventoryLocationId;
	}

	public int getReferenceMachineId() {
		return referenceMachineId;
	}

	public String getExternalMachineReference() {
		return externalMachineReference;
	}

	public ArrayList<MachineAttributeDTO> getMachineAttributes() {
		return machineAttributes;
	}

	@Override
	public int getPropertyCount() {
		return PROPERTY_NAMES.length;
	}

	@Override
	public Object getProperty(int index) {
		// attributesSoapObject stays null until constructAttributesSoapObject runs. Primitives are
		// boxed, and a new array is built on each call.
		Object[] values = { machineId, machineName, machineAddress, gameId, masterId, notes, lastUpdatedDate,
				lastUpdatedUser, ticketAllowed, activeFlag, timerMachine, timerInterval, groupTimer, numberOfCoins,
				ticketMode, customDataSetId, themeId, themeNumber, showAd, guid, siteId, ipAddress, tcpPort,
				macAddress, description, serialNumber, machineTag, softwareVersion, synchStatus, purchasePrice,
				readerType, payoutCost, inventoryLocationId, referenceMachineId, externalMachineReference,
				attributesSoapObject };
		// Valid indexes run from 0 to 35; any other index throws ArrayIndexOutOfBoundsException.
		return values[index];
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Index 35 is the attribute list, the one entry whose name can change.
		if (index == PROPERTY_NAMES.length - 1) {
			info.name = attributesPropertyName;
			// The type ties the list to the GameMachineAttributes mapping in the envelope.
			info.type = GameMachineAttributes.class;
		} else
			info.name = PROPERTY_NAMES[index];
	}

	/**
	 * The machine spinners show the machine name.
	 */
	@Override
	public String toString() {
		// A null machine name gives null.
		return machineName;
	}
}
