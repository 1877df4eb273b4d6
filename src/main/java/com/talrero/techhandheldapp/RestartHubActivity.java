/*
 * Lets the user pick a hub from a server-supplied list and ask the server to mark it for restart.
 * onCreate builds the device-environment and preference helpers, then runs FetchHubsTask, which
 * calls the hub-list service and stores a HubList. handleGetAPResponse then loads those hubs into
 * the spinner. The restart button handler reads the device MAC and a saved login id and passes
 * them, with the selected hub, to RestartHubTask. That task's result goes to
 * handleRestartAPResponse, which shows an alert. The tasks and handlers share a status-string
 * convention: "OK" means success, and any other value is shown as the failure text.
 */
package com.talrero.techhandheldapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrero.parafaithhlibrary.accesspoint.HubDTO;
import com.talrero.parafaithhlibrary.accesspoint.HubList;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class RestartHubActivity extends FoundationActivity
{
	/**
	 * Assigned on the background thread inside FetchHubsTask and read on the UI thread after
	 * onPostExecute. Null if the fetch failed before a HubList was built.
	 */
	HubList hubsList;
    DeviceEnvironment deviceEnvironment;
    PreferencesHandler preferencesHandler;
	/**
	 * Tracks only the hub fetch; restart tasks are started without being stored here, so onDestroy
	 * cancels only the fetch.
	 */
	AsyncTask currentAsyncTask = null;
	boolean isActivityDestroyed = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restarthubscreen);
        
        // If DeviceEnvironment fails, no fetch is started, both helpers stay null and the restart
        // button is disabled.
        try
        {
            deviceEnvironment = new DeviceEnvironment(this);
            preferencesHandler = new PreferencesHandler(this);

            FetchHubsTask fetchHubsTask = new FetchHubsTask();
            currentAsyncTask = fetchHubsTask.execute();
        }
        catch(DeviceEnvironment.DeviceEnvironmentException e)
        {
            showAlert("Device Environment Setup - Failed", "" + e.getMessage() );
            findViewById(R.id.restartAP).setEnabled(false);
        }
    }

    /**
     * The status is checked first because hubsList may still be null after a failed fetch; the
     * size check is reached only after success. An empty list becomes an alert instead of an empty
     * spinner.
     */
    private void handleGetAPResponse(String status)
    {
        try
        {
            if(status.compareTo("OK") != 0)
                throw new Exception(status);

            if( hubsList.getHubs().size() == 0)
              throw new Exception("Hubs List empty. Please configure");

            Spinner hubSpinner = (Spinner)findViewById(R.id.accessPointSpinner);
            // ArrayAdapter shows each HubDTO through its toString.
            ArrayAdapter<HubDTO> hubDataAdaptor = new ArrayAdapter<>(this, R.layout.simple_spinner, hubsList.getHubs());
            hubDataAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            hubSpinner.setAdapter(hubDataAdaptor);
        }
        catch(Exception e)
        {
            showAlert("Fetch Hubs - Failed", "" + e.getMessage());
        }
    }

    public void handleRestartAP(View view)
    {
        Spinner hubSpinner = (Spinner)findViewById(R.id.accessPointSpinner);
        HubDTO selectedHub = (HubDTO)hubSpinner.getSelectedItem();

        try
        {
            String mac = deviceEnvironment.getMacId();
            // The login id is preference value 0.
            String loginId = preferencesHandler.getSharedPreferenceValue(0);

            RestartHubTask restartHubTask = new RestartHubTask();
            // The arguments are positional: RestartHubTask reads them by index as MAC, login id,
            // then hub, so this order must match.
            restartHubTask.execute(mac, loginId, selectedHub);
        }
        catch(PreferencesHandler.SavePreferencesException e)
        {
            showAlert("Preferences Fetch - Failed", "" + e.getMessage());
        }
    }

    private void handleRestartAPResponse(String status, HubDTO hubDTO)
    {
        // hubDTO is the hub stored on the task, not a fresh read of the spinner.
        if(status.compareTo("OK") == 0)
        {
            // The hub named is the one the restart was sent for, whatever the spinner shows now.
            showAlert("Restart AP - Successful", hubDTO.getMasterName() + " has been marked for Restart");
        }
        else
            showAlert("Restart AP - Failed", "" + status);
    }

    private void showAlert(String title, String message)
    {
        if(!this.isActivityDestroyed)
        {
            // The dialog is attached to the hosting activity obtained from getParent().
            TalreroAlertDialog restartHubScreenAlert = new TalreroAlertDialog(this.getParent(), title, message);
            restartHubScreenAlert.show();
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_restart_hub, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if(id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
    @Override
    protected void onPause()
    {
    	Log.i("RESTART-HUB","onPause");
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
    	Log.i("RESTART-HUB","onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
    	Log.i("RESTART-HUB","onDestroy");
    	// Only the fetch task can be cancelled here; a running RestartHubTask still completes, but
    	// showAlert then shows nothing because of the flag.
    	if(currentAsyncTask != null)
    		currentAsyncTask.cancel(true);
    	
    	this.isActivityDestroyed = true;
        super.onDestroy();
    }
    
    @Override
	public void onBackPressed()
    {
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this.getParent(),
				getResources().getString(R.string.BackButtonCaption),
				getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}
	
	class FetchHubsTask extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String status = "OK";
            try
            {
                if(Utilities.isNetworkAvailable(RestartHubActivity.this))
                {
                    SoapObject serverResponse = ServerCallHandler.performServerWSCall(
                            new Server(RestartHubActivity.this), "GetAPList",
                            "http://vendor.example/GetAPList", null);
                    hubsList = new HubList(serverResponse);
                }
                else
                    status = RestartHubActivity.this.getResources().getString(R.string.networkUnavailableMsg);
            }
            catch(Exception e)
            {
                // The "Exception:" prefix separates thrown failures from the network-unavailable
                // message in the alert text.
                status = "Exception:" + e.getMessage();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status)
        {
            handleGetAPResponse(status);
        }
    }

    class RestartHubTask extends AsyncTask<Object, String, String>
    {
        /**
         * Kept on the task so that onPostExecute reports the hub the request was sent for.
         */
        HubDTO hub;

        @Override
        protected String doInBackground(Object... params)
        {
            String status = "OK";
            String macAddress = (String)params[0];
            String loginId = (String)params[1];
            hub = (HubDTO)params[2];

            try
            {
                // Passed with the parameters to the complex-parameter call, mapping the name
                // HubDTO to an empty instance of that class.
                LinkedHashMap<String, Object> mapping = new LinkedHashMap<String, Object>();
                mapping.put("HubDTO", new HubDTO());
                // LinkedHashMap keeps insertion order: macAddress, loginId, accessPoint.
                LinkedHashMap<String, Object> restartAPParams = new LinkedHashMap<String, Object>();
                restartAPParams.put("macAddress",macAddress);
                restartAPParams.put("loginId",loginId);
                restartAPParams.put("accessPoint", hub);

                if(Utilities.isNetworkAvailable(RestartHubActivity.this))
                {
                    // The response is not inspected, so any call that returns without throwing
                    // counts as "OK".
                    SoapObject object = (SoapObject)ServerCallHandler.performGenericComplexParamsWSCall(
                                                new Server(RestartHubActivity.this), "RestartAP",
                                                "http://vendor.example/RestartAP", restartAPParams, mapping);
                }
                else
                    status = RestartHubActivity.this.getResources().getString(R.string.networkUnavailableMsg);
            }
            catch(Exception e)
            {
                status = "Exception:" + e.getMessage();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status)
        {
            handleRestartAPResponse(status, hub);
        }
    }

}
