/*
 * Builds a screen for adding a new machine record on a remote SOAP server. onCreate starts a chain
 * of background fetches: themes, then games, then machines, then hubs. Each task's onPostExecute
 * hands its result string to a handler, which starts the next task only when the result is "OK"
 * and the fetched list is non-empty. The last handler fills four spinners from the shared list
 * fields. handleAddNewMachine then builds a MachineDTO from the form and sends it with
 * AddMachineTask, and a successful save rebuilds the spinners. isActivityDestroyed and
 * currentAsyncTask stop new tasks and dialogs once the activity is destroyed.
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
import com.talrero.parafaithhlibrary.game.GameDTO;
import com.talrero.parafaithhlibrary.game.GameList;
import com.talrero.parafaithhlibrary.game.machine.GameMachineAttributes;
import com.talrero.parafaithhlibrary.game.machine.MachineAttributeDTO;
import com.talrero.parafaithhlibrary.game.machine.MachineDTO;
import com.talrero.parafaithhlibrary.game.machine.MachineList;
import com.talrero.parafaithhlibrary.game.theme.ThemeDTO;
import com.talrero.parafaithhlibrary.game.theme.ThemeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class AddMachineActivity extends FoundationActivity
{
	PreferencesHandler preferencesHandler;
	DeviceEnvironment deviceEnvironment;
	/**
	 * The four list fields are each replaced on a background thread by the matching fetch task
	 * with a list parsed from the SOAP reply. The main thread reads them only after that task's
	 * onPostExecute has run.
	 */
	MachineList machinesList;
	GameList gamesList;
	HubList hubsList;
	ThemeList themesList;
	/**
	 * Holds the task most recently started by a fetch handler or by handleAddNewMachine, so
	 * onDestroy can cancel it.
	 */
	AsyncTask currentAsyncTask = null;
	/**
	 * Set only in onDestroy. It is checked before starting the next fetch and before showing any
	 * dialog.
	 */
	boolean isActivityDestroyed = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.addmachinescreen);
		
		//Invoke initialization params here
		try {
			// If either constructor throws DeviceEnvironmentException, the fetch chain never
			// starts and the screen shows only the alert.
			preferencesHandler = new PreferencesHandler(this);
			deviceEnvironment = new DeviceEnvironment(this);
			FetchThemesTask fetchThemesTask = new FetchThemesTask();
			fetchThemesTask.execute();
		}
		catch(DeviceEnvironment.DeviceEnvironmentException e) {
			showAlert("Device Environment Setup - Failed", ""+e.getMessage());
		}
	}
	
	/**
	 * The tasks use the string "OK" for success and any other string as the error text. For
	 * example, the network-unavailable message fails the check and is shown as the alert body.
	 */
	private void handleGetThemesListResponse(String result) {
		try {
			if(result.compareTo("OK") != 0)
				throw(new Exception(result));
			else if(themesList.size() == 0)
				throw(new Exception("Themes list empty. Please configure"));
			else {
                // Index 0 becomes a blank theme whose id and theme number are -1. If the user
                // leaves the theme spinner on this entry, handleAddNewMachine sends -1 for both
                // values.
                themesList.add(0, new ThemeDTO(-1, "", -1, -1, -1, "", false, -1, false));
                // Without this check, a reply arriving after destruction would start a new network
                // call for a screen that is gone.
                if(isActivityDestroyed == false) {
                    FetchGamesTask fetchGamesTask = new FetchGamesTask();
                    currentAsyncTask = fetchGamesTask.execute();
                }
			}
		}
		catch(Exception e) {
			showAlert("Fetch Themes - Failed", ""+e.getMessage());
		}
	}
	
	/**
	 * The empty check matters because the games spinner drives the form's prefill, and
	 * handleAddNewMachine casts its selected item to GameDTO.
	 */
	private void handleGetGamesListResponse(String result) {
		try {
			if(result.compareTo("OK") != 0)
				throw(new Exception(result));
			else if(gamesList.size() == 0)
				throw(new Exception("Games list empty. Please configure"));
			else {
                if(isActivityDestroyed == false) {
                    FetchMachinesTask fetchMachinesTask = new FetchMachinesTask();
                    currentAsyncTask = fetchMachinesTask.execute();
                }
			}
		}
		catch(Exception e) {
			showAlert("Fetch Games - Failed", ""+e.getMessage());
		}
	}
	
	/**
	 * Third step of the chain. It is reached only after themes and games succeeded, and on success
	 * it starts the hub fetch.
	 */
	private void handleGetAllMachinesResponse(String result) {
		try {
			if(result.compareTo("OK") != 0)
				throw(new Exception(result));
			else if(machinesList.size() == 0)
				throw(new Exception("Machine list empty. Please configure"));
			else {
                if(isActivityDestroyed == false) {
                    FetchHubsTask fetchHubsTask = new FetchHubsTask();
                    currentAsyncTask = fetchHubsTask.execute();
                }
			}
		}
		catch(Exception e) {
			showAlert("Fetch Machines - Failed", ""+e.getMessage());
		}
	}
	
	/**
	 * Final step, which binds all four spinners. handleUpdateMachineDetailsResponse also calls it
	 * with "OK" after a successful add, so the adapters are rebuilt from the updated machinesList.
	 */
	private void handleGetAPResponse(String result) {
		if(result.compareTo("OK") != 0)
			showAlert("Fetch Hubs - Failed", ""+result);
		else {
			final Spinner gamesSpinner = (Spinner)findViewById(R.id.gameNameSpinnerInAddMachines);
			ArrayAdapter<GameDTO > gamesDataAdaptor = new ArrayAdapter<>(this, R.layout.simple_spinner, gamesList.getGames());
			gamesDataAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			gamesSpinner.setAdapter(gamesDataAdaptor);
			
            // Choosing a game prefills the machine name, pulse count and reverse-display box from
            // that game, and the user can edit them before adding.
            gamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    //Set Machine name as game name
                    GameDTO gameDTO = (GameDTO)parent.getItemAtPosition(pos);
                    EditText machineNameEntryField = (EditText)findViewById(R.id.machineNameEntryField);
                    machineNameEntryField.setText(gameDTO.getGameName());

                    //Set Pulse# as game's coins
                    EditText pulseCountEntryField = (EditText)findViewById(R.id.pulseCountEntryField);
                    // A coin count of -1 is shown as an empty field, and 4 is shown as "4".
                    // handleAddNewMachine turns an empty field back into -1.
                    pulseCountEntryField.setText(((gameDTO.getCoins() == -1)?"":""+gameDTO.getCoins()));

                    //Set IsReverseDisplay as game's isReverseDisplay
                    CheckBox isReverseDisplayCheckBox = (CheckBox)findViewById(R.id.isReverseDisplayCheckBox);
                    isReverseDisplayCheckBox.setChecked(gameDTO.isReverseDisplay());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });

			final Spinner themeSpinner = (Spinner)findViewById(R.id.themeNoSelectorSpinner);
			// The theme list already has the blank entry from handleGetThemesListResponse at index
			// 0, so it is the first choice.
			ArrayAdapter<ThemeDTO > themeDataAdaptor = new ArrayAdapter<>(this, R.layout.simple_spinner, themesList.getList());
			themeDataAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			themeSpinner.setAdapter(themeDataAdaptor);
			
			// The hub spinner holds plain strings. handleAddNewMachine maps the chosen position
			// back into hubsList by index, so this list must keep one name per hub in hubsList
			// order.
			ArrayList<String> hubNames = hubsList.getHubNames(machinesList.getHubMachinesCount());
			final Spinner hubSpinner = (Spinner)findViewById(R.id.apSpinnerInAddMachines);
			ArrayAdapter<String> hubDataAdaptor = new ArrayAdapter<>(this, R.layout.simple_spinner, hubNames);
			hubDataAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			hubSpinner.setAdapter(hubDataAdaptor);

			final Spinner machineSpinner = (Spinner)findViewById(R.id.rmSpinnerInAddMachines);
			// The selected machine's id becomes referenceMachineId in the new record.
			ArrayAdapter<MachineDTO> machineDataAdaptor = new ArrayAdapter<>(this, R.layout.simple_spinner, machinesList.getReferenceMachinesList(-1));
			machineDataAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			machineSpinner.setAdapter(machineDataAdaptor);
		}
	}
	
	/**
	 * Returns new attribute objects and only reads the game's attributes, so the game's own list
	 * is not changed. Two names can get overridden values, each marked changed, with id -1 and
	 * context "MACHINE". For example, if NUMBER_OF_COINS is "4", entering "6" makes a new entry
	 * with "6", while entering "4" or "" keeps "4".
	 */
	private ArrayList<MachineAttributeDTO> getUpdatedAttributes(ArrayList<MachineAttributeDTO> existingAttributes, String pulseCountEntered, String reverseDisplay) {
		ArrayList<MachineAttributeDTO> updatedAttributes = new ArrayList<>();
		for(int eAIterator = 0; eAIterator < existingAttributes.size(); eAIterator ++) {
			MachineAttributeDTO existingAttribute = existingAttributes.get(eAIterator);
			MachineAttributeDTO updatedAttribute = null;
			if(existingAttribute.getAttributeName().compareTo("NUMBER_OF_COINS") == 0) {
				String existingAttributeValue = existingAttribute.getAttributeValue();
				if((pulseCountEntered.compareTo("") != 0) && (existingAttributeValue.compareTo(pulseCountEntered) != 0))
					updatedAttribute = new MachineAttributeDTO(-1, "NUMBER_OF_COINS", pulseCountEntered, true, existingAttribute.getIsFlag(), existingAttribute.getIsSoftwareAttribute(), "MACHINE", existingAttribute.getGuid());

			}
			else if(existingAttribute.getAttributeName().compareTo("REVERSE_DISPLAY_DIRECTION") == 0)
				if(existingAttribute.getAttributeValue().compareTo(reverseDisplay) != 0)
					updatedAttribute = new MachineAttributeDTO(-1, "REVERSE_DISPLAY_DIRECTION", reverseDisplay, true, existingAttribute.getIsFlag(), existingAttribute.getIsSoftwareAttribute(), "MACHINE", existingAttribute.getGuid());
	
			// Any attribute not overridden is copied field by field, keeping its original id,
			// changed flag and context.
			if(updatedAttribute == null)
				updatedAttribute = new MachineAttributeDTO(existingAttribute.getAttributeId(), existingAttribute.getAttributeName(), existingAttribute.getAttributeValue(), existingAttribute.isChanged(), existingAttribute.getIsFlag(), existingAttribute.getIsSoftwareAttribute(), existingAttribute.getContextOfAttribute(), existingAttribute.getGuid());
			updatedAttributes.add(updatedAttribute);
		}
		return(updatedAttributes);
	}
	
	/**
	 * The only explicit check is that the machine name is not empty. Any other exception, such as
	 * Integer.parseInt failing on a non-numeric pulse count, is caught below and shown as an
	 * alert.
	 */
	public void handleAddNewMachine(View view) {
		try {
			Spinner gameNameSpinner = (Spinner)findViewById(R.id.gameNameSpinnerInAddMachines);
			EditText machineNameEntryField = (EditText)findViewById(R.id.machineNameEntryField);
			EditText macAddressEntryField = (EditText)findViewById(R.id.macAddressEntryField);
			Spinner themeNumberSpinner = (Spinner)findViewById(R.id.themeNoSelectorSpinner);
			EditText pulseCountEntryField = (EditText)findViewById(R.id.pulseCountEntryField);
			EditText serialNumberEntryField = (EditText)findViewById(R.id.serialNumberEntryField);
			EditText machineTagEntryField = (EditText)findViewById(R.id.machineTagEntryField);
			CheckBox reverseDisplayCheckBox = (CheckBox)findViewById(R.id.isReverseDisplayCheckBox);
			Spinner apSpinner = (Spinner)findViewById(R.id.apSpinnerInAddMachines);
			Spinner referenceMachineSpinner = (Spinner)findViewById(R.id.rmSpinnerInAddMachines);

			if(machineNameEntryField.getText().toString().compareTo("") == 0)
				throw(new Exception("Please enter valid Machine Name"));

			GameDTO selectedGame = (GameDTO)gameNameSpinner.getSelectedItem();
			// Game attributes are merged with the form values here, so the record carries the
			// entered pulse count and reverse-display value in two places: the attribute list and
			// the MachineDTO fields.
			ArrayList<MachineAttributeDTO> machineAttributes = getUpdatedAttributes(selectedGame.getGameAttributes(), pulseCountEntryField.getText().toString(), ((reverseDisplayCheckBox.isChecked() == true) ? "1" : "0"));
			String ticketAllowed = "Y";
			String timerMachine = "N";
			int timerInterval = -1;
			String groupTimer = "N";
			String ticketMode = "D";
			int customDataSetId = -1;
			// Theme id and theme number both come from the same selected ThemeDTO. For the blank
			// first entry, both are -1.
			int themeId = ((ThemeDTO)themeNumberSpinner.getSelectedItem()).getId();
			int themeNumber = ((ThemeDTO)themeNumberSpinner.getSelectedItem()).getThemeNumber();
			String showAd ="D";
			String guid = "";
			int siteId = -1;
			String ipAddress = "";
			int tcpPort = -1;
			String serialNumber = serialNumberEntryField.getText().toString();
			String machineTag = machineTagEntryField.getText().toString();
			String softwareVersion = "";
			boolean synchStatus = false;
			int purchasePrice = -1;
			int readerType = -1;
			String payoutCost = "-1";
			int inventoryLocationId = -1;
			int referenceMachineId = ((MachineDTO)referenceMachineSpinner.getSelectedItem()).getMachineId();
			String externalMachineReference = "";

			// The timestamp uses the device's local time, with no zone offset or milliseconds.
			SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String lastUpdatedDate = simpleDateFormat.format(new Date());
			// The spinner position indexes hubsList directly, which works because the spinner was
			// filled from hubsList in the same order.
			int masterId = hubsList.get(apSpinner.getSelectedItemPosition()).getMasterId();
			// The entered machine name is passed twice. The login id from shared preference 0 goes
			// into the record and is also sent as a separate call parameter below.
			MachineDTO newMachineInfo = new MachineDTO(-1, machineNameEntryField.getText().toString(), machineNameEntryField.getText().toString(), selectedGame.getGameId(), masterId, "", lastUpdatedDate, preferencesHandler.getSharedPreferenceValue(0), ticketAllowed, "Y", timerMachine, timerInterval, groupTimer, ((pulseCountEntryField.getText().toString().compareTo("") == 0) ? -1 : Integer.parseInt(pulseCountEntryField.getText().toString())), ticketMode, customDataSetId, themeId, themeNumber, showAd, guid, siteId, ipAddress, tcpPort, macAddressEntryField.getText().toString(), "", serialNumber, machineTag, softwareVersion, synchStatus, purchasePrice, readerType, payoutCost, inventoryLocationId, referenceMachineId, externalMachineReference, machineAttributes);

			String mac = deviceEnvironment.getMacId();
			String loginId = preferencesHandler.getSharedPreferenceValue(0);
			AddMachineTask addMachineTask = new AddMachineTask();
			// Argument order must match the casts in AddMachineTask.doInBackground: MAC string,
			// then login id, then the MachineDTO.
			currentAsyncTask = addMachineTask.execute(mac, loginId, newMachineInfo);
		}
		catch(Exception e) {
			showAlert("Add New Machine - Failed", ""+e.getMessage());
		}
	}
	
	/**
	 * On success, the spinners are rebuilt so the reference-machine list includes the machine that
	 * AddMachineTask appended to machinesList.
	 */
	private void handleUpdateMachineDetailsResponse(String result) {
		if(result.compareTo("OK") == 0) {
			showAlert("Add Machine - Success", "Machine added successfully");
			handleGetAPResponse(result);		//Force machine list refresh
		}
		else 
			showAlert("Add Machine - Failed", result);
	}
	
	/**
	 * Dialogs are skipped after destruction. The parent activity, not this one, is passed as the
	 * dialog owner.
	 */
	private void showAlert(String title, String message) {
		if(isActivityDestroyed == false) {
			TalreroAlertDialog addMachineScreenAlert = new TalreroAlertDialog(this.getParent(), title, message);
			addMachineScreenAlert.show();
		}
	}
	
	/**
	 * Runs the save off the main thread and returns "OK" or an error string for
	 * handleUpdateMachineDetailsResponse.
	 */
	class AddMachineTask extends AsyncTask<Object, String, String >
	{
		@Override
		protected String doInBackground(Object... params) {
			String result = "OK";
			String macAddress = (String)params[0];
			String loginId = (String)params[1];
			MachineDTO machine = (MachineDTO)params[2];
			try {
				// Registers the three SOAP type names with blank instances and passes them to the
				// call alongside the named parameters.
				LinkedHashMap<String, Object> mapping = new LinkedHashMap<>();
				mapping.put("MachineDTO", new MachineDTO());
				mapping.put("GameMachineAttributes", new GameMachineAttributes());
				mapping.put("MachineAttributeDTO", new MachineAttributeDTO());
				LinkedHashMap<String, Object> updateMachineStatusParams = new LinkedHashMap<>();
				updateMachineStatusParams.put("macAddress", macAddress);
				updateMachineStatusParams.put("loginId", loginId);
				updateMachineStatusParams.put("machineObj", machine);
				
				if(Utilities.isNetworkAvailable(AddMachineActivity.this) == true) {
					Server server = new Server(AddMachineActivity.this);
					//Adding here to reference server's wsdl file for target namespace
					machine.constructAttributesSoapObject(server.getWsdlTargetNamespace(), "machineAttributes", "MachineAttributeDTO");
					SoapObject object = (SoapObject)ServerCallHandler.performGenericComplexParamsWSCall(server, "UpdateMachineDetails", "http://semnox.com/UpdateMachineDetails", updateMachineStatusParams, mapping);
					// This runs only if the call did not throw. It appends to the shared list from
					// the background thread, before onPostExecute rebuilds the spinners.
					machinesList.addMachine(machine);
				}
				else
					result = getResources().getString(R.string.networkUnavailableMsg);
			}
			catch(Exception e) {
				// The "Exception:" prefix makes the result differ from "OK", so the handler treats
				// it as a failure and shows it as the alert text.
				result = "Exception:"+e.getMessage();
			}
			return(result);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleUpdateMachineDetailsResponse(result);
		}
		
	}
	
	/**
	 * Last fetch in the chain. It replaces hubsList and passes its result to handleGetAPResponse.
	 */
	class FetchHubsTask extends AsyncTask<String, String, String >
	{
		@Override
		protected String doInBackground(String... params) {
			String result = "OK";
			
			try {
				if(Utilities.isNetworkAvailable(AddMachineActivity.this) == true) {
					Server server = new Server(AddMachineActivity.this);
					SoapObject object = ServerCallHandler.performServerWSCall(server, "GetAPList", "http://semnox.com/GetAPList", null);
					// HubList parses the raw SOAP reply here, so a parse error is reported through
					// the catch below as well.
					hubsList = new HubList(object);
				}
				else
					result = getResources().getString(R.string.networkUnavailableMsg);
			}
			catch(Exception e) {
				result = "Exception:"+e.getMessage();
			}
			return(result);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleGetAPResponse(result);
		}
		
	}

	/**
	 * Third fetch. It replaces machinesList and passes its result to handleGetAllMachinesResponse.
	 */
	class FetchMachinesTask extends AsyncTask<String, String, String >
	{
		@Override
		protected String doInBackground(String... params) {
			String result = "OK";
			
			try {
				if(Utilities.isNetworkAvailable(AddMachineActivity.this) == true) {
					Server server = new Server(AddMachineActivity.this);
					SoapObject object = ServerCallHandler.performServerWSCall(server, "GetMachinesList", "http://semnox.com/GetMachinesList", null);
					machinesList = new MachineList(object);
				}
				else
					result = getResources().getString(R.string.networkUnavailableMsg);
			}
			catch(Exception e) {
				// Unlike the hub and add tasks, this returns the bare exception message with no
				// prefix.
				result = e.getMessage();
			}
			return(result);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleGetAllMachinesResponse(result);
		}
		
	}
	
	/**
	 * Second fetch. It replaces gamesList and passes its result to handleGetGamesListResponse.
	 */
	class FetchGamesTask extends AsyncTask<String, String, String >
	{
		@Override
		protected String doInBackground(String... params) {
			String result = "OK";
			try {
				if(Utilities.isNetworkAvailable(AddMachineActivity.this) == true) {
					Server server = new Server(AddMachineActivity.this);
					SoapObject object = ServerCallHandler.performServerWSCall(server, "GetGamesList", "http://semnox.com/GetGamesList", null);
					gamesList = new GameList(object);
				}
				else
					result = getResources().getString(R.string.networkUnavailableMsg);
			}
			catch(Exception e) {
				result = e.getMessage();
			}
			return(result);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleGetGamesListResponse(result);
		}
		
	}
	
	/**
	 * First fetch, started from onCreate. It replaces themesList and passes its result to
	 * handleGetThemesListResponse.
	 */
	class FetchThemesTask extends AsyncTask<String, String, String >
	{
		@Override
		protected String doInBackground(String... params) {
			String result = "OK";
			try {
				if(Utilities.isNetworkAvailable(AddMachineActivity.this) == true) {
					Server server = new Server(AddMachineActivity.this);
					SoapObject object = ServerCallHandler.performServerWSCall(server, "GetReaderThemesList", "http://semnox.com/GetReaderThemesList", null);
					themesList = new ThemeList(object);
				}
				else
					result = getResources().getString(R.string.networkUnavailableMsg);
			}
			catch(Exception e) {
				result = e.getMessage();
			}
			return(result);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleGetThemesListResponse(result);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_machine, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Logging only. The fetch chain keeps running while paused.
     */
    @Override
    protected void onPause() {
        Log.i("ADD-MACHINE", "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i("ADD-MACHINE", "onStop");
        super.onStop();
    }

    /**
     * Cancelling with interruption means AsyncTask will not call onPostExecute for that task. The
     * flag then blocks the other handlers from starting tasks or showing dialogs.
     */
    @Override
    protected void onDestroy() {
        Log.i("ADD-MACHINE", "onDestroy");
        if(currentAsyncTask != null)
            currentAsyncTask.cancel(true);
        isActivityDestroyed = true;
        super.onDestroy();
    }

    /**
     * super is not called, so Back shows a dialog and does not finish this activity.
     */
    @Override
	public void onBackPressed() {
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this.getParent(), getResources().getString(R.string.BackButtonCaption), getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}
}
