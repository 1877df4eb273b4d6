package com.talrero.parafaithhlibrary.game.machine;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * One attribute of a game or machine, e.g. NUMBER_OF_COINS, REVERSE_DISPLAY_DIRECTION or
 * OUT_OF_SERVICE. Written as a SOAP parameter with one child element per field.
 */
public class MachineAttributeDTO implements KvmSerializable {
	private static final String[] PROPERTY_NAMES = { "attributeId", "attributeName", "attributeValue", "isChanged",
			"isFlag", "isSoftwareAttribute", "contextOfAttribute", "guid" };

	private int attributeId;
	private String attributeName;
	private String attributeValue;
	private boolean isChanged;
	private String isFlag;
	private String isSoftwareAttribute;
	private String contextOfAttribute;
	private String guid;

	/**
	 * Only for the SOAP type mapping.
	 */
	public MachineAttributeDTO() {

	}

	public MachineAttributeDTO(int attributeId, String attributeName, String attributeValue, boolean isChanged,
			String isFlag, String isSoftwareAttribute, String contextOfAttribute, String guid) {
		this.attributeId = attributeId;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
		this.isChanged = isChanged;
		this.isFlag = isFlag;
		this.isSoftwareAttribute = isSoftwareAttribute;
		this.contextOfAttribute = contextOfAttribute;
		this.guid = guid;
	}

	/**
	 * Reads the MachineAttributeDTO items of a reply's attribute list element (a game's
	 * gameAttributes or a machine's machineAttributes). An empty text element reads as "".
	 */
	public static ArrayList<MachineAttributeDTO> readAttributes(SoapObject attributesObject) {
		ArrayList<MachineAttributeDTO> attributes = new ArrayList<MachineAttributeDTO>();
		for (int i = 0; i < attributesObject.getPropertyCount(); i++) {
			SoapObject element = (SoapObject) attributesObject.getProperty(i);
			attributes.add(new MachineAttributeDTO(Integer.parseInt(element.getPropertyAsString("attributeId")),
					element.getPrimitivePropertyAsString("attributeName"),
					element.getPrimitivePropertyAsString("attributeValue"),
					Boolean.parseBoolean(element.getPrimitivePropertyAsString("isChanged")),
					element.getPrimitivePropertyAsString("isFlag"),
					element.getPrimitivePropertyAsString("isSoftwareAttribute"),
					element.getPrimitivePropertyAsString("contextOfAttribute"),
					element.getPrimitivePropertyAsString("guid")));
		}
		return attributes;
	}

	/**
	 * The value of the first attribute with that name, or null when there is none.
	 */
	public static String findAttributeValue(ArrayList<MachineAttributeDTO> attributes, String attributeName) {
		for (int i = 0; i < attributes.size(); i++) {
			if (attributes.get(i).getAttributeName().compareTo(attributeName) == 0)
				return attributes.get(i).getAttributeValue();
		}
		return null;
	}

	/**
	 * The NUMBER_OF_COINS value as a number; -1 when the attribute is missing, empty or not a
	 * whole number.
	 */
	public static int parseCoins(ArrayList<MachineAttributeDTO> attributes) {
		try {
			return Integer.parseInt(findAttributeValue(attributes, "NUMBER_OF_COINS"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public int getAttributeId() {
		return attributeId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public boolean isChanged() {
		return isChanged;
	}

	public String getIsFlag() {
		return isFlag;
	}

	public String getIsSoftwareAttribute() {
		return isSoftwareAttribute;
	}

	public String getContextOfAttribute() {
		return contextOfAttribute;
	}

	public String getGuid() {
		return guid;
	}

	@Override
	public int getPropertyCount() {
		return PROPERTY_NAMES.length;
	}

	@Override
	public Object getProperty(int index) {
		Object[] values = { attributeId, attributeName, attributeValue, isChanged, isFlag, isSoftwareAttribute,
				contextOfAttribute, guid };
		return values[index];
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = PROPERTY_NAMES[index];
	}
}
