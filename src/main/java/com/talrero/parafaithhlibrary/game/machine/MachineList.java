package com.talrero.parafaithhlibrary.game.machine;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * Machines from a reply whose result holds MachineDTO elements (GetMachinesList and the dashboard
 * metrics calls).
 */
public class MachineList {
	private ArrayList<MachineDTO> machinesList = new ArrayList<MachineDTO>();
	// The list getReferenceMachinesList last gave; getIndexOfReferenceMachine indexes into it.
	private ArrayList<MachineDTO> referenceMachinesList;

	/**
	 * A field that is missing or an int that is not a number throws, and no list is built.
	 */
	public MachineList(SoapObject machinesObject) {
		for (int i = 0; i < machinesObject.getPropertyCount(); i++)
			machinesList.add(convertToMachine((SoapObject) machinesObject.getProperty(i)));
	}

	private static MachineDTO convertToMachine(SoapObject element) {
		return new MachineDTO(Integer.parseInt(element.getPropertyAsString("machineId")),
				element.getPrimitivePropertyAsString("machineName"),
				element.getPrimitivePropertyAsString("machineAddress"),
				Integer.parseInt(element.getPropertyAsString("gameId")),
				Integer.parseInt(element.getPropertyAsString("masterId")),
				element.getPrimitivePropertyAsString("notes"),
				element.getPrimitivePropertyAsString("lastUpdatedDate"),
				element.getPrimitivePropertyAsString("lastUpdatedUser"),
				element.getPrimitivePropertyAsString("ticketAllowed"),
				element.getPrimitivePropertyAsString("activeFlag"),
				element.getPrimitivePropertyAsString("timerMachine"),
				Integer.parseInt(element.getPropertyAsString("timerInterval")),
				element.getPrimitivePropertyAsString("groupTimer"),
				Integer.parseInt(element.getPropertyAsString("numberOfCoins")),
				element.getPrimitivePropertyAsString("ticketMode"),
				Integer.parseInt(element.getPropertyAsString("customDataSetId")),
				Integer.parseInt(element.getPropertyAsString("themeId")),
				Integer.parseInt(element.getPropertyAsString("themeNumber")),
				element.getPrimitivePropertyAsString("showAd"),
				element.getPrimitivePropertyAsString("guid"),
				Integer.parseInt(element.getPropertyAsString("siteId")),
				element.getPrimitivePropertyAsString("ipAddress"),
				Integer.parseInt(element.getPropertyAsString("tcpPort")),
				element.getPrimitivePropertyAsString("macAddress"),
				element.getPrimitivePropertyAsString("description"),
				element.getPrimitivePropertyAsString("serialNumber"),
				element.getPrimitivePropertyAsString("machineTag"),
				element.getPrimitivePropertyAsString("softwareVersion"),
				Boolean.parseBoolean(element.getPrimitivePropertyAsString("synchStatus")),
				Integer.parseInt(element.getPropertyAsString("purchasePrice")),
				Integer.parseInt(element.getPropertyAsString("readerType")),
				element.getPrimitivePropertyAsString("payoutCost"),
				Integer.parseInt(element.getPropertyAsString("inventoryLocationId")),
				Integer.parseInt(element.getPropertyAsString("referenceMachineId")),
				element.getPrimitivePropertyAsString("externalMachineReference"),
				MachineAttributeDTO.readAttributes((SoapObject) element.getProperty("machineAttributes")));
	}

	public int size() {
		return machinesList.size();
	}

	/**
	 * The stored list itself, so spinner positions are indexes into this list.
	 */
	public ArrayList<MachineDTO> getMachinesList() {
		return machinesList;
	}

	/**
	 * Number of machines per hub: master id -> count. A hub with no machine has no entry.
	 */
	public HashMap<Integer, Integer> getHubMachinesCount() {
		HashMap<Integer, Integer> hubMachinesCount = new HashMap<Integer, Integer>();
		for (int i = 0; i < machinesList.size(); i++) {
			int masterId = machinesList.get(i).getMasterId();
			Integer count = hubMachinesCount.get(masterId);
			hubMachinesCount.put(masterId, count == null ? 1 : count + 1);
		}
		return hubMachinesCount;
	}

	/**
	 * A new list: a "--None--" entry with machine id -1 first (no reference machine), then every
	 * machine except the one with machineId (-1 leaves none out), in list order.
	 * getIndexOfReferenceMachine then indexes into this list.
	 */
	public ArrayList<MachineDTO> getReferenceMachinesList(int machineId) {
		referenceMachinesList = new ArrayList<MachineDTO>();
		referenceMachinesList.add(new MachineDTO(-1, "--None--", "", -1, -1, "", "", "", "N", "N", "N", -1, "N", -1,
				"", -1, -1, -1, "", "", -1, "", -1, "", "", "", "", "", false, -1, -1, "", -1, -1, "",
				new ArrayList<MachineAttributeDTO>()));
		for (int i = 0; i < machinesList.size(); i++) {
			if (machineId == -1 || machinesList.get(i).getMachineId() != machineId)
				referenceMachinesList.add(machinesList.get(i));
		}
		return referenceMachinesList;
	}

	/**
	 * Index of that machine in the list getReferenceMachinesList last gave; -1 when it is not
	 * there or no such list was made yet.
	 */
	public int getIndexOfReferenceMachine(int referenceMachineId) {
		if (referenceMachinesList != null) {
			for (int i = 0; i < referenceMachinesList.size(); i++) {
				if (referenceMachinesList.get(i).getMachineId() == referenceMachineId)
					return i;
			}
		}
		return -1;
	}

	public void updateMachine(int index, MachineDTO machine) {
		machinesList.set(index, machine);
	}

	public void addMachine(MachineDTO machine) {
		machinesList.add(machine);
	}

	/**
	 * The machines of hub masterId whose name contains name, ignoring case, in list order. A
	 * masterId of -1 or an empty name leaves that filter off; onlyOutOfService keeps only
	 * machines whose OUT_OF_SERVICE attribute is "1".
	 */
	public ArrayList<MachineDTO> getMachines(int masterId, String name, boolean onlyOutOfService) {
		ArrayList<MachineDTO> matchedMachines = new ArrayList<MachineDTO>();
		String lowerCaseName = name.toLowerCase();
		for (int i = 0; i < machinesList.size(); i++) {
			MachineDTO machine = machinesList.get(i);
			if ((masterId == -1 || machine.getMasterId() == masterId)
					&& machine.getMachineName().toLowerCase().contains(lowerCaseName)
					&& (!onlyOutOfService || machine.isOutOfService()))
				matchedMachines.add(machine);
		}
		return matchedMachines;
	}
}
