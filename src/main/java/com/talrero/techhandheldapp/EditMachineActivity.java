/*
 * Lets a technician pick a machine, edit its details and save them to the server. On create, four
 * background tasks run in a fixed chain, each started from the previous one's result handler:
 * machine-status lookups, then themes, then hubs, then machines. The last handler fills the
 * spinners and wires the machine selection listener. Each task stores its result in a shared
 * activity field on a worker thread and reports a status string, where "OK" means success, to a
 * handler on the UI thread. Saving rebuilds the selected machine from the form fields, updates the
 * local list, and sends it to the server in another task.
 */
package com.talrero.techhandheldapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrero.parafaithhlibrary.accesspoint.HubList;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.game.machine.GameMachineAttributes;
import com.talrero.parafaithhlibrary.game.machine.MachineAttributeDTO;
import com.talrero.parafaithhlibrary.game.machine.MachineDTO;
import com.talrero.parafaithhlibrary.game.machine.MachineList;
import com.talrero.parafaithhlibrary.game.theme.ThemeDTO;
import com.talrero.parafaithhlibrary.game.theme.ThemeList;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class EditMachineActivity extends FoundationActivity {

	/**
	 * Each list below is assigned by its fetch task on a worker thread and read only in later
	 * UI-thread handlers, so it is null until its task has finished.
	 */
	HubList hubsList;
	MachineList machinesList;
	ArrayAdapter<MachineDTO> machineAdaptor;
	ThemeList themesList;
	DeviceEnvironment deviceEnvironment;
	PreferencesHandler preferencesHandler;
    /**
     * Holds only the GAME_MACHINE_STATUS entries. The order of this list fixes the positions in
     * the status spinner, and the three status helpers below depend on that.
     */
    ArrayList<LookupValuesDTO> machineStatusLookUps;


	/**
	 * Holds the task to cancel in onDestroy. Only the hubs, machines and update tasks are stored
	 * here; the lookup and themes tasks are not.
	 */
	AsyncTask currentAsyncTask = null;

	/**
	 * Set in onDestroy. The chain handlers check it before starting the next task, and showAlert
	 * checks it before showing a dialog.
	 */
	boolean isActivityDestroyed = false;

	@Override
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editmachinescreen);

		// Both helpers are built before the chain starts. If DeviceEnvironment throws, the lookup
		// fetch is never started, so no spinner is filled.
		try {
			this.preferencesHandler = new PreferencesHandler(this);
			this.deviceEnvironment = new DeviceEnvironment(this);
            FetchGameMachineLookUpsTask fetchGameMachineLookUpsTask = new FetchGameMachineLookUpsTask();
            fetchGameMachineLookUpsTask.execute();
		} catch (DeviceEnvironment.DeviceEnvironmentException e) {
			this.showAlert("Device Environment Setup - Failed", ""
					+ e.getMessage());
		}
	}

    /**
     * First link of the chain. It turns the raw lookup response into machineStatusLookUps and then
     * starts the themes fetch. Any failure stops the chain with an alert.
     */
    private void handleMachineStatusLookUpValues(String status, SoapObject serverResponse){
        try {
            if (status.compareTo("OK") != 0)
                throw new Exception(status);

            // The list is reset before the null check, so later helpers see an empty list rather
            // than null once this handler has run.
            machineStatusLookUps =  new ArrayList<LookupValuesDTO>();

            if (serverResponse == null)
                throw new Exception(
                        "Machine Status LookUp is empty. Please configure");

            int propertyCount = serverResponse.getPropertyCount();
            SoapObject responseElement;
            for (int i = 0; i < propertyCount; i++) {

                // The cast sits outside the inner try. An element that is not a SoapObject
                // therefore aborts the whole handler through the outer catch, instead of being
                // skipped.
                responseElement = (SoapObject) serverResponse.getProperty(i);
                try {
                    String lookUpName = responseElement
                            .getPrimitivePropertyAsString("LookupName");
                    // Only entries whose LookupName is GAME_MACHINE_STATUS are kept. Entries that
                    // fail to parse inside the inner try are dropped silently.
                    if(lookUpName.compareTo("GAME_MACHINE_STATUS")==0) {
                        // The literal description "anyType{}" is stored as an empty string. For
                        // example, an entry with LookupValue "Y" and that description becomes a
                        // DTO with description "".
                        machineStatusLookUps.add(new LookupValuesDTO(Integer.parseInt(responseElement.getProperty("LookupValueId").toString()),
                                Integer.parseInt(responseElement.getPrimitivePropertyAsString("LookupId")),
                                responseElement.getPrimitivePropertyAsString("LookupName"),
                                responseElement.getPrimitivePropertyAsString("LookupValue"),
                                responseElement
                                        .getPrimitivePropertyAsString("Description").compareTo(
                                                "anyType{}") == 0 ? "" : responseElement
                                        .getPrimitivePropertyAsString(
                                                "Description"),
                                Boolean.parseBoolean(responseElement
                                        .getPrimitivePropertyAsString("SynchStatus"))));
                    }


                } catch (Exception e) {
                }
            }

            // initiate async Task for fetching Themes List
            if (!isActivityDestroyed) {
                // The themes task is not stored in currentAsyncTask, so onDestroy cannot cancel
                // it.
                FetchThemesTask fetchThemesTask = new FetchThemesTask();
                fetchThemesTask.execute();
            }
        } catch (Exception e) {

            this.showAlert("Fetch Themes - Failed", "" + e.getMessage());
        }
    }

	/**
	 * Second link of the chain. It checks the themes result and starts the hubs fetch. An empty
	 * list counts as a failure.
	 */
	private void handleGetThemesListResponse(String status) {
		try {
			if (status.compareTo("OK") != 0)
				throw new Exception(status);

			if (this.themesList.size() == 0)
				throw new Exception("Themes list empty. Please configure");

			// Inserts a blank placeholder with id -1 at position 0. A machine whose theme id is -1
			// then shows the blank entry, and saving with it selected sends theme id -1 and theme
			// number -1.
			this.themesList.add(0, new ThemeDTO(-1, "", -1, -1, -1, "", false,
					-1, false));

			// initiate async Task for fetching Hubs List
			if (!isActivityDestroyed) {
				FetchHubsTask fetchHubsTask = new FetchHubsTask();
				currentAsyncTask = fetchHubsTask.execute();
			}

		} catch (Exception e) {

			this.showAlert("Fetch Themes - Failed", "" + e.getMessage());
		}

	}

	/**
	 * Last link of the chain. It builds every spinner from the loaded lists and installs the
	 * machine selection listener. The save handler calls it again after a successful update, so
	 * each call creates fresh adapters from the current in-memory lists.
	 */
	private void handleGetAllMachinesResponse(String status) {

		try {

			if (status.compareTo("OK") != 0)
				throw new Exception(status);

				if (this.machinesList.size() == 0)
					throw new Exception("Machine list empty. Please configure");

                // The status spinner shows descriptions in machineStatusLookUps order. Its
                // positions therefore match the indexes that getIndexOfMachineStatus returns.
                Spinner machineStatusSpinner = (Spinner) findViewById(R.id.machineStatusSpinnerInEditMachine);
                ArrayAdapter<String> machineStatusAdaptor = new ArrayAdapter<String>(
                        this, R.layout.simple_spinner, getMachineStatusList());

                machineStatusAdaptor
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                machineStatusSpinner.setAdapter(machineStatusAdaptor);

				Spinner themeSpinner = (Spinner) findViewById(R.id.themeNumberSelectionInEditMachine);
				ArrayAdapter<ThemeDTO> themeDataAdaptor = new ArrayAdapter<ThemeDTO>(
						this, R.layout.simple_spinner,
						this.themesList.getList());

				themeDataAdaptor
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				themeSpinner.setAdapter(themeDataAdaptor);

				// Hub labels come from hubsList together with the value
				// machinesList.getHubMachinesCount() returns. That is why this step waits until
				// both hubs and machines are loaded.
				ArrayList<String> hubNames = this.hubsList
						.getHubNames(this.machinesList.getHubMachinesCount());

				Spinner hubSpinner = (Spinner) findViewById(R.id.apSpinnerInEditMachinesInEditMachine);
				ArrayAdapter<String> hubDataAdaptor = new ArrayAdapter<String>(
						this, R.layout.simple_spinner, hubNames);

				hubDataAdaptor
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				hubSpinner.setAdapter(hubDataAdaptor);

				final Spinner machineSpinner = (Spinner) findViewById(R.id.machineSpinnerInEditMachines);

				// The adapter is kept in a field. Its backing list is the one that updateMachine
				// changes when saving.
				machineAdaptor = new ArrayAdapter<MachineDTO>(this,
						R.layout.simple_spinner,
						this.machinesList.getMachinesList());
				machineAdaptor
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				machineSpinner.setAdapter(machineAdaptor);

                // When a machine is selected, the listener fills the form fields from that machine
                // and selects its theme, hub, reference machine and status. Each of the four
                // lookups has its own try, so one failure shows an alert without stopping the
                // others.
                machineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        MachineDTO selectedMachine = (MachineDTO) parent.getItemAtPosition(position);
                        EditText machineNameEntryField = (EditText) findViewById(R.id.machineNameEntryFieldInEditMachine);
                        EditText macEntryField = (EditText) findViewById(R.id.macAddressEntryFieldInEditMachine);
                        Spinner themeNoSpinner = (Spinner) findViewById(R.id.themeNumberSelectionInEditMachine);
                        EditText pulseCountEntryField = (EditText) findViewById(R.id.pulseCountEntryFieldInEditMachine);
                        EditText serialNumberEntryField = (EditText) findViewById(R.id.serialNumberEntryFieldInEditMachine);
                        EditText machineTagEntryField = (EditText) findViewById(R.id.machineTagEntryFieldInEditMachine);

                        CheckBox reverseDisplayCheckbox = (CheckBox) findViewById(R.id.isReverseDisplayCheckBoxInEditMachine);

                        Spinner msSpinner = (Spinner) findViewById(R.id.machineStatusSpinnerInEditMachine);


                        Spinner apSpinner = (Spinner) findViewById(R.id.apSpinnerInEditMachinesInEditMachine);

                        Spinner rmSpinner = (Spinner) findViewById(R.id.rmSpinnerInEditMachines);
                        // The reference-machine choices depend on the selected machine's id, so
                        // this adapter is rebuilt on every selection.
                        ArrayAdapter<MachineDTO> referenceMachineAdaptor = new ArrayAdapter<MachineDTO>(
                                EditMachineActivity.this, R.layout.simple_spinner,
                                machinesList.getReferenceMachinesList(selectedMachine.getMachineId()));

                        referenceMachineAdaptor
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        rmSpinner.setAdapter(referenceMachineAdaptor);


                        /*

                            * populating all the additional information for the selected machine

                        */
                        machineNameEntryField.setText(selectedMachine
                                .getMachineName());

                        macEntryField.setText(selectedMachine.getMacAddress());

                        // A coin count of -1 is shown as an empty field. For example, a machine
                        // with coins -1 shows "", and one with coins 4 shows "4".
                        pulseCountEntryField
                                .setText(selectedMachine.getCoins() == -1 ? ""
                                        : String.valueOf(selectedMachine.getCoins()));
                        serialNumberEntryField.setText(selectedMachine.getSerialNumber());
                        machineTagEntryField.setText(selectedMachine.getMachineTag());
                        reverseDisplayCheckbox.setChecked(selectedMachine
                                .isReverseDisplay());


                        try {

                            if (themesList.size() == 0)
                                throw new Exception("Themes List empty");

                            // A theme id of -1 selects the blank placeholder at position 0. Any
                            // other id must be found in themesList, or an alert names the missing
                            // id.
                            if (selectedMachine.getThemeId() != -1) {

                                int themeSpinnerIndex = themesList.getIndexOf(selectedMachine
                                        .getThemeId());

                                if (themeSpinnerIndex == -1)
                                    throw new Exception(
                                            "Theme for the selected machine is not present in Themes list\nTheme Id:"
                                                    + selectedMachine.getThemeId());

                                themeNoSpinner.setSelection(themeSpinnerIndex);
                            } else
                                themeNoSpinner.setSelection(0);
                        } catch (Exception e) {

                            showAlert("Set Machine Theme - Failed", e.getMessage());
                        }

                /*
                 *
				 * populating all the additional information for the selected machine
				 *
				 */


                        try {

                            if (hubsList.size() == 0)
                                throw new Exception("Hub List empty");

                            // There is no fallback for hubs. A master id that is not in hubsList
                            // leaves the hub spinner where it was and shows an alert.
                            int apSpinnerIndex = hubsList.getIndexOf(selectedMachine
                                    .getMasterId());

                            if (apSpinnerIndex == -1)
                                throw new Exception(
                                        "Hub for the selected machine is not present in hubs list\nMaster Id:"
                                                + selectedMachine.getMasterId());

                            apSpinner.setSelection(apSpinnerIndex);
                        } catch (Exception e) {

                            showAlert("Set Machine Hub - Failed", e.getMessage());
                        }

                        try {

                            if (machinesList.size() == 0)
                                throw new Exception("Machines List empty");

                            // A reference id of -1 selects position 0. Otherwise the index comes
                            // from machinesList.getIndexOfReferenceMachine.
                            if (selectedMachine.getReferenceMachineId() != -1) {

                                int referenceMachineSpinnerIndex = machinesList
                                        .getIndexOfReferenceMachine(selectedMachine
                                                .getReferenceMachineId());

                                if (referenceMachineSpinnerIndex == -1)
                                    throw new Exception(
                                            "Reference Machine for the selected machine is not present in Reference Machines list\nMachines Id:"
                                                    + selectedMachine.getReferenceMachineId());

                                rmSpinner.setSelection(referenceMachineSpinnerIndex);
                            } else
                                rmSpinner.setSelection(0);
                        } catch (Exception e) {
                            showAlert("Set Reference Machine - Failed", e.getMessage());
                        }

                        try {

                            if (machineStatusLookUps.size() == 0)
                                throw new Exception("Machines Status Lookup List empty");

                            // The machine's active flag is matched against LookupValue, not
                            // Description. A null flag selects the first status.
                            if (selectedMachine.getActiveFlag() != null) {

                                int machineStatusIndex = getIndexOfMachineStatus(selectedMachine
                                        .getActiveFlag());

                                if (machineStatusIndex == -1)
                                    throw new Exception(
                                            "Machine Status for the selected machine is not present in Machine Status Lookup list\nMachines Id:"
                                                    + selectedMachine.getReferenceMachineId());

                                msSpinner.setSelection(machineStatusIndex);
                            } else
                                msSpinner.setSelection(0);
                        } catch (Exception e) {
                            showAlert("Set Machine Status - Failed", e.getMessage());
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });


		} catch (Exception e) {

			this.showAlert("Fetch Machines - Failed", "" + e.getMessage());
		}

	}

	/**
	 * Third link of the chain. A failed status shows an alert; otherwise it starts the machines
	 * fetch, which leads to the spinner setup.
	 */
	private void handleGetAPResponse(String status) {
		if (status.compareTo("OK") != 0)
			this.showAlert("Fetch Hubs - Failed", "" + status);
		else {
			// initiate async Task for fetching Machines List
			if (!isActivityDestroyed) {
				FetchMachinesTask fetchMachinesTask = new FetchMachinesTask();
				currentAsyncTask = fetchMachinesTask.execute();
			}
		}
	}

	/**
	 * Returns a new list with one entry for each existing attribute, in the same order. Only the
	 * coin count and reverse-display attributes can change; every other attribute is copied field
	 * by field.
	 */
	private ArrayList<MachineAttributeDTO> getUpdatedAttributes(
			ArrayList<MachineAttributeDTO> existingAttributes,
			String pulseCountEntered, String reverseDisplay) {
		ArrayList<MachineAttributeDTO> updatedAttributes = new ArrayList<MachineAttributeDTO>();
		for (int eAIterator = 0; eAIterator < existingAttributes.size(); eAIterator++) {
			MachineAttributeDTO existingAttribute = existingAttributes
					.get(eAIterator);
			MachineAttributeDTO updatedAttribute = null;

			if (existingAttribute.getAttributeName().compareTo(
					"NUMBER_OF_COINS") == 0) {

				String existingAttributeValue = existingAttribute
						.getAttributeValue();

				// An empty pulse count leaves the attribute unchanged. For example, existing "2"
				// with entry "" is copied as is, existing "2" with entry "4" is replaced, and
				// existing "4" with entry "4" is copied.
				if ((pulseCountEntered.compareTo("") != 0)
						&& (existingAttributeValue
								.compareTo(pulseCountEntered) != 0)) {
					// A replacement is marked changed and given the context "MACHINE". It keeps
					// its attribute id only if it was already machine-level. If its context was
					// anything else, the id becomes -1.
					updatedAttribute = new MachineAttributeDTO(
							existingAttribute
									.getContextOfAttribute()
									.compareTo(
											"MACHINE") == 0 ? existingAttribute
									.getAttributeId() : -1,
							"NUMBER_OF_COINS", pulseCountEntered,
							true, existingAttribute.getIsFlag(),
							existingAttribute.getIsSoftwareAttribute(),
							"MACHINE",
							existingAttribute.getGuid());
				}

			} else if (existingAttribute.getAttributeName().compareTo(
					"REVERSE_DISPLAY_DIRECTION") == 0) {
				// reverseDisplay is "1" or "0" from the checkbox. For example, existing "0" with
				// the box ticked gives a replacement with value "1"; existing "1" with the box
				// ticked is copied.
				if (existingAttribute.getAttributeValue().compareTo(
						reverseDisplay) != 0)
					updatedAttribute = new MachineAttributeDTO(
							existingAttribute
									.getContextOfAttribute()
									.compareTo(
											"MACHINE") == 0 ? existingAttribute
									.getAttributeId() : -1,
							"REVERSE_DISPLAY_DIRECTION", reverseDisplay,
							true, existingAttribute.getIsFlag(),
							existingAttribute.getIsSoftwareAttribute(),
							"MACHINE",
							existingAttribute.getGuid());
			}

			// Attributes that were not replaced keep their own changed flag and context. Only the
			// two edited attributes get forced to changed and "MACHINE".
			if (updatedAttribute == null)
				updatedAttribute = new MachineAttributeDTO(
						existingAttribute.getAttributeId(),
						existingAttribute.getAttributeName(),
						existingAttribute.getAttributeValue(),
						existingAttribute.isChanged(),
						existingAttribute.getIsFlag(),
						existingAttribute.getIsSoftwareAttribute(),
						existingAttribute.getContextOfAttribute(),
						existingAttribute.getGuid());

			updatedAttributes.add(updatedAttribute);
		}
		return updatedAttributes;
	}

	/**
	 * Save handler, taking a View. It validates the form, builds a full MachineDTO from the
	 * selected machine plus the edited fields, updates the local list and starts the upload. Any
	 * exception, including a non-numeric pulse count, ends in an alert and nothing is sent.
	 */
	public void handleUpdatedMachineInfo(View view) {
		try {

			Spinner machineSpinner = (Spinner) findViewById(R.id.machineSpinnerInEditMachines);

			EditText machineNameEntryField = (EditText) findViewById(R.id.machineNameEntryFieldInEditMachine);
			EditText macEntryField = (EditText) findViewById(R.id.macAddressEntryFieldInEditMachine);
			Spinner themeNoSpinner = (Spinner) findViewById(R.id.themeNumberSelectionInEditMachine);
			EditText pulseCountEntryField = (EditText) findViewById(R.id.pulseCountEntryFieldInEditMachine);
			EditText serialNumberEntryField = (EditText) findViewById(R.id.serialNumberEntryFieldInEditMachine);
			EditText machineTagEntryField = (EditText) findViewById(R.id.machineTagEntryFieldInEditMachine);

			CheckBox reverseDisplayCheckBox = (CheckBox) findViewById(R.id.isReverseDisplayCheckBoxInEditMachine);

			Spinner apSpinner = (Spinner) findViewById(R.id.apSpinnerInEditMachinesInEditMachine);
			Spinner rmSpinner = (Spinner) findViewById(R.id.rmSpinnerInEditMachines);

            Spinner machineStatusSpinner = (Spinner) findViewById(R.id.machineStatusSpinnerInEditMachine);


            if (machineNameEntryField.getText().toString().compareTo("") == 0)
				throw new Exception("Please enter valid Machine Name");

			MachineDTO selectedMachine = (MachineDTO) machineSpinner
					.getSelectedItem();

			ArrayList<MachineAttributeDTO> updatedMachineAttributes = getUpdatedAttributes(
					selectedMachine.getMachineAttributes(), pulseCountEntryField
							.getText().toString(),
					reverseDisplayCheckBox.isChecked() ? "1" : "0");

			// The hub is looked up by spinner position in hubsList. This relies on the hub names
			// being listed in the same order as hubsList.
			int masterId = this.hubsList.get(
					apSpinner.getSelectedItemPosition()).getMasterId();

			ThemeDTO selectedTheme = (ThemeDTO) themeNoSpinner
					.getSelectedItem();
			int referenceMachineId = ((MachineDTO) rmSpinner.getSelectedItem())
					.getMachineId();

            // Maps the shown status description back to its lookup value. If no description
            // matches, the status sent is "".
            String mStatus = getLookUpValue(machineStatusSpinner.getSelectedItem().toString());

            // An empty pulse count is sent as 1 coin. For example, "" gives 1, and "6" gives 6.
            MachineDTO updatedMachine = new MachineDTO(
					selectedMachine.getMachineId(), machineNameEntryField
							.getText().toString(),
					selectedMachine.getMachineAddress(),
					selectedMachine.getGameId(), masterId,
					selectedMachine.getNotes(),
					selectedMachine.getLastUpdatedDate(),
					selectedMachine.getLastUpdatedUser(),
					selectedMachine.getTicketAllowed(), mStatus,
					selectedMachine.getTimerMachine(),
					selectedMachine.getTimerInterval(),
					selectedMachine.getGroupTimer(),
					pulseCountEntryField.getText().toString().compareTo("") == 0 ? 1
							: Integer.parseInt(pulseCountEntryField.getText()
									.toString()),
					selectedMachine.getTicketMode(),
					selectedMachine.getCustomDataSetId(),
					selectedTheme.getId(),
					selectedTheme.getThemeNumber(),
					selectedMachine.getShowAd(), selectedMachine.getGuid(),
					selectedMachine.getSiteId(),
					selectedMachine.getIpAddress(),
					selectedMachine.getTcpPort(), macEntryField.getText()
							.toString(), selectedMachine.getDescription(),
                    serialNumberEntryField.getText().toString(), machineTagEntryField.getText().toString(),
					selectedMachine.getSoftwareVersion(),
					selectedMachine.isSynchStatus(),
					selectedMachine.getPurchasePrice(),
					selectedMachine.getReaderType(),
					selectedMachine.getPayoutCost(),
					selectedMachine.getInventoryLocationId(),
					referenceMachineId,
					selectedMachine.getExternalMachineReference(),
					updatedMachineAttributes);

			String mac = deviceEnvironment.getMacId();
			// Reads the shared-preference value stored under key 0. It is passed as loginId to the
			// update call.
			String loginId = preferencesHandler
					.getSharedPreferenceValue(0);

			// The in-memory list is changed before the server call. It holds the edit whatever the
			// call returns.
			this.machinesList.updateMachine(
					machineSpinner.getSelectedItemPosition(), updatedMachine);

			// The arguments must be passed in this order: MAC, login id, machine.
			// UpdateMachineTask reads them by position and casts each one.
			UpdateMachineTask updateMachineTask = new UpdateMachineTask();
			currentAsyncTask = updateMachineTask.execute(mac, loginId,
					updatedMachine);

		} catch (Exception e) {

			this.showAlert("Update Machine - Failed", "" + e.getMessage());
		}

	}

	/**
	 * On success it shows a confirmation and calls handleGetAllMachinesResponse with "OK". That
	 * rebuilds the spinners from the already-updated in-memory lists without fetching again.
	 */
	private void handleUpdateMachineDetailsResponse(String status) {
		if (status.compareTo("OK") == 0) {
			this.showAlert("Update Machine - Success",
					"Machine updated successfully");

			this.handleGetAllMachinesResponse(status);
		} else
			this.showAlert("Update Machine - Failed", status);

	}

	/**
	 * Sends one machine to the UpdateMachineDetails service. The status is "OK" unless the network
	 * is unavailable or an exception occurs. The response object is not inspected.
	 */
	class UpdateMachineTask extends AsyncTask<Object, String, String> {
		@Override
		protected String doInBackground(Object... params) {
			String status = "OK";
			String macAddress = (String) params[0];
			String loginId = (String) params[1];
			MachineDTO machine = (MachineDTO) params[2];

			try {
				/**
				 * Type mapping for the complex parameters of the
				 * UpdateMachineDetails call
				 */
				LinkedHashMap<String, Object> mapping = new LinkedHashMap<String, Object>();
				// Type mappings for the complex parameter classes, keyed by the type name the
				// service uses. The instances only carry type information for the call.
				mapping.put("MachineDTO", new MachineDTO());
				mapping.put("GameMachineAttributes", new GameMachineAttributes());
				mapping.put("MachineAttributeDTO", new MachineAttributeDTO());
				LinkedHashMap<String, Object> updateMachineStatusParams = new LinkedHashMap<String, Object>();
				updateMachineStatusParams.put("macAddress", macAddress);
				updateMachineStatusParams.put("loginId", loginId);
				updateMachineStatusParams.put("machineObj", machine);

				if (Utilities.isNetworkAvailable(EditMachineActivity.this)) {
					Server server = new Server(EditMachineActivity.this);

					// The machine's attribute list is turned into a SOAP object before the call,
					// so the attributes go along with the machine.
					machine.constructAttributesSoapObject(
							server.getWsdlTargetNamespace(), "machineAttributes",
							"MachineAttributeDTO");

					SoapObject object = (SoapObject) ServerCallHandler
							.performGenericComplexParamsWSCall(
									server,
									"UpdateMachineDetails",
									"http://hhserver.example/UpdateMachineDetails",
									updateMachineStatusParams, mapping);

				} else
					status = getResources().getString(
							R.string.networkUnavailableMsg);
			} catch (Exception e) {
				// Exception messages get an "Exception:" prefix, so the failure alert shows where
				// the message came from.
				status = "Exception:" + e.getMessage();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			handleUpdateMachineDetailsResponse(status);
		}
	}

	/**
	 * 
	 * This class invokes the server web service "GetAPList" to get the hubs
	 * information
	 * 
	 */
	class FetchHubsTask extends AsyncTask<String, String, String> {
		/**
		 * Stores the hub list in hubsList on the worker thread. handleGetAPResponse reads it only
		 * after onPostExecute runs on the UI thread.
		 */
		protected String doInBackground(String... str) {
			String status = "OK";
			try {
				if (Utilities.isNetworkAvailable(EditMachineActivity.this)) {

					Server server = new Server(EditMachineActivity.this);
					SoapObject serverResponse = ServerCallHandler
							.performServerWSCall(server, "GetAPList",
									"http://hhserver.example/GetAPList",
									null);

					// A failure before this assignment leaves hubsList as it was, and the status
					// string carries the failure.
					hubsList = new HubList(serverResponse);

				} else {
					status = getResources()
							.getString(R.string.networkUnavailableMsg);
				}

			} catch (Exception e) {

				status = "Exception:" + e.getMessage();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			handleGetAPResponse(result);
		}
	}

	/**
	 * 
	 * This class invokes the server web service "GetReaderThemesList" to get all
	 * themes list
	 * 
	 */
	class FetchThemesTask extends AsyncTask<String, String, String> {
		/**
		 * Unlike the hubs task, this task returns the raw exception message without a prefix.
		 */
		protected String doInBackground(String... str) {
			String status = "OK";
			try {
				if (Utilities.isNetworkAvailable(EditMachineActivity.this)) {

					Server server = new Server(EditMachineActivity.this);
					SoapObject serverResponse = ServerCallHandler
							.performServerWSCall(server, "GetReaderThemesList",
									"http://hhserver.example/GetReaderThemesList",
									null);

					// A new list object is assigned on every fetch. The placeholder insert in
					// handleGetThemesListResponse then applies to this new object.
					themesList = new ThemeList(serverResponse);

				} else {
					status = getResources()
							.getString(R.string.networkUnavailableMsg);
				}

			} catch (Exception e) {

				status = e.getMessage();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			handleGetThemesListResponse(result);
		}
	}

	/**
	 * 
	 * This class invokes the server web service "GetMachinesList" to get the
	 * machines list
	 * 
	 */
	class FetchMachinesTask extends AsyncTask<String, String, String> {
		/**
		 * Loads machinesList, which the spinner setup needs. This fetch runs only after hubs have
		 * loaded successfully.
		 */
		protected String doInBackground(String... str) {
			String status = "OK";
			try {
				if (Utilities.isNetworkAvailable(EditMachineActivity.this)) {

					Server server = new Server(EditMachineActivity.this);
					SoapObject serverResponse = ServerCallHandler
							.performServerWSCall(server, "GetMachinesList",
									"http://hhserver.example/GetMachinesList",
									null);

					machinesList = new MachineList(serverResponse);

				} else {
					status = getResources()
							.getString(R.string.networkUnavailableMsg);
				}

			} catch (Exception e) {

				status = e.getMessage();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			handleGetAllMachinesResponse(result);
		}
	}

    /**
     * 
     * This class invokes the server web service "GetMachineLookupValuesDTOList" to get the machine Status Lookup list
     * 
     */
    class FetchGameMachineLookUpsTask extends AsyncTask<String, String, String> {
        /**
         * The response is kept on the task so that onPostExecute can pass it to the handler. It
         * stays null when the network is unavailable or the call throws.
         */
        SoapObject serverResponse ;
        protected String doInBackground(String... str) {
            String status = "OK";
            try {
                if (Utilities.isNetworkAvailable(EditMachineActivity.this)) {
                    Server server = new Server(EditMachineActivity.this);

                    serverResponse = ServerCallHandler
                            .performServerWSCall(server,
                                    "GetMachineLookupValuesDTOList",
                                    "http://hhserver.example/GetMachineLookupValuesDTOList",
                                    null);

                } else {
                    status = getResources()
                            .getString(R.string.networkUnavailableMsg);
                }

            } catch (Exception e) {

                status = e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            handleMachineStatusLookUpValues(result,serverResponse);
        }
    }

	/**
	 * Uses getParent(), so the dialog is attached to the activity that hosts this one. Once the
	 * activity is destroyed, alerts are skipped.
	 */
	private void showAlert(String title, String alertMessage) {

		if (!isActivityDestroyed) {
			TalreroAlertDialog editMachineScreenAlert = new TalreroAlertDialog(
					getParent(), title, alertMessage);

			editMachineScreenAlert.show();
		}
	}

    /**
     * Returns the status descriptions in lookup order, or an empty list while the lookups are
     * null. The status spinner uses this list, so spinner position i matches lookup i.
     */
    public ArrayList<String> getMachineStatusList() {

        ArrayList<String> machineStatusList = new ArrayList<String>();

        if(this.machineStatusLookUps!=null) {
            for (int i = 0; i < this.machineStatusLookUps.size(); i++) {
                machineStatusList.add(machineStatusLookUps.get(i).getDescription());
            }

        }

        return machineStatusList;
    }

    /**
     * Linear search on LookupValue that returns the first matching index. It returns -1 when
     * nothing matches or the lookups are not loaded. For example, with values ["Y","N"], "N" gives
     * 1.
     */
    private int getIndexOfMachineStatus(String activeFlag) {

        if(this.machineStatusLookUps!=null) {

            for (int i = 0; i < this.machineStatusLookUps.size(); i++) {

                if(machineStatusLookUps.get(i).getLookupValue().compareTo(activeFlag)==0)
                    return  i;
            }

            return -1;
        }

        return -1;

    }

    /**
     * Reverse of the spinner mapping: a description goes in and its lookup value comes out. If two
     * entries share a description, the first wins; no match gives "".
     */
    private String getLookUpValue(String selectedItem) {

        if(this.machineStatusLookUps!=null) {

            for (int i = 0; i < this.machineStatusLookUps.size(); i++) {

                if(machineStatusLookUps.get(i).getDescription().compareTo(selectedItem)==0)
                    return machineStatusLookUps.get(i).getLookupValue();
            }

            return "";
        }

        return "";

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_machine, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here and does nothing else. Other items go to the
			// superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		// Only logs the lifecycle step before delegating.
		Log.i("EDIT-MACHINE", "onPause");
		super.onPause();

	}

	@Override
	protected void onStop() {
		Log.i("EDIT-MACHINE", "onStop");
		super.onStop();

	}

	/**
	 * Cancels the task stored in currentAsyncTask, which stops its onPostExecute from running, and
	 * sets the flag so no handler starts a further task or alert.
	 */
	protected void onDestroy() {

		Log.i("EDIT-MACHINE", "onDestroy");

		if (currentAsyncTask != null) {
			currentAsyncTask.cancel(true);
		}

		isActivityDestroyed = true;

		super.onDestroy();
	}


	@Override
	public void onBackPressed() {

		// Shows a dialog instead of calling super, so pressing back does not finish the activity
		// directly. The dialog's title and message come from string resources.
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(getParent(), this.getResources().getString(R.string.BackButtonCaption), this.getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}


}
