/*
 * Shows a spinner of report names fetched from a SOAP web service and opens the chosen report's
 * link in a viewer app. onCreate starts a FetchReports task. Its background step calls the service
 * when the network is up and keeps the raw SoapObject. onPostExecute then hands the status and
 * response to handleFetchReportsResponse, which builds the name-to-link map and fills the spinner.
 * That map is shared state: handleViewReport looks up the selected name in it, so the view button
 * does nothing until a fetch has succeeded. onDestroy cancels the fetch and sets a flag that
 * suppresses later alerts.
 */
package com.talrero.techhandheldapp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class ReportsActivity extends FoundationActivity
{
	/**
	 * Maps report name to link, in the order the server returned them, so the spinner lists names
	 * in that order. A repeated name overwrites the earlier link but keeps its first position.
	 * Null until a fetch succeeds.
	 */
	LinkedHashMap<String, String> reportsList;
	/**
	 * Holds only the fetch task, so onDestroy can cancel it.
	 */
	AsyncTask currentAsyncTask = null;
	/**
	 * Set in onDestroy; showAlert checks it so that a task finishing after teardown shows no
	 * dialog.
	 */
	boolean isActivityDestroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportsscreen);
		
		FetchReports fetchReports = new FetchReports();
		currentAsyncTask = fetchReports.execute();
		
	}
	
    /**
     * Any non-OK status or a null response is thrown and turned into an alert, so on failure the
     * spinner is left as it was. Each child of the response is read as a pair: property 0 is the
     * name and property 1 the link. Example: children (A, u1) and (B, u2) give the map {A=u1,
     * B=u2} and spinner entries A, B.
     */
    private void handleFetchReportsResponse(String status, SoapObject response)
    {
        try
        {
            // The status is either "OK" or the failure text from the task, and that text becomes
            // the alert message.
            if(status.compareTo("OK") != 0)
                throw new Exception(status);
            
            if(response == null)
              throw new Exception("No Reports fetched. Please configure");
                        
            int propertyCount = response.getPropertyCount();
            // A fresh map replaces any earlier one, so a second fetch does not merge with the
            // first.
            reportsList = new LinkedHashMap<>();
            for(int rIterator = 0;rIterator < propertyCount; rIterator++)
            {
                SoapObject element = (SoapObject)response.getProperty(rIterator);
                String key = element.getPropertyAsString(0);
                String value = element.getPropertyAsString(1);
                reportsList.put(key, value);
            }

            Spinner reportSpinner = (Spinner)findViewById(R.id.reportNameSpinner);
            // The spinner gets a copy of the key set, in map order, as its item list.
            ArrayAdapter<String> reportAdaptor = new ArrayAdapter<>(this, R.layout.simple_spinner, new ArrayList<String>(reportsList.keySet()));
            reportAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            reportSpinner.setAdapter(reportAdaptor);
                
        }
        catch(Exception e)
        {
            showAlert("Fetch Reports - Failed", "" + e.getMessage());
        }
    }

    public void handleViewReport(View view)
    {
        Spinner reportSpinner = (Spinner)findViewById(R.id.reportNameSpinner);
        String report = (String)reportSpinner.getSelectedItem();
        // Nothing to open when the report list could not be fetched
        if(reportsList == null || report == null)
            return;
        // Looks up the link stored for the selected name; it is always present because the spinner
        // items come from this same map.
        String reportLink = reportsList.get(report);
        openReport(reportLink);
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for that URI.
     */
    public void openReport(String link)
    {
        Uri uri = Uri.parse(link);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(browserIntent);
    }
    
    private void showAlert(String title, String message)
    {
        if(!this.isActivityDestroyed)
        {
            // The dialog is built on the hosting activity from getParent(), not on this one.
            TalreroAlertDialog reportScreenAlert = new TalreroAlertDialog(this.getParent(), title, message);
            reportScreenAlert.show();
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_reports, menu);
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
    	Log.i("REPORT","onPause");
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
    	Log.i("REPORT","onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
    	Log.i("REPORT","onDestroy");
        // cancel(true) may interrupt the background call, and AsyncTask does not run onPostExecute
        // for a cancelled task.
        if(currentAsyncTask != null)
            currentAsyncTask.cancel(true);
        
        isActivityDestroyed = true;
        super.onDestroy();
    }
    
    /**
     * Only shows the back-button dialog; super is not called, so a back press does not finish this
     * screen.
     */
    @Override
	public void onBackPressed()
    {
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this,
				getResources().getString(R.string.BackButtonCaption),
				getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}
	
	class FetchReports extends AsyncTask<String, String, String>
    {
        /**
         * Written by doInBackground and read in onPostExecute on the UI thread. Stays null when
         * the network is down or the call throws.
         */
        SoapObject serverResponse = null;
        
        @Override
        protected String doInBackground(String... params)
        {
            // Status convention: "OK" on success, otherwise the network-unavailable string or the
            // exception message.
            String status = "OK";
            try
            {
                if(Utilities.isNetworkAvailable(ReportsActivity.this))
                    serverResponse = ServerCallHandler.performServerWSCall(
                            new Server(ReportsActivity.this), "GetTechReports",
                            "http://vendor.example/GetTechReports", null);
                else
                    status = ReportsActivity.this.getResources().getString(R.string.networkUnavailableMsg);               
            }
            catch(Exception e)
            {
                status = e.getMessage();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status)
        {
            handleFetchReportsResponse(status, serverResponse);
        }
        
    }

}
