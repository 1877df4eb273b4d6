/*
 * Exercises the four screens under a manager's Activities tab: restart hub, add machine, edit
 * machine and mark machine status. Each action's outcome is checked in two places: the alert
 * dialog the screen shows, and the site server's stored data. That data is read either through
 * GetMachinesList or by evaluating XPath on the server's document. Every test opens its screen
 * with openScreen, which depends on activities being opened in the @Before step. dialogAfter waits
 * for a dialog that differs from the one showing before the action, so dialogs left over from
 * earlier steps are not mistaken for the new one.
 */
package com.talrero.techhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.game.machine.MachineAttributeDTO;
import com.talrero.parafaithhlibrary.game.machine.MachineDTO;
import com.talrero.parafaithhlibrary.game.machine.MachineList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;

/**
 * The four tabs of a manager's Activities tab: restart hub, add machine, edit machine and machine status.
 */
public class MachineActivitiesTest extends SiteServerTestCase {

	/**
	 * The Activities tab screen, opened anew before each test. It is the parent that openScreen
	 * passes to each of its tabs.
	 */
	private TechActivitiesActivity activities;

	@Before
	public void openActivitiesTab() throws Exception {
		// Robolectric's stand-in selection gives the listener no selected view; the reason code listener reads its parent
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Stores the manager's login id and a "Y" under setting 6 directly, so the Activities tab
		// is present without going through the login screen.
		prefs.saveSharedPrefProperty(0, "mgr1");
		prefs.saveSharedPrefProperty(6, "Y");
		TechFeaturesActivity features = Robolectric.buildActivity(TechFeaturesActivity.class).setup().get();
		// Index 1 is the features' second tab, which runs TechActivitiesActivity for a manager.
		activities = openTab(features, (TabHost) features.findViewById(R.id.appFeaturesTabHost), 1,
				TechActivitiesActivity.class);
	}

	@After
	public void restoreSpinnerSelection() {
		// Clears the system property after each test so that it does not carry over into test
		// classes that rely on Robolectric's default spinner selection.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void restartHubMarksTheChosenHub() throws Exception {
		// Tab index 3 of the Activities tab host is the restart hub screen.
		RestartHubActivity screen = openScreen(3, RestartHubActivity.class);
		Spinner hubs = screen.findViewById(R.id.accessPointSpinner);
		// The spinner gets its adapter only after the hub list arrives from the server.
		waitFor("the hubs", () -> hubs.getAdapter() != null);
		assertEquals(Arrays.asList("Hub North", "Hub South", "Hub Arcade"), items(hubs));

		// Index 1 selects Hub South, the second name in the list.
		hubs.setSelection(1);
		assertEquals("Restart AP - Successful: Hub South has been marked for Restart",
				dialogAfter(() -> screen.findViewById(R.id.restartAP).performClick()));
		// The server stores the mark on the hub with masterId 2; the XPath returns the flag's
		// text.
		assertEquals("true", stored("/siteData/hubs/HubDTO[masterId=2]/restartAP"));
		// count() comes back as the string "1", which shows that no other hub was marked.
		assertEquals("1", stored("count(/siteData/hubs/HubDTO[restartAP='true'])"));
	}

	@Test
	public void addMachineFillsFromTheGameAndStoresIt() throws Exception {
		AddMachineActivity screen = openScreen(0, AddMachineActivity.class);
		Spinner games = screen.findViewById(R.id.gameNameSpinnerInAddMachines);
		Spinner hubs = screen.findViewById(R.id.apSpinnerInAddMachines);
		EditText name = screen.findViewById(R.id.machineNameEntryField);
		EditText pulses = screen.findViewById(R.id.pulseCountEntryField);
		// The hub spinner's adapter is used as the sign that the form has loaded before a game is
		// picked.
		waitFor("the add form", () -> hubs.getAdapter() != null);

		games.setSelection(1);
		// Picking the game at index 1 fills the name, pulse count and reverse display from that
		// game, once its details arrive.
		waitFor("Road Racer's values", () -> name.getText().toString().equals("Road Racer"));
		assertEquals("1", pulses.getText().toString());
		assertTrue(((CheckBox) screen.findViewById(R.id.isReverseDisplayCheckBox)).isChecked());

		name.setText("");
		// An empty name is rejected with a dialog before anything is stored.
		assertEquals("Add New Machine - Failed: Please enter valid Machine Name",
				dialogAfter(() -> screen.findViewById(R.id.addNewMachine).performClick()));

		name.setText("Road Racer 4");
		pulses.setText("3");
		hubs.setSelection(2);
		assertEquals("Add Machine - Success: Machine added successfully",
				dialogAfter(() -> screen.findViewById(R.id.addNewMachine).performClick()));
		assertTrue(items(screen.findViewById(R.id.rmSpinnerInAddMachines)).contains("Road Racer 4"));
		List<MachineDTO> machines = storedMachines();
		// The server held 8 machines before, so the new one is the ninth, at index 8.
		assertEquals(9, machines.size());
		MachineDTO added = machines.get(8);
		assertEquals("Road Racer 4", added.getMachineName());
		assertEquals(2, added.getGameId());
		// The hub chosen at index 2 is stored as masterId 3.
		assertEquals(3, added.getMasterId());
		MachineAttributeDTO coins = attribute(added, "NUMBER_OF_COINS");
		assertEquals("3 MACHINE", coins.getAttributeValue() + " " + coins.getContextOfAttribute());
		// The changed pulse count is stored as a machine-level attribute with value 3 and its own
		// id, not as the game's attribute 104.
		assertNotEquals(104, coins.getAttributeId());
		// The unchanged reverse display stays the game's attribute
		assertEquals(105, attribute(added, "REVERSE_DISPLAY_DIRECTION").getAttributeId());
	}

	@Test
	public void editMachineShowsItsValuesAndStoresTheChange() throws Exception {
		// Tab index 1 is the edit machine screen.
		EditMachineActivity screen = openScreen(1, EditMachineActivity.class);
		Spinner machines = screen.findViewById(R.id.machineSpinnerInEditMachines);
		EditText name = screen.findViewById(R.id.machineNameEntryFieldInEditMachine);
		CheckBox reverse = screen.findViewById(R.id.isReverseDisplayCheckBoxInEditMachine);
		waitFor("the machines", () -> machines.getAdapter() != null);

		// Index 3 selects Road Racer 2; the fields fill once its details arrive.
		machines.setSelection(3);
		waitFor("Road Racer 2's values", () -> name.getText().toString().equals("Road Racer 2"));
		assertEquals("00:1A:2B:10:00:04", text(screen, R.id.macAddressEntryFieldInEditMachine));
		assertEquals("2", text(screen, R.id.pulseCountEntryFieldInEditMachine));
		assertTrue(reverse.isChecked());
		assertEquals("2 - Racing", selected(screen, R.id.themeNumberSelectionInEditMachine));
		assertEquals("Hub South (3)", selected(screen, R.id.apSpinnerInEditMachinesInEditMachine));
		assertEquals("Road Racer 1", selected(screen, R.id.rmSpinnerInEditMachines));
		assertEquals("Under Repair", selected(screen, R.id.machineStatusSpinnerInEditMachine));

		name.setText("Road Racer 2B");
		reverse.setChecked(false);
		assertEquals("Update Machine - Success: Machine updated successfully",
				dialogAfter(() -> screen.findViewById(R.id.updateMachineDetails).performClick()));
		// Index 3 in the server's list is the same machine that was edited.
		MachineDTO stored = storedMachines().get(3);
		assertEquals("Road Racer 2B", stored.getMachineName());
		// The four stored values are joined into one string, so a failure shows all of them
		// together.
		assertEquals("R 2 3 2", stored.getActiveFlag() + " " + stored.getMasterId() + " "
				+ stored.getReferenceMachineId() + " " + stored.getThemeId());
		MachineAttributeDTO reversed = attribute(stored, "REVERSE_DISPLAY_DIRECTION");
		// Clearing the box stores a machine-level value 0 that replaces the game's attribute 105.
		assertEquals("0 MACHINE", reversed.getAttributeValue() + " " + reversed.getContextOfAttribute());
		assertNotEquals(105, reversed.getAttributeId());
		// The untouched coin count keeps the machine's existing attribute id 202.
		assertEquals(202, attribute(stored, "NUMBER_OF_COINS").getAttributeId());
	}

	@Test
	public void markMachineStatusSearchesAndStoresOutOfService() throws Exception {
		// Tab index 2 is the mark machine status screen.
		MarkMachineStatusActivity screen = openScreen(2, MarkMachineStatusActivity.class);
		Spinner hubs = screen.findViewById(R.id.hubsSpinner);
		TableLayout grid = screen.findViewById(R.id.machineDetailsTableLayout);
		waitFor("the hubs", () -> hubs.getAdapter() != null);

		// The first row is the header. Hub index 2 with no name and no status filter lists that
		// hub's three machines.
		assertEquals(Arrays.asList("Machine Name", "Road Racer 1", "Road Racer 2", "Air Hockey 3"),
				search(screen, 2, "", false));
		// Hub index 0 with "hockey" matches the names "Air Hockey 1" to "Air Hockey 3", so the
		// name filter ignores letter case.
		assertEquals(Arrays.asList("Machine Name", "Air Hockey 1", "Air Hockey 2", "Air Hockey 3"),
				search(screen, 0, "hockey", false));
		// Only machines that are out of service are listed, across the hubs, when the hub index is
		// 0.
		assertEquals(Arrays.asList("Machine Name", "Air Hockey 2", "Road Racer 2", "Coin Pusher 2"),
				search(screen, 0, "", true));

		search(screen, 1, "", false);
		// Row 1 is the first machine under the header; column 1 is its out-of-service box.
		TableRow row = (TableRow) grid.getChildAt(1);
		assertFalse(((CheckBox) row.getChildAt(1)).isChecked());
		((CheckBox) row.getChildAt(1)).setChecked(true);
		// Ticking the box without a reason code is refused and names the machine.
		assertEquals("Invalid Reason Code: Please select Reason Code for Air Hockey 1",
				dialogAfter(() -> screen.findViewById(R.id.updateMachinesStatus).performClick()));

		((Spinner) row.getChildAt(2)).setSelection(1);
		((EditText) row.getChildAt(3)).setText("Slot jammed");
		// With a reason code and remarks in columns 2 and 3, the screen asks for confirmation
		// before sending anything.
		assertEquals("Out Of Service: Do you want to Complete this Action?",
				dialogAfter(() -> screen.findViewById(R.id.updateMachinesStatus).performClick()));
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The search button is enabled again only after the update and the reload finish.
		waitFor("the reload", () -> screen.findViewById(R.id.searchButtonInMarkMachine).isEnabled());
		assertEquals("Machine Status Update - Successful: Machines Updated Successfully: 1", latestDialogText());
		// After the update the grid is left empty until the next search.
		assertEquals(0, grid.getChildCount());
		search(screen, 1, "", false);
		assertTrue(((CheckBox) ((TableRow) grid.getChildAt(1)).getChildAt(1)).isChecked());
		MachineAttributeDTO status = attribute(storedMachines().get(0), "OUT_OF_SERVICE");
		assertEquals("1 MACHINE", status.getAttributeValue() + " " + status.getContextOfAttribute());
		// The server's log entry for machine 1 keeps the reason code's text and the remarks;
		// concat joins them with " / ".
		assertEquals("Coin jam / Slot jammed", stored("concat(/siteData/oosLog/oosEntry[@machineId=1]/@reason, ' / ', "
				+ "/siteData/oosLog/oosEntry[@machineId=1]/@remarks)"));
	}

	@Test
	public void markMachineStatusSearchesByNameWhenTheSiteHasNoHubs() throws Exception {
		// Locks the server while the data is changed, as stored() does when it reads, because the
		// server's thread reads the same document.
		synchronized (server) {
			Node hubs = server.getData().getElementsByTagName("hubs").item(0);
			while (hubs.getFirstChild() != null)
				hubs.removeChild(hubs.getFirstChild());
		}
		MarkMachineStatusActivity screen = openScreen(2, MarkMachineStatusActivity.class);
		Spinner hubs = screen.findViewById(R.id.hubsSpinner);
		waitFor("the hubs", () -> hubs.getAdapter() != null);
		// With no hubs, index 0 still searches all machines by name, again ignoring letter case.
		assertEquals(Arrays.asList("Machine Name", "Road Racer 1", "Road Racer 2", "Road Racer 3"),
				search(screen, 0, "racer", false));
	}

	private <T extends Activity> T openScreen(int index, Class<T> screenClass) {
		// Runs the tab at that index with activities as its parent, as the Activities tab group
		// does.
		return openTab(activities, (TabHost) activities.findViewById(R.id.appActivitiesTabHost), index, screenClass);
	}

	/** Runs the action and waits for the dialog it leads to; returns "title: message". */
	private static String dialogAfter(Runnable action) throws InterruptedException {
		// The previous dialog is compared by identity. An action that shows no new dialog makes
		// waitFor fail after 15 seconds.
		AlertDialog before = latestDialog();
		action.run();
		waitFor("a dialog", () -> latestDialog() != before);
		return latestDialogText();
	}

	private static String latestDialogText() {
		// Gives the title and the message joined by ": ", the form the tests compare against.
		return shadowOf(latestDialog()).getTitle() + ": " + latestDialogMessage();
	}

	/** Searches with those criteria and returns the grid's first column, header first. */
	private static List<String> search(MarkMachineStatusActivity screen, int hub, String name, boolean onlyOutOfService) {
		((Spinner) screen.findViewById(R.id.hubsSpinner)).setSelection(hub);
		((EditText) screen.findViewById(R.id.labelMachinesEntryFieldInMarkMachine)).setText(name);
		((CheckBox) screen.findViewById(R.id.fetchOnlyOOSMachines)).setChecked(onlyOutOfService);
		// The grid is read straight after the click, so the search has to fill it on the main
		// thread.
		screen.findViewById(R.id.searchButtonInMarkMachine).performClick();
		TableLayout grid = screen.findViewById(R.id.machineDetailsTableLayout);
		List<String> names = new ArrayList<String>();
		// Reads column 0 of every row, the header row included.
		for (int i = 0; i < grid.getChildCount(); i++)
			names.add(((TextView) ((TableRow) grid.getChildAt(i)).getChildAt(0)).getText().toString());
		return names;
	}

	private static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			items.add(spinner.getAdapter().getItem(i).toString());
		return items;
	}

	private static String selected(Activity screen, int spinnerId) {
		return ((Spinner) screen.findViewById(spinnerId)).getSelectedItem().toString();
	}

	private static String text(Activity screen, int fieldId) {
		return ((EditText) screen.findViewById(fieldId)).getText().toString();
	}

	private static MachineAttributeDTO attribute(MachineDTO machine, String name) {
		for (MachineAttributeDTO attribute : machine.getMachineAttributes())
			if (attribute.getAttributeName().equals(name))
				return attribute;
		// Returns null when the machine has no attribute of that name.
		return null;
	}

	/** The machines as the server now lists them. */
	private static List<MachineDTO> storedMachines() throws Exception {
		// GetMachinesList takes no parameters; MachineList parses the reply into the machines in
		// the server's order.
		return new MachineList(ServerCallHandler.performServerWSCall(new Server(RuntimeEnvironment.getApplication()),
				"GetMachinesList", "http://tempuri.org/GetMachinesList", null)).getMachinesList();
	}

	/** An XPath expression evaluated on the server's state. */
	private String stored(String expression) throws Exception {
		synchronized (server) {
			// evaluate returns the result as a string: a node's text, or the number produced by
			// count().
			return XPathFactory.newInstance().newXPath().evaluate(expression, server.getData());
		}
	}
}
