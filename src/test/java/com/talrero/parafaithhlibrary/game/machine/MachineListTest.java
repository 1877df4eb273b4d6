/*
 * Loads the site server's machine list before each test. It then checks MachineList's filter by
 * hub, name and out-of-service state, the reference-machine list with its placeholder, and the
 * count of machines in each hub.
 */
package com.talrero.parafaithhlibrary.game.machine;

import static org.junit.Assert.assertEquals;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.techhandheldapp.SiteServerTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MachineListTest extends SiteServerTestCase {

	private MachineList machines;

	@Before
	public void fetchMachines() throws Exception {
		machines = new MachineList(ServerCallHandler.performServerWSCall(new Server("127.0.0.1:" + server.getPort()),
				"GetMachinesList", "http://tempuri.org/GetMachinesList", null));
	}

	private static List<Integer> ids(List<MachineDTO> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (MachineDTO machine : list)
			ids.add(machine.getMachineId());
		return ids;
	}

	@Test
	public void getMachinesFiltersByHubNameAndOutOfService() {
		// Hub -1 means any hub and an empty name means no name filter. The name match ignores
		// case, as "air HOCKEY" shows. The filters combine: hub 2 with "road" and out of service
		// leaves only machine 4.
		assertEquals(Arrays.asList(3, 4, 8), ids(machines.getMachines(2, "", false)));
		assertEquals(Arrays.asList(1, 2, 8), ids(machines.getMachines(-1, "air HOCKEY", false)));
		assertEquals(Arrays.asList(2, 4, 6), ids(machines.getMachines(-1, "", true)));
		assertEquals(Arrays.asList(4), ids(machines.getMachines(2, "road", true)));
		assertEquals(Arrays.asList(), ids(machines.getMachines(1, "pusher", false)));
	}

	@Test
	public void referenceListLeadsWithNoneAndLeavesTheMachineOut() {
		// The list for machine 3 starts with a placeholder of id -1 and leaves machine 3 out. So
		// machine 4 is at index 3 (after -1, 1 and 2), the placeholder is at 0, and machine 3
		// gives -1.
		ArrayList<MachineDTO> references = machines.getReferenceMachinesList(3);
		assertEquals(Arrays.asList(-1, 1, 2, 4, 5, 6, 7, 8), ids(references));
		assertEquals("--None--", references.get(0).getMachineName());
		assertEquals(0, machines.getIndexOfReferenceMachine(-1));
		assertEquals(3, machines.getIndexOfReferenceMachine(4));
		assertEquals(-1, machines.getIndexOfReferenceMachine(3));
	}

	@Test
	public void hubMachinesCountCountsEachHubsMachines() {
		// Hubs 1, 2 and 3 hold 2, 3 and 3 machines; HubListTest shows the same counts in the hub
		// names.
		HashMap<Integer, Integer> expected = new HashMap<Integer, Integer>();
		expected.put(1, 2);
		expected.put(2, 3);
		expected.put(3, 3);
		assertEquals(expected, machines.getHubMachinesCount());
	}
}
