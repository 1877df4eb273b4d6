/*
 * Builds a HubList and a MachineList from the local site server's GetAPList and GetMachinesList
 * replies. It checks that each hub name gets the count from the given map in parentheses, with 0
 * for a hub the map lacks. It also checks that getIndexOf gives a hub's position in the list, or
 * -1 for an unknown id.
 */
package com.talrero.parafaithhlibrary.accesspoint;

import static org.junit.Assert.assertEquals;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.game.machine.MachineList;
import com.talrero.techhandheldapp.SiteServerTestCase;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class HubListTest extends SiteServerTestCase {

	@Test
	public void hubNamesCarryMachineCountsAndIndexesFindHubs() throws Exception {
		Server site = new Server("127.0.0.1:" + server.getPort());
		HubList hubs = new HubList(ServerCallHandler.performServerWSCall(site, "GetAPList",
				"http://tempuri.org/GetAPList", null));
		MachineList machines = new MachineList(ServerCallHandler.performServerWSCall(site, "GetMachinesList",
				"http://tempuri.org/GetMachinesList", null));
		assertEquals(Arrays.asList("Hub North (2)", "Hub South (3)", "Hub Arcade (3)"),
				hubs.getHubNames(machines.getHubMachinesCount()));
		HashMap<Integer, Integer> onlySouth = new HashMap<Integer, Integer>();
		// Only hub id 2 has a count, so North and Arcade both show 0.
		onlySouth.put(2, 3);
		assertEquals(Arrays.asList("Hub North (0)", "Hub South (3)", "Hub Arcade (0)"), hubs.getHubNames(onlySouth));
		// Hub id 2 (South) is at position 1, and id 9 is in no reply, so it gives -1.
		assertEquals(1, hubs.getIndexOf(2));
		assertEquals(-1, hubs.getIndexOf(9));
	}
}
