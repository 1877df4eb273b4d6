package com.talrero.parafaithhlibrary.accesspoint;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * Hubs from the GetAPList reply, whose result holds HubDTO elements.
 */
public class HubList {
	private ArrayList<HubDTO> hubsList = new ArrayList<HubDTO>();

	/**
	 * A field that is missing or an int that is not a number throws, and no list is built.
	 */
	public HubList(SoapObject hubsObject) {
		for (int i = 0; i < hubsObject.getPropertyCount(); i++) {
			SoapObject element = (SoapObject) hubsObject.getProperty(i);
			hubsList.add(new HubDTO(Integer.parseInt(element.getPropertyAsString("masterId")),
					element.getPrimitivePropertyAsString("masterName"),
					Integer.parseInt(element.getPropertyAsString("address")),
					Integer.parseInt(element.getPropertyAsString("frequency")),
					element.getPrimitivePropertyAsString("remarks"),
					element.getPrimitivePropertyAsString("activeFlag"),
					element.getPrimitivePropertyAsString("lastUpdatedDate"),
					element.getPrimitivePropertyAsString("lastUpdatedUser"),
					element.getPrimitivePropertyAsString("guid"),
					element.getPrimitivePropertyAsString("ipAddress"),
					Integer.parseInt(element.getPropertyAsString("siteId")),
					element.getPrimitivePropertyAsString("portNumber"),
					Integer.parseInt(element.getPropertyAsString("masterEntityId")),
					element.getPrimitivePropertyAsString("macAddress"),
					Boolean.parseBoolean(element.getPrimitivePropertyAsString("synchStatus")),
					Boolean.parseBoolean(element.getPrimitivePropertyAsString("restartAP"))));
		}
	}

	/**
	 * The stored list itself, so spinner positions are indexes into this list.
	 */
	public ArrayList<HubDTO> getHubs() {
		return hubsList;
	}

	public int size() {
		return hubsList.size();
	}

	public HubDTO get(int index) {
		return hubsList.get(index);
	}

	public void add(int index, HubDTO hub) {
		hubsList.add(index, hub);
	}

	/**
	 * Index of the hub with that master id, -1 when there is none.
	 */
	public int getIndexOf(int masterId) {
		for (int i = 0; i < hubsList.size(); i++) {
			if (hubsList.get(i).getMasterId() == masterId)
				return i;
		}
		return -1;
	}

	/**
	 * One name per hub in list order, with its machine count from
	 * MachineList.getHubMachinesCount(), e.g. "Hub A (3)"; a hub with no machine shows (0).
	 */
	public ArrayList<String> getHubNames(HashMap<Integer, Integer> hubMachinesCount) {
		ArrayList<String> hubNames = new ArrayList<String>();
		for (int i = 0; i < hubsList.size(); i++) {
			Integer count = hubMachinesCount.get(hubsList.get(i).getMasterId());
			hubNames.add(hubsList.get(i).getMasterName() + " (" + (count == null ? 0 : count) + ")");
		}
		return hubNames;
	}
}
