/*
 * Fetches a fixed chain of SOAP web-service lists on background tasks and shows each as a count
 * button in a grid of up to three per row. Tapping a button swaps the grid for a table of that
 * metric's machines. onCreate starts the hub fetch. Each task's onPostExecute calls a handler
 * that, on "OK", stores the list in metricsList, starts the next task and rebuilds the grid. So
 * the calls run one after another: hubs, out of service, no gameplay marked OOS, no gameplay not
 * marked OOS, then zero, one and two coin drops. currentAsyncTask and isActivityDestroyed let
 * onDestroy cancel the task in flight and stop later steps, and any failed step shows an alert and
 * ends the chain.
 */
package com.talrero.techhandheldapp;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.accesspoint.HubList;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.game.machine.MachineDTO;
import com.talrero.parafaithhlibrary.game.machine.MachineList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class DashboardActivity extends FoundationActivity {

    /**
     * Written by FetchHubsTask on its background thread and read on the UI thread; it stays null
     * when the hub fetch fails, but the chain then stops before any metric button exists, so the
     * detail table never reads it.
     */
    HubList hubsList;
    /**
     * LinkedHashMap keeps insertion order, so buttons appear in fetch order; keys are display
     * strings from resources, so a second put with the same key replaces the list instead of
     * adding a button.
     */
    LinkedHashMap<String, ArrayList<MachineDTO>> metricsList;
    /**
     * The single task in flight, replaced by each handler as it starts the next step and cleared
     * after the last one so onDestroy has nothing left to cancel.
     */
    AsyncTask currentAsyncTask=null;
    /**
     * Set in onDestroy; handlers check it before starting the next task or rebuilding the grid,
     * and showAlert checks it before showing a dialog.
     */
    boolean isActivityDestroyed=false;

    /**
     * Only the hub fetch starts here; every later fetch is started from the previous step's
     * handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboardscreen);
        // Created before any task runs because every metric handler puts its list into this map.
        metricsList = new LinkedHashMap<>();

        FetchHubsTask fetchHubsTask = new FetchHubsTask();
        // execute returns the task itself, which is kept so onDestroy can cancel it.
        currentAsyncTask = fetchHubsTask.execute();
    }

    /**
     * Create Grid to show the metrics for hub
     */
    private void createMetricsGrid(){
        // Rebuilds the whole grid from metricsList on each call, so the old rows must be removed
        // first or every button would appear again.
        TableLayout dashboardGridLyt = (TableLayout) findViewById(R.id.dashBoardMetricTableLayout);
        dashboardGridLyt.removeAllViews();

        TableRow gridRow = new TableRow(this);
        TableRow.LayoutParams gridRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        gridRow.setLayoutParams(gridRowParams);
        // One LayoutParams object is shared by every row.
        Iterator<Map.Entry<String,ArrayList<MachineDTO>>> mlIterator = metricsList.entrySet().iterator();

        while(mlIterator.hasNext()) {
            Map.Entry<String,ArrayList<MachineDTO>> metric = mlIterator.next();
            gridRow.addView(getMetricButton(metric.getKey(), metric.getValue()));
            // A row is added once it holds three buttons or when the last entry has been placed;
            // with 5 metrics this gives rows of 3 and 2. An empty map adds no rows.
            if (gridRow.getChildCount() == 3 || !mlIterator.hasNext()) {
                dashboardGridLyt.addView(gridRow);
                // A fresh row is needed because the one just added now has a parent and cannot
                // take more buttons into a new row.
                gridRow = new TableRow(this);
                gridRow.setLayoutParams(gridRowParams);
            }
        }
    }

    /**
     * method to create the button
     */

    private Button getMetricButton(String metricName, ArrayList<MachineDTO> machines){
        // Builds a fixed-size button whose text is the machine count over the metric name, with
        // the machine list kept as its tag for the click handler.
        Button metricButton = new Button(this);
        metricButton.setLayoutParams(new TableRow.LayoutParams(getResources().
                getDimensionPixelOffset(R.dimen.Dashboard_metricButton_width),

        getResources().getDimensionPixelOffset(R.dimen.Dashboard_metricButton_height)));
        // The list travels with the button, so the click handler needs no lookup in metricsList.
        metricButton.setTag(machines);
        metricButton.setGravity(Gravity.CENTER_HORIZONTAL);

        // For 7 machines and name "X" the text is "\n7\nX": first newline at index 0, last at
        // index 2.
        String buttonText = "\n" + machines.size() + "\n" + metricName;
        Spannable spannableText = new SpannableString(buttonText);
        // Covers 0 to 1, the leading newline, at 0.8 size.
        spannableText.setSpan(new RelativeSizeSpan(0.8f), 0,
                buttonText.indexOf("\n") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Covers from just after the first newline up to the last one, 1 to 2 in the example, so
        // the count "7" is drawn 4.2 times larger.
        spannableText.setSpan(new RelativeSizeSpan(4.2f), buttonText.indexOf("\n") + 1,
                buttonText.lastIndexOf("\n"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers the last newline and the name, 2 to the end in the example, at 0.8 size.
        spannableText.setSpan(new RelativeSizeSpan(0.8f), buttonText.lastIndexOf("\n"),
                buttonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        metricButton.setText(spannableText);

        metricButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Button selectedMetricButton = (Button) v;
                    ArrayList<MachineDTO> machinesList = (ArrayList<MachineDTO>) selectedMetricButton.getTag();
                    // Searching back from the text length finds the last newline, so the header
                    // receives "\nX" for text "\n7\nX", with the newline kept.
                    createMetricInfoGrid(machinesList, selectedMetricButton.getText().toString().
                            substring(selectedMetricButton.getText().toString().
                                    lastIndexOf("\n", selectedMetricButton.getText().toString().length())));
                } catch (Exception e) {
                    // Any exception while building the table ends in an alert; ""+ turns a null
                    // message into the text "null".
                    showAlert("Unable to show Metric Information",""+e.getMessage());
                }
            }
        });

        return metricButton;
    }

    /**
     * method to create a grid containing the information of machines
     * @param machinesList
     * @param metricName
     */

    private void createMetricInfoGrid(ArrayList<MachineDTO> machinesList, String metricName){
        // Hides the metric grid and shows the detail layout; handleHideMetricInfoLyt reverses
        // this.
        HorizontalScrollView metricGridLyt = (HorizontalScrollView) findViewById(R.id.dashBoardMetricScrollView);
        RelativeLayout metricInfoLayout = (RelativeLayout) findViewById(R.id.selectedMetricInfoLyt);
        metricGridLyt.setVisibility(View.GONE);
        metricInfoLayout.setVisibility(View.VISIBLE);

        TableLayout metricInfoTableLayout = (TableLayout) findViewById(R.id.dashBoardMetricInfoTableLayout);
        metricInfoTableLayout.removeAllViews();//Removes the previous dashboard metrics information

        TextView metricHeader = (TextView) findViewById(R.id.metricHeader);
        metricHeader.setText(metricName);

        TextView headerTextView;
        TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // Rows are gray and each cell is white with margins, so the gray shows between cells as
        // grid lines.
        TableRow tableHeaderRow = new TableRow(this);
        tableHeaderRow.setBackgroundColor(Color.GRAY);
        tableHeaderRow.setLayoutParams(tableRowLayoutParams);

        // Each header uses the same width dimension as its data column below, which keeps the
        // columns aligned.
        headerTextView = createHeaderTextViewObject("Machine Name",
                getResources().getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_machineName_column_width));
        tableHeaderRow.addView(headerTextView);
        headerTextView = createHeaderTextViewObject("Hub",
                getResources().getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_hub_column_width));
        tableHeaderRow.addView(headerTextView);
        headerTextView = createHeaderTextViewObject("Machine Address",
                getResources().getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_machineAddress_column_width));
        tableHeaderRow.addView(headerTextView);
        headerTextView = createHeaderTextViewObject("Mac Address",
                getResources().getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_macAddress_column_width));
        tableHeaderRow.addView(headerTextView);
        headerTextView = createHeaderTextViewObject("IP Address",
                getResources().getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_ipAddress_column_width));
        tableHeaderRow.addView(headerTextView);

        metricInfoTableLayout.addView(tableHeaderRow);

        // One row per machine; an empty list leaves only the header row.
        for(int mLIterator = 0;mLIterator < machinesList.size(); mLIterator++){
            MachineDTO machine = machinesList.get(mLIterator);
            TableRow machineRow = new TableRow(this);
            machineRow.setLayoutParams(tableRowLayoutParams);
            machineRow.setBackgroundColor(Color.GRAY);

            TextView machineNameField = createRowTextViewObject(machine.getMachineName(),
                    getResources().
                            getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_machineName_column_width));
            TextView machineAddressField = createRowTextViewObject(machine.getMachineAddress(),
                    getResources().
                            getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_machineAddress_column_width));
            TextView macAddressField = createRowTextViewObject(machine.getMacAddress(),
                    getResources().
                            getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_macAddress_column_width));
            TextView ipAddressField = createRowTextViewObject(machine.getIpAddress(),
                    getResources().
                            getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_ipAddress_column_width));
            // A master id with no matching hub gives -1, and the hub cell is then left blank.
            int hubIndex = hubsList.getIndexOf(machine.getMasterId());
            TextView hubField = createRowTextViewObject(hubIndex == -1?
                    "":hubsList.get(hubIndex).getMasterName(),
                    getResources().
                            getDimensionPixelOffset(R.dimen.DashboardActivity_metricInfoTable_hub_column_width));

            // Cells are added in header order, which differs from creation order: the hub cell is
            // made last but goes second.
            machineRow.addView(machineNameField);
            machineRow.addView(hubField);
            machineRow.addView(machineAddressField);
            machineRow.addView(macAddressField);
            machineRow.addView(ipAddressField);
            metricInfoTableLayout.addView(machineRow);
        }
    }

    /**
     * Has the signature Android uses for a layout onClick handler; it only swaps visibility back,
     * and the old table stays until the next open clears it.
     */
    public void handleHideMetricInfoLyt(View view) {
        HorizontalScrollView metricGridLyt = (HorizontalScrollView) findViewById(R.id.dashBoardMetricScrollView);
        RelativeLayout metricInfoLayout = (RelativeLayout) findViewById(R.id.selectedMetricInfoLyt);
        metricGridLyt.setVisibility(View.VISIBLE);
        metricInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Header cell: bold text and 2 px margins, with setWidth fixing the pixel width and
     * setTextSize taking sp units.
     */
    private TextView createHeaderTextViewObject(String textToDisplay, int width){
        TextView textViewField = new TextView(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                                                            TableRow.LayoutParams.FILL_PARENT);
        params.setMargins(2, 2, 2, 2);
        textViewField.setLayoutParams(params);
        textViewField.setWidth(width);
        textViewField.setBackgroundColor(Color.WHITE);
        textViewField.setText(textToDisplay);
        textViewField.setTextColor(Color.BLACK);
        textViewField.setGravity(Gravity.CENTER);
        textViewField.setTypeface(null, Typeface.BOLD);
        textViewField.setPadding(10, 5, 10, 5);
        textViewField.setTextSize(15);

        return textViewField;
    }

    /**
     * Data cell: same as the header cell but not bold and with 1 px margins, so the gray row lines
     * are thinner.
     */
    private TextView createRowTextViewObject(String textToDisplay, int width){
        TextView textViewField = new TextView(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                                                        TableRow.LayoutParams.FILL_PARENT);
        params.setMargins(1, 1, 1, 1);

        textViewField.setWidth(width);
        textViewField.setLayoutParams(params);
        textViewField.setBackgroundColor(Color.WHITE);
        textViewField.setText(textToDisplay);
        textViewField.setTextColor(Color.BLACK);
        textViewField.setGravity(Gravity.CENTER);
        textViewField.setPadding(10, 5, 10, 5);
        textViewField.setTextSize(15);

        return textViewField;
    }

    /**
     * Both a non-OK status and an empty hub list are thrown so they share one alert path; status
     * is never null here because FetchHubsTask always returns a string.
     */
    private void handleGetAPResponse(String status){
        try {
            if (status.compareTo("OK") != 0) {
                throw new Exception(status);
            } else if (hubsList.getHubs().size() == 0) {
                throw new Exception("Hubs List empty. Please configure");
            } else {
                // No grid is built at this step since no metric has been fetched yet.
                if(!isActivityDestroyed) {
                    FetchMachineOOSTask fetchMachineOOSTask = new FetchMachineOOSTask();
                    currentAsyncTask = fetchMachineOOSTask.execute();
                }
            }
        } catch (Exception e) {
            showAlert("Fetch Hubs - Failed", ""+e.getMessage());
        }
    }

    /**
     * The five middle handlers follow this pattern: store the list, start the next task, then
     * rebuild the grid so buttons appear one at a time. onPostExecute runs on the UI thread, so
     * the next handler cannot run before this one returns.
     */
    private void handleGetOOSMachinesResponse(String status, MachineList machinesOOS){
        if ("OK".equals(status)) {
            metricsList.put(getResources().getString(R.string.machinesOOS), machinesOOS.getMachinesList());
            // After destruction the list is still stored, but no next task starts and the grid is
            // not rebuilt.
            if(!isActivityDestroyed) {
                FetchNoGPAndMarkedOOSTask fetchNoGPAndMarkedOOSTask = new FetchNoGPAndMarkedOOSTask();
                currentAsyncTask = fetchNoGPAndMarkedOOSTask.execute();
                createMetricsGrid();
            }
        }
        else{
            // Failure ends the chain; buttons from earlier steps stay on screen. A null status
            // shows as "null".
            showAlert("Fetch Machines Out Of Service - Failed", ""+status);
        }

    }

    /**
     * Third step; on success it starts the no gameplay, not marked OOS fetch.
     */
    private void handleGetNoGPMarkedOOSResponse(String status, MachineList noGPMarkedOOS){
        if ("OK".equals(status)) {
            metricsList.put(getResources().getString(R.string.noGamePlayAndMarkedOOS), noGPMarkedOOS.getMachinesList());
            if(!isActivityDestroyed) {
                FetchNoGPAndNotMarkedOOSTask fetchNoGPAndNotMarkedOOSTask = new FetchNoGPAndNotMarkedOOSTask();
                currentAsyncTask = fetchNoGPAndNotMarkedOOSTask.execute();
                createMetricsGrid();
            }
        }
        else{
            showAlert("Fetch Machines no GP and marked OOS - Failed", ""+status);
        }
    }

    /**
     * Fourth step; on success it starts the zero coin drop fetch.
     */
    private void handleGetNoGPNotMarkedOOSResponse(String status, MachineList noGPNotMarkedOOS){

        if ("OK".equals(status)) {
            metricsList.put(getResources().getString(R.string.noGamePlayAndNotMarkedOOS), noGPNotMarkedOOS.getMachinesList());
            if(!isActivityDestroyed) {
                FetchGameWithZeroCDTask fetchGameWithZeroCDTask = new FetchGameWithZeroCDTask();
                currentAsyncTask = fetchGameWithZeroCDTask.execute();
                createMetricsGrid();
            }
        }
        else{
            showAlert("Fetch Machines no GP and not marked OOS - Failed", ""+status);
        }

    }

    /**
     * Fifth step; on success it starts the one coin drop fetch.
     */
    private void handleGetGamesWithZeroCDResponse(String status, MachineList zeroCD){
        if ("OK".equals(status)) {
            metricsList.put(getResources().getString(R.string.gameWitZeroCoinDrop), zeroCD.getMachinesList());
            if(!isActivityDestroyed) {
                FetchGameWithOneCDTask fetchGameWithOneCDTask = new FetchGameWithOneCDTask();
                currentAsyncTask = fetchGameWithOneCDTask.execute();
                createMetricsGrid();
            }
        }
        else{
            showAlert("Fetch Machines with Zero Coin Drops - Failed", ""+status);
        }
    }

    /**
     * Sixth step; on success it starts the two coin drop fetch.
     */
    private void handleGetGamesWithOneCDResponse(String status, MachineList oneCD){

        if ("OK".equals(status)) {
            metricsList.put(getResources().getString(R.string.gameWitOneCoinDrop), oneCD.getMachinesList());
            if(!isActivityDestroyed) {
                FetchGameWithTwoCDTask fetchGameWithTwoCDTask = new FetchGameWithTwoCDTask();
                currentAsyncTask = fetchGameWithTwoCDTask.execute();
                createMetricsGrid();
            }
        }
        else{
            showAlert("Fetch Machines with One Coin Drops - Failed", ""+status);
        }
    }

    /**
     * Last step: there is no next task, so currentAsyncTask is cleared and the grid is rebuilt
     * once more.
     */
    private void handleGetGamesWithTwoCDResponse(String status, MachineList twoCD){

        if ("OK".equals(status)) {
            metricsList.put(getResources().getString(R.string.gameWitTwoCoinDrop), twoCD.getMachinesList());
            currentAsyncTask = null;
            createMetricsGrid();
        }
        else{
            showAlert("Fetch Machines with Two Coin Drops - Failed", ""+status);
        }
    }

    /**
     * Runs the GetAPList SOAP call off the UI thread and parses it into hubsList; the execute
     * parameters are ignored.
     */
    class FetchHubsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            SoapObject serverResponse;
            String status = "OK";

            try {
                // When offline, no call is made and the status becomes the resource message, which
                // the handler treats as a failure because it is not "OK".
                if (Utilities.isNetworkAvailable(DashboardActivity.this)) {
                    serverResponse = ServerCallHandler.performServerWSCall(new Server(DashboardActivity.this),
                            "GetAPList", "http://vendor.example/GetAPList", null);
                    hubsList = new HubList(serverResponse);
                } else {
                    status = getResources().getString(R.string.networkUnavailableMsg);
                }

            } catch (Exception e) {
                // The "Exception:" prefix keeps the status non-null even when the exception has no
                // message.
                status = "Exception:" + e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            // Runs on the UI thread after doInBackground returns.
            handleGetAPResponse(status);
        }

    }

    /**
     * Fetches out of service machines; the parsed list is held in a task field so onPostExecute
     * can pass it on, and it stays null when the status is not "OK".
     */
    class FetchMachineOOSTask extends AsyncTask<String, String, String> {

        MachineList machinesOOS;

        @Override
        protected String doInBackground(String... params) {
            SoapObject serverResponse;
            String status = "OK";

            try {
                if (Utilities.isNetworkAvailable(DashboardActivity.this)) {
                    serverResponse = ServerCallHandler.performServerWSCall(new Server(DashboardActivity.this),
                            "GetOutofServiceMachines", "http://vendor.example/GetOutofServiceMachines", null);
                    machinesOOS = new MachineList(serverResponse);
                } else {
                    status = getResources().getString(R.string.networkUnavailableMsg);
                }

            } catch (Exception e) {
                // getMessage can be null; the handler's "OK".equals then fails and the alert shows
                // "null".
                status = e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            handleGetOOSMachinesResponse(status, machinesOOS);
        }

    }

    /**
     * Fetches machines with no gameplay that are marked out of service, for
     * handleGetNoGPMarkedOOSResponse.
     */
    class FetchNoGPAndMarkedOOSTask extends AsyncTask<String, String, String> {

        MachineList noGPMarkedOOS;

        @Override
        protected String doInBackground(String... params) {
            SoapObject serverResponse;
            String status = "OK";

            try {
                if (Utilities.isNetworkAvailable(DashboardActivity.this)) {
                    serverResponse = ServerCallHandler.performServerWSCall(new Server(DashboardActivity.this),
                            "GetNoGamePlayMarkedOutOfServiceMachines", "http://vendor.example/GetNoGamePlayMarkedOutOfServiceMachines", null);
                    noGPMarkedOOS = new MachineList(serverResponse);
                } else {
                    status = getResources().getString(R.string.networkUnavailableMsg);
                }

            } catch (Exception e) {
                status = e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            handleGetNoGPMarkedOOSResponse(status, noGPMarkedOOS);
        }

    }

    /**
     * Fetches machines with no gameplay that are not marked out of service, for
     * handleGetNoGPNotMarkedOOSResponse.
     */
    class FetchNoGPAndNotMarkedOOSTask extends AsyncTask<String, String, String> {

        MachineList noGPNotMarkedOOS;

        @Override
        protected String doInBackground(String... params) {
            SoapObject serverResponse;
            String status = "OK";

            try {
                if (Utilities.isNetworkAvailable(DashboardActivity.this)) {
                    serverResponse = ServerCallHandler.performServerWSCall(new Server(DashboardActivity.this),
                            "GetNoGamePlayNotMarkedOutOfServiceMachines", "http://vendor.example/GetNoGamePlayNotMarkedOutOfServiceMachines", null);
                    noGPNotMarkedOOS = new MachineList(serverResponse);
                } else {
                    status = getResources().getString(R.string.networkUnavailableMsg);
                }

            } catch (Exception e) {
                status = e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            handleGetNoGPNotMarkedOOSResponse(status, noGPNotMarkedOOS);
        }

    }

    /**
     * Fetches machines with no coin drops, for handleGetGamesWithZeroCDResponse.
     */
    class FetchGameWithZeroCDTask extends AsyncTask<String, String, String> {

        MachineList zeroCD;

        @Override
        protected String doInBackground(String... params) {
            SoapObject serverResponse;
            String status = "OK";

            try {
                if (Utilities.isNetworkAvailable(DashboardActivity.this)) {
                    serverResponse = ServerCallHandler.performServerWSCall(new Server(DashboardActivity.this),
                            "GetMachinesWithNoCoinDrops", "http://vendor.example/GetMachinesWithNoCoinDrops", null);
                    zeroCD = new MachineList(serverResponse);
                } else {
                    status = getResources().getString(R.string.networkUnavailableMsg);
                }

            } catch (Exception e) {
                status = e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            handleGetGamesWithZeroCDResponse(status, zeroCD);
        }

    }

    /**
     * Fetches machines with one coin drop, for handleGetGamesWithOneCDResponse.
     */
    class FetchGameWithOneCDTask extends AsyncTask<String, String, String> {

        MachineList oneCD;

        @Override
        protected String doInBackground(String... params) {
            SoapObject serverResponse;
            String status = "OK";

            try {
                if (Utilities.isNetworkAvailable(DashboardActivity.this)) {
                    serverResponse = ServerCallHandler.performServerWSCall(new Server(DashboardActivity.this),
                            "GetMachinesWithOneCoinDrop", "http://vendor.example/GetMachinesWithOneCoinDrop", null);
                    oneCD = new MachineList(serverResponse);
                } else {
                    status = getResources().getString(R.string.networkUnavailableMsg);
                }

            } catch (Exception e) {
                status = e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            handleGetGamesWithOneCDResponse(status, oneCD);
        }

    }

    /**
     * Fetches machines with two coin drops, the last step, for handleGetGamesWithTwoCDResponse.
     */
    class FetchGameWithTwoCDTask extends AsyncTask<String, String, String> {

        MachineList twoCD;

        @Override
        protected String doInBackground(String... params) {
            SoapObject serverResponse;
            String status = "OK";

            try {
                if (Utilities.isNetworkAvailable(DashboardActivity.this)) {
                    serverResponse = ServerCallHandler.performServerWSCall(new Server(DashboardActivity.this),
                            "GetMachinesWithTwoCoinDrops", "http://vendor.example/GetMachinesWithTwoCoinDrops", null);
                    twoCD = new MachineList(serverResponse);
                } else {
                    status = getResources().getString(R.string.networkUnavailableMsg);
                }

            } catch (Exception e) {
                status = e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            handleGetGamesWithTwoCDResponse(status, twoCD);
        }

    }

    /**
     * The dialog is built on getParent(), the enclosing activity when this one runs embedded as a
     * child, and is skipped once this activity is destroyed.
     */
    private void showAlert(String title, String message){
        if(!isActivityDestroyed) {
            TalreroAlertDialog daskboardScreenAlert = new TalreroAlertDialog(getParent(), title, message);
            daskboardScreenAlert.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dash_board, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Nothing is paused here; the running fetch continues until onDestroy cancels it.
        super.onPause();


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the thread running the SOAP call; the flag is set right after
        // so any handler that still runs starts no further task.
        if(currentAsyncTask != null){
            currentAsyncTask.cancel(true);
        }
        isActivityDestroyed=true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back press shows a dialog and does not call super, so this method itself does not
        // finish the activity.
        TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this, getResources().getString(R.string.BackButtonCaption), getResources().getString(R.string.BackButtonMessage));
        backButtonDBox.show();
    }
}
