/*
 * Lets a technician find game machines, mark them out of service or back in service with a reason
 * code and remarks, and send those changes to the server. On creation it chains background
 * fetches: reason codes first, then the machine list, then hubs while hubsList is still null. Each
 * task's onPostExecute passes its status to a handler on the UI thread, and that handler starts
 * the next step. A search filters the cached machine list and builds one table row per match; the
 * checkbox tag "Updated" marks the rows the user toggled. Saving turns those rows into adjusted
 * machine copies and, once confirmed, posts each one to the server, then reloads the machines if
 * any were sent.
 */
package com.talrero.techhandheldapp;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.accesspoint.HubDTO;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MarkMachineStatusActivity extends FoundationActivity  {
	DeviceEnvironment deviceEnvironment;
	PreferencesHandler preferencesHandler;
	AsyncTask currentAsyncTask = null;
	/**
	 * Assigned on a background thread by FetchHubsTask and stays null until that succeeds;
	 * handleGetAllMachinesResponse uses the null check to decide whether hubs still need fetching.
	 */
	HubList hubsList;
	/**
	 * Set in onDestroy and checked before chaining tasks and before showing alerts, because task
	 * results can arrive after the screen is gone.
	 */
	boolean isActivityDestroyed = false;
	/**
	 * Replaced on every FetchMachinesTask run; handleSearchMachine does nothing while it is null.
	 */
	MachineList machinesList;
	/**
	 * Built by each save: the key is a rebuilt copy of a toggled machine and the value is the list
	 * [reasonCode, remarks], read by index in UpdateMachinesTask; LinkedHashMap keeps the table
	 * order when sending.
	 */
	LinkedHashMap<MachineDTO, List<String>> updatedMachines;
	/**
	 * Index 0 is always the "--Select--" placeholder; stays null when the reason-code fetch fails
	 * or returns no codes.
	 */
	ArrayList<String> reasonCodeList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.markmachinestatusscreen);
	    
	    try {
	    	deviceEnvironment = new DeviceEnvironment(this);
	    	preferencesHandler = new PreferencesHandler(this);
	    	FetchReasonCodeTask fetchReasonCodeTask = new FetchReasonCodeTask();
			// Only the reason codes are requested here; machines and hubs are loaded later from
			// the completion handlers in that order.
			currentAsyncTask = fetchReasonCodeTask.execute();
			
			((EditText)findViewById(R.id.labelMachinesEntryFieldInMarkMachine)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// Gaining focus on the name field clears it and the result grid, so each new
					// search starts from an empty table.
					if(hasFocus) {
						EditText machineNameEntryField = (EditText)findViewById(R.id.labelMachinesEntryFieldInMarkMachine);
						TableLayout machineDetailsTableLayout  = (TableLayout)findViewById(R.id.machineDetailsTableLayout);
						
						machineNameEntryField.setText("");
						machineDetailsTableLayout.removeAllViews();
					}
				}
			});
	    }
	    catch(DeviceEnvironment.DeviceEnvironmentException e) {
	    		showAlert("Device Environment Setup - Failed", ""+e.getMessage());
	    }
	}
	/**
	 * Runs on the UI thread after FetchReasonCodeTask. It rebuilds reasonCodeList as the
	 * placeholder plus each child's "Value" property, so a response with two codes A and B gives
	 * ["--Select--", A, B]. With zero children the list is left as it was (null on first load),
	 * and rows then get an empty spinner. A non-OK status is thrown into the catch and shown as an
	 * alert, which also stops the chain: machines are then not fetched.
	 */
	private void handleGetReasonCodeResponse(String status, SoapObject serverResponse) {
		try {
			if(status.compareTo("OK") == 0) {
				int propertyCount = serverResponse.getPropertyCount();
				if (propertyCount > 0) {
					reasonCodeList = new ArrayList<String>();
					reasonCodeList.add("--Select--");
					for(int i = 0; i < propertyCount; i++)
					{
						SoapObject currentElementSoapObject = (SoapObject)serverResponse.getProperty(i);
						String value = currentElementSoapObject.getPrimitivePropertyAsString("Value");
						reasonCodeList.add(value);
					}
				} 
			}
			else
				throw new Exception(status);
			
			// The machine fetch starts only after a successful reason-code response and only if
			// the screen still exists.
			if(!isActivityDestroyed) {
				FetchMachinesTask fetchMachinesTask = new FetchMachinesTask();
				fetchMachinesTask.execute();
			}
		} catch (Exception e) {
			showAlert("Fetch Reason Code - Failed", "" + e.getMessage());
		}
	}
	
	/**
	 * Runs after FetchMachinesTask. A non-OK status or an empty list shows an alert and leaves the
	 * buttons unchanged. On the first load hubsList is null, so hubs are fetched next. After a
	 * reload triggered by an update, hubs already exist, so the three buttons are re-enabled and
	 * the reset button is clicked programmatically to clear the old grid.
	 */
	private void handleGetAllMachinesResponse(String status) {
		
		try {
			if(status.compareTo("OK") == 0) {
				if(machinesList.size() == 0)
					throw new Exception("Machine list empty. Please configure");
				else {
					if(hubsList == null) {
						if(!isActivityDestroyed) {
							FetchHubsTask fetchHubsTask = new FetchHubsTask();
							currentAsyncTask = fetchHubsTask.execute();
						}
					} else {
						((Button)findViewById(R.id.updateMachinesStatus)).setEnabled(true);
						((Button)findViewById(R.id.resetHubMachinesTable)).setEnabled(true);
						((Button)findViewById(R.id.searchButtonInMarkMachine)).setEnabled(true);
						((Button)findViewById(R.id.resetHubMachinesTable)).performClick();
					}
				}
			}
			else
				throw new Exception(status);
	    } catch (Exception e) {
			showAlert("Fetch Machines - Failed", ""+e.getMessage());
		}
	}
	
	/**
	 * Runs after FetchHubsTask. When any hubs came back, a "--Select--" placeholder hub is
	 * inserted at index 0 so the spinner starts with no real hub chosen. Only the reset button is
	 * enabled here; the update and search buttons are enabled only in
	 * handleGetAllMachinesResponse.
	 */
	private void handleGetAPResponse(String status) {
			
			if (status.compareTo("OK") != 0)
					showAlert("Fetch Hubs - Failed", "" + status);
			else {
				if (hubsList.size() > 0)
					hubsList.add(0, new HubDTO(-1, "--Select--", -1, -1, "", "N", "" ,
									           "", "", "", -1, "-1", -1, "", false, false));

				Spinner hubSpinner = (Spinner) findViewById(R.id.hubsSpinner);
				ArrayAdapter<HubDTO> hubDataAdaptor = new ArrayAdapter<HubDTO>(this, R.layout.simple_spinner, hubsList.getHubs());
				hubDataAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				hubSpinner.setAdapter(hubDataAdaptor);
				
				((Button)findViewById(R.id.resetHubMachinesTable)).setEnabled(true);
			}
	}
	
	/**
	 * Rebuilds the grid as a header row followed by one row per machine, with four children in a
	 * fixed order: name TextView (0), OOS CheckBox (1), reason Spinner (2) and remarks EditText
	 * (3). The checkbox and spinner listeners and handleSaveUpdatedMachineStatus read cells by
	 * these indices, so reordering the children breaks them. The reason and remarks cells start
	 * disabled even for machines already out of service and are enabled only when the user toggles
	 * the box.
	 */
	public void createTableLayout(ArrayList<MachineDTO> hubMachines) {
		TableLayout machineDetailsTableLayout  = (TableLayout)findViewById(R.id.machineDetailsTableLayout);
		CheckBox OOSCheckBox;
		Spinner reasonCodeSpinner;
		EditText remarks;
		machineDetailsTableLayout.requestFocus();
		machineDetailsTableLayout.removeAllViews();				
		
		TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TableRow tableHeaderRow = new TableRow(this);
		tableHeaderRow.setLayoutParams(tableRowLayoutParams);
		TextView headerTextView = createHeaderTextViewObject("Machine Name");
		// Header cells use the same width dimensions as the data cells, so the columns line up.
		headerTextView.setWidth(getResources().getDimensionPixelOffset(R.dimen.MarkMachineStatusActivity_machineDetailsTable_machineName_column_width));
		tableHeaderRow.addView(headerTextView);
		headerTextView = createHeaderTextViewObject("OOS");
		headerTextView.setWidth(getResources().getDimensionPixelOffset(R.dimen.MarkMachineStatusActivity_machineDetailsTable_outOfService_column_width));
		tableHeaderRow.addView(headerTextView);
		headerTextView = createHeaderTextViewObject("Reason Code");
		headerTextView.setWidth(getResources().getDimensionPixelOffset(R.dimen.MarkMachineStatusActivity_machineDetailsTable_reasonCode_column_width));
		tableHeaderRow.addView(headerTextView);
		headerTextView = createHeaderTextViewObject("Remarks");
		headerTextView.setWidth(getResources().getDimensionPixelOffset(R.dimen.MarkMachineStatusActivity_machineDetailsTable_remarks_column_width));
		tableHeaderRow.addView(headerTextView);
		machineDetailsTableLayout.addView(tableHeaderRow);
	
		try	{
				for(int hMIterator = 0; hMIterator < hubMachines.size(); hMIterator++) {
					TableRow row = new TableRow(this);
					row.setLayoutParams(tableRowLayoutParams);
					
					MachineDTO machine = hubMachines.get(hMIterator);
					// The tag lets the save step recover the source machine from the row.
					row.setTag(machine);
					
					//======================================
					//Setting Machine Name = ROW COLUMN[0]
					//======================================
					TextView machineName =  new TextView(this);
					machineName.setText(machine.getMachineName());
					machineName.setWidth(getResources().getDimensionPixelOffset(R.dimen.MarkMachineStatusActivity_machineDetailsTable_machineName_column_width));
					
					//======================================
					//Setting OOS = ROW COLUMN[1]
					//======================================
					OOSCheckBox  = new CheckBox(this);
					TableRow.LayoutParams checkboxParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					checkboxParams.setMargins(1, 1, 1, 1);
					checkboxParams.gravity = Gravity.CENTER;
					OOSCheckBox.setLayoutParams(checkboxParams);
					
					//===================================================================
					//If Machine OOS - pre-check the box
					//===================================================================
					if(machine.isOutOfService())
						OOSCheckBox.setChecked(true);
					
					//===================================================================================================================
					//When a user checks/unchecks the box set/reset the tag i.e. used during save to know which machines got updated.
					//===================================================================================================================
				    OOSCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				    	
						// Registered after the pre-check, so the initial checked state does not
						// mark the row. Each toggle flips the tag between null and "Updated", so
						// an even number of toggles returns the row to untouched. Example: a
						// pre-checked machine unchecked once gets tag "Updated" with isChecked
						// false, leaves the reason and remarks disabled, and is saved as back in
						// service with empty strings; checking it again clears the tag and inputs,
						// and save skips the row.
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						{
							CheckBox selectedCheckbox = (CheckBox)buttonView;
							TableRow checkboxRow = (TableRow)selectedCheckbox.getParent();
							Spinner rCodeSpinner = (Spinner)checkboxRow.getChildAt(2);
							EditText rEditText = (EditText)checkboxRow.getChildAt(3);
						
							if (selectedCheckbox.getTag() == null) {
								selectedCheckbox.setTag("Updated");
								
								if (isChecked) {
									//===============================================
									//Open the reason code dropdown, or focus the remarks if there are no reason codes
									//===============================================
									rCodeSpinner.setEnabled(true);
									rEditText.setEnabled(true);
									// The count includes the placeholder, so any loaded codes open
									// the dropdown; with no codes the adapter is empty and focus
									// goes to the remarks instead.
									if(rCodeSpinner.getAdapter().getCount() > 0)
										rCodeSpinner.performClick();
									else
										rEditText.requestFocus();
								}
							}
							else {
								selectedCheckbox.setTag(null);
								// Undoing a toggle resets the spinner to the placeholder and
								// clears the remarks, so stale inputs are not sent later.
								rCodeSpinner.setSelection(0);
								rCodeSpinner.setEnabled(false);
								rEditText.setText("");
								rEditText.setEnabled(false);
							}
						}
				    });
					
					//======================================
					//Setting Reason Code = ROW COLUMN[2] 
					//======================================
					reasonCodeSpinner = new Spinner(this);
					reasonCodeSpinner.setLayoutParams(new TableRow.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.MarkMachineStatusActivity_machineDetailsTable_reasonCode_column_width), LayoutParams.MATCH_PARENT));
					// Every row's adapter wraps the same reasonCodeList; a null list gives an
					// empty adapter, and the count checks in the listener and in save then skip
					// the reason code.
					ArrayAdapter<String> reasonCodeAdaptor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reasonCodeList == null? new ArrayList<String>() : reasonCodeList);
					reasonCodeAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					reasonCodeSpinner.setAdapter(reasonCodeAdaptor);
					reasonCodeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 is the placeholder, which also covers the initial
							// selection Android reports when the spinner is first laid out.
							if(position != 0) {
								// Walks from the selected item view up to the spinner and its row
								// to reach the remarks cell at index 3.
								Spinner rCSpinner = (Spinner)view.getParent();
								TableRow spinnerRow = (TableRow)rCSpinner.getParent();
								EditText remEditText = (EditText)spinnerRow.getChildAt(3);
								remEditText.setEnabled(true);
								remEditText.requestFocus();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					reasonCodeSpinner.setEnabled(false);
					
					
					//======================================
					//Setting Remarks = ROW COLUMN[3]
					//======================================
					remarks = new EditText(this);
					// Remarks are capped at 200 characters and kept to a single line.
					remarks.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
					remarks.setSingleLine();
					remarks.setEnabled(false);
					
					row.addView(applyEffectsToView(machineName));
					row.addView(OOSCheckBox);
					row.addView(reasonCodeSpinner);
					row.addView(applyEffectsToView(remarks));
					
				    machineDetailsTableLayout.addView(row);
				}
		} catch (Exception e) {
			        showAlert("Machines Grid Construction Failed", "" + e.getMessage());
		}
	}
	
	/**
	 * Header cells are bold white text on dark grey; the text size comes from a dimension passed
	 * through Utilities.getFontSize with the display density.
	 */
	private TextView createHeaderTextViewObject(String textToDisplay){
			TextView textViewField = new TextView(this);
			TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(2, 2, 2, 2);
			textViewField.setLayoutParams(params);
			textViewField.setText(textToDisplay);
			textViewField.setBackgroundColor(Color.DKGRAY);
			textViewField.setTextColor(Color.WHITE);
			textViewField.setGravity(Gravity.CENTER);
			textViewField.setTypeface(null, Typeface.BOLD);
			textViewField.setPadding(5, 5, 5, 5);
			textViewField.setTextSize(Utilities.getFontSize(getResources().getDimension(R.dimen.MarkMachineStatusActivity_machineDetailsTable_textSize), getResources().getDisplayMetrics().density));
			
			return textViewField;
	}
	
	/**
	 * Compares exact class names instead of using instanceof, so an EditText (a TextView subclass)
	 * gets only the second branch, and any other view type is returned unchanged.
	 */
	private View applyEffectsToView(View view) {
			
			if(view.getClass().getName().equals(TextView.class.getName())) {
					TextView viewField = (TextView)view;
					TableRow.LayoutParams rowElementsLytParam = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					rowElementsLytParam.setMargins(1, 1, 1, 1);
					viewField.setLayoutParams(rowElementsLytParam);
					viewField.setGravity(Gravity.CENTER);
					viewField.setTextSize(Utilities.getFontSize(getResources().getDimension(R.dimen.MarkMachineStatusActivity_machineDetailsTable_textSize), getResources().getDisplayMetrics().density));

					viewField.setPadding(10, 5, 10, 5);
			}
			
			else if(view.getClass().getName().equals(EditText.class.getName())) {
					TextView viewField = (TextView)view;
					viewField.setBackgroundResource(android.R.drawable.editbox_background);
					viewField.setTextColor(Color.BLACK);
					viewField.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					viewField.setTextSize(Utilities.getFontSize(getResources().getDimension(R.dimen.MarkMachineStatusActivity_machineDetailsTable_textSize), getResources().getDisplayMetrics().density));
					// The remarks cell width matches the remarks header column.
					viewField.setWidth(getResources().getDimensionPixelOffset(R.dimen.MarkMachineStatusActivity_machineDetailsTable_remarks_column_width));
			}
			
			return view;
	}
	
	/**
	 * View-taking overload so it can serve as a button click handler; it only delegates.
	 */
	public void handleReset(View view) {
			handleReset();
	}
	
	/**
	 * Clears the search inputs and the grid; the hub spinner returns to index 0 (the placeholder
	 * when hubs exist) only if its adapter has entries. The cached machine list is kept.
	 */
	public void handleReset() {
		Spinner hubSpinner = (Spinner)findViewById(R.id.hubsSpinner);
		EditText machineNameEntryField = (EditText)findViewById(R.id.labelMachinesEntryFieldInMarkMachine);
		CheckBox fetchOnlyOOSMachines = (CheckBox)findViewById(R.id.fetchOnlyOOSMachines);
		
		if(hubSpinner.getAdapter().getCount() > 0)
			 hubSpinner.setSelection(0);
		
		machineNameEntryField.setText("");
		fetchOnlyOOSMachines.setChecked(false);
		
		TableLayout machineDetailsTableLayout  = (TableLayout)findViewById(R.id.machineDetailsTableLayout);
		machineDetailsTableLayout.removeAllViews();
	}
	
	/**
	 * Row 0 is the header, so the scan starts at 1, and only rows tagged "Updated" are collected.
	 * A row checked as out of service needs a reason other than the placeholder (when codes exist)
	 * and non-empty remarks. The first row that fails shows an alert and aborts the whole save, so
	 * nothing is sent. Rows unchecked back to in service are sent with empty reason and remarks.
	 * Yes starts UpdateMachinesTask and disables the buttons until the response arrives; No calls
	 * handleReset, which discards the grid and its selections.
	 */
	public void handleSaveUpdatedMachineStatus(View view) {
		
		try {
			// A fresh map on each press, so rows collected by an earlier aborted attempt are not
			// carried over.
			updatedMachines = new LinkedHashMap<MachineDTO, List<String>>();
			TableLayout machineDetailsTableLayout  = (TableLayout)findViewById(R.id.machineDetailsTableLayout);
			for(int tRIterator = 1; tRIterator < machineDetailsTableLayout.getChildCount(); tRIterator++) {
			
				TableRow  tableRow = (TableRow)machineDetailsTableLayout.getChildAt(tRIterator);
				CheckBox rowCheckBox = (CheckBox)tableRow.getChildAt(1);
				if(rowCheckBox.getTag() != null && rowCheckBox.getTag().toString().compareTo("Updated") == 0) {
					MachineDTO rowMachine = (MachineDTO)tableRow.getTag();
					Spinner reasonCodeSpinner = (Spinner)tableRow.getChildAt(2);
					EditText remarksEditText = (EditText)tableRow.getChildAt(3);
					String reasonCode = "";
					String remarks = "";
					
					if (rowCheckBox.isChecked()) {
						if (reasonCodeSpinner.getAdapter().getCount() > 0) {
							if (reasonCodeSpinner.getSelectedItemPosition() == 0) {
								showAlert("Invalid Reason Code",
										"Please select Reason Code for " + rowMachine.getMachineName());
								return;
							} else
								reasonCode = (String) reasonCodeSpinner.getSelectedItem();
						}

						// Only an exactly empty string is rejected; remarks of " " pass.
						if (remarksEditText.getText().toString().compareTo("") == 0) {
							showAlert("Invalid Remarks",
									"Please enter Remarks for " + rowMachine.getMachineName());
							return;
						} else
							remarks = remarksEditText.getText().toString();
					}
				
					MachineDTO updatableMachine = (MachineDTO)tableRow.getTag();
					ArrayList<MachineAttributeDTO> updatedAttributesList = setOutOfService(updatableMachine.getMachineAttributes(), rowCheckBox.isChecked());
					
					// A new MachineDTO is built from every field of the row's machine with the
					// adjusted attribute list, so the tag object itself is not modified here.
					MachineDTO newMachine = new MachineDTO(updatableMachine.getMachineId(), updatableMachine.getMachineName(), 
														   updatableMachine.getMachineAddress(), updatableMachine.getGameId(), updatableMachine.getMasterId(),
														   updatableMachine.getNotes(), updatableMachine.getLastUpdatedDate(), updatableMachine.getLastUpdatedUser(), 
														   updatableMachine.getTicketAllowed(), updatableMachine.getActiveFlag(), updatableMachine.getTimerMachine(),
														   updatableMachine.getTimerInterval(), updatableMachine.getGroupTimer(), updatableMachine.getNumberOfCoins(),
														   updatableMachine.getTicketMode(), updatableMachine.getCustomDataSetId(), updatableMachine.getThemeId(),
														   updatableMachine.getThemeNumber(), updatableMachine.getShowAd(), updatableMachine.getGuid(),
														   updatableMachine.getSiteId(), updatableMachine.getIpAddress(), updatableMachine.getTcpPort(), 
														   updatableMachine.getMacAddress(),updatableMachine.getDescription(), updatableMachine.getSerialNumber(),
														   updatableMachine.getMachineTag(), updatableMachine.getSoftwareVersion(), 
														   		updatableMachine.isSynchStatus(), updatableMachine.getPurchasePrice(), updatableMachine.getReaderType(),
														   		updatableMachine.getPayoutCost(), updatableMachine.getInventoryLocationId(), updatableMachine.getReferenceMachineId(),
														   			updatableMachine.getExternalMachineReference(), updatedAttributesList);
					
					updatedMachines.put(newMachine, Arrays.asList(reasonCode, remarks));
				}
			}
			
			if(updatedMachines.size() == 0) {
				showAlert("No Machines Updated", "Please mark a machine Out of Service or In Service");
			}
			else {
				//=====================================================
				//Ask for confirmation before sending the updates.
				//=====================================================
				TalreroAlertDialog oosConfirmationPrompt = new TalreroAlertDialog(getParent(), "Out Of Service", "Do you want to Complete this Action?");
				// Not cancelable, so the user must choose Yes or No.
				oosConfirmationPrompt.setCancelable(false);
				
				oosConfirmationPrompt.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							String mac = deviceEnvironment.getMacId();
							// Preference index 0 is what is sent as the login id.
							String loginId = preferencesHandler.getSharedPreferenceValue(0);
							UpdateMachinesTask updateMachinesTask = new UpdateMachinesTask();
							currentAsyncTask = updateMachinesTask.execute(mac, loginId, updatedMachines);
							((Button)findViewById(R.id.updateMachinesStatus)).setEnabled(false);
							((Button)findViewById(R.id.resetHubMachinesTable)).setEnabled(false);
							((Button)findViewById(R.id.searchButtonInMarkMachine)).setEnabled(false);
						} catch (PreferencesHandler.SavePreferencesException e) {
							showAlert("Preferences Fetch - Failed", ""+e.getMessage());
						}
					}
				});
				
				oosConfirmationPrompt.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleReset();
					}
				});
				
				oosConfirmationPrompt.show();
			}
		} catch (Exception e) {
			showAlert("Update Machine - Failed", "Exception : "+e.getMessage());
		}
	}
	
	// Returns the attributes with OUT_OF_SERVICE matching the checkbox state; a changed value
	// is sent as a MACHINE attribute (id -1 if it was inherited from another context).
	private ArrayList<MachineAttributeDTO> setOutOfService(ArrayList<MachineAttributeDTO> existingMachineAttributes, boolean oosCheckboxStatus) {
		// Only an OUT_OF_SERVICE attribute whose value differs from the checkbox is replaced; "1"
		// counts as out of service and any other value as in service. Example: a value of "0" from
		// a non-MACHINE context with the box checked becomes a new attribute with id -1, value "1"
		// and context "MACHINE". If the machine has no OUT_OF_SERVICE attribute, the list is
		// returned with the same entries.
		ArrayList<MachineAttributeDTO> updatedAttributes = new ArrayList<MachineAttributeDTO>();
		for(int mAIterator = 0; mAIterator < existingMachineAttributes.size(); mAIterator++) {
			MachineAttributeDTO attributeDTO = existingMachineAttributes.get(mAIterator);
			
			if(attributeDTO.getAttributeName().compareTo("OUT_OF_SERVICE") == 0) {
				boolean oosAttributeValue;
				
				if(attributeDTO.getAttributeValue().compareTo("1") == 0)
					oosAttributeValue = true;
				else
					oosAttributeValue = false;
				
				if(oosAttributeValue != oosCheckboxStatus) {
					MachineAttributeDTO updatedAttribute = new MachineAttributeDTO((attributeDTO.getContextOfAttribute().compareTo("MACHINE") != 0?-1:attributeDTO.getAttributeId()), attributeDTO.getAttributeName(), oosCheckboxStatus == true?"1":"0", true,
							attributeDTO.getIsFlag(), attributeDTO.getIsSoftwareAttribute(),
							"MACHINE", attributeDTO.getGuid());
					updatedAttributes.add(updatedAttribute);
				}
				else {
					updatedAttributes.add(attributeDTO);
				}
			}
			else {
				updatedAttributes.add(attributeDTO);
			}
		}
		return updatedAttributes;
	}
	
	/**
	 * The count is the number of calls that returned before the task stopped; for example, if the
	 * third of five machines throws, the status carries the exception and the count is 2. Success
	 * only shows an alert, while a failure also re-enables the buttons.
	 */
	private void handleUpdateMachineStatusResponse(String status, int updatedMachinesCount) {
		    String machinesUpdatedStatus = "Machines Updated Successfully: "+updatedMachinesCount;
			if(status.compareTo("OK") == 0)
				showAlert("Machine Status Update - Successful", machinesUpdatedStatus);
			else {
				showAlert("Machine Status Update - Failed", machinesUpdatedStatus + "\n" + status);
				((Button)findViewById(R.id.updateMachinesStatus)).setEnabled(true);
				((Button)findViewById(R.id.resetHubMachinesTable)).setEnabled(true);
				((Button)findViewById(R.id.searchButtonInMarkMachine)).setEnabled(true);
			}
			
			// If anything was sent, the machine list is reloaded and the buttons stay disabled
			// until handleGetAllMachinesResponse re-enables them; this run is not stored in
			// currentAsyncTask.
			if(updatedMachinesCount > 0) {
				FetchMachinesTask fetchMachinesTask = new FetchMachinesTask();
				fetchMachinesTask.execute();	
				((Button)findViewById(R.id.updateMachinesStatus)).setEnabled(false);
				((Button)findViewById(R.id.resetHubMachinesTable)).setEnabled(false);
				((Button)findViewById(R.id.searchButtonInMarkMachine)).setEnabled(false);
			}
	}
	
	/**
	 * Does nothing until the machine list has loaded. At least one filter is required: a hub, a
	 * name, or the out-of-service-only box. Failures are shown directly instead of through
	 * showAlert.
	 */
	public void handleSearchMachine(View view) {
		 if(machinesList != null) {
				try {
						Spinner hubSpinner = (Spinner)findViewById(R.id.hubsSpinner);
						HubDTO selectedHub = (HubDTO)hubSpinner.getSelectedItem();
						// With no hub at all the spinner is empty: no selection is no hub filter
						int masterId = selectedHub == null ? -1 : selectedHub.getMasterId();
						
						EditText machineNameEntryField = (EditText)findViewById(R.id.labelMachinesEntryFieldInMarkMachine);
						String machineName = machineNameEntryField.getText().toString();
						
						CheckBox fetchOnlyOOSMachines = (CheckBox)findViewById(R.id.fetchOnlyOOSMachines);
						boolean onlyOOSMachines = fetchOnlyOOSMachines.isChecked();
						
						if(masterId == -1 && machineName.compareTo("") == 0 && !onlyOOSMachines)
							throw new Exception("Please enter search parameter");
	
						ArrayList<MachineDTO> matchedMachines = machinesList.getMachines(masterId,  machineName, onlyOOSMachines);
						createTableLayout(matchedMachines);
						((EditText) findViewById(R.id.focusAcquireBoxInMarkMachine)).requestFocus();
				} catch (Exception e) {
					TalreroAlertDialog searchFailedAlert = new TalreroAlertDialog(getParent(), "Search Machines - Failed", ""+e.getMessage());
					searchFailedAlert.show();
				}
		}
	}
	
	/**
	 * Alerts are suppressed once the screen is destroyed, because late task results would
	 * otherwise build dialogs on a dead activity.
	 */
	private void showAlert(String title, String message) {
	    	if(!isActivityDestroyed) {
	    		TalreroAlertDialog updateMachineScreenAlert = new TalreroAlertDialog(getParent(), title, message);
	    		updateMachineScreenAlert.show();
	    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_set_machin_status, menu);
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
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		Log.i("UPDATE-MACHINE-STATUS", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("UPDATE-MACHINE-STATUS", "onStop");
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("UPDATE-MACHINE-STATUS", "onDestroy");
		
		// A cancelled AsyncTask does not run onPostExecute, but tasks not stored in
		// currentAsyncTask still deliver results, so the handlers also check isActivityDestroyed.
		if(currentAsyncTask != null)
			currentAsyncTask.cancel(true);
		isActivityDestroyed = true;
		 
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()   	
	{                                   
	      // Back only shows a dialog and never calls super, so the back key does not close this
	      // screen on its own.
	      TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(getParent(),  getResources().getString(R.string.BackButtonCaption), getResources().getString(R.string.BackButtonMessage));
	      backButtonDBox.show();    	
	}

	/**
	 * Takes params in the order macAddress, loginId, and the updatedMachines map. It makes one
	 * UpdateMachineStatus call per machine, reusing a single parameter map whose reason, remarks
	 * and machineObj entries are overwritten on each pass. The count rises only after a call
	 * returns without throwing; the first exception ends the loop, and the remaining machines are
	 * not sent.
	 */
	class UpdateMachinesTask extends AsyncTask<Object, String, String> {
		int updatedMachinesCount;
		
		@Override
		protected String doInBackground(Object... params) {
			String status = "OK", macAddress, loginId;
			LinkedHashMap<MachineDTO, List<String>> machines;
			
			macAddress = (String)params[0];
			loginId = (String)params[1];
			machines = (LinkedHashMap<MachineDTO, List<String>>)params[2];
			updatedMachinesCount = 0;
			
			try	{
					// Maps the SOAP type names to instances of the matching classes for the
					// complex parameters of the call.
					LinkedHashMap<String, Object> mapping = new LinkedHashMap<String, Object>();
					mapping.put("MachineDTO", new MachineDTO());
					mapping.put("GameMachineAttributes", new GameMachineAttributes());
					mapping.put("MachineAttributeDTO", new MachineAttributeDTO());
					
					LinkedHashMap<String, Object> updateMachineStatusParams = new LinkedHashMap<String, Object>();
					updateMachineStatusParams.put("macAddress", macAddress);
					updateMachineStatusParams.put("loginId", loginId);
					
					if (Utilities.isNetworkAvailable(MarkMachineStatusActivity.this)) {
							Iterator<Map.Entry<MachineDTO, List<String>>> machineIterator = machines.entrySet().iterator();
							while(machineIterator.hasNext()) {
									Map.Entry<MachineDTO, List<String>> machineInfo = machineIterator.next();
									MachineDTO machine = machineInfo.getKey();
									List<String> extraInfo = machineInfo.getValue();
									String reasonCode = extraInfo.get(0);
									String remarks = extraInfo.get(1);
							
									Server server = new Server(MarkMachineStatusActivity.this);
									// The attributes SOAP object is built on the machine before
									// the machine is added as the machineObj parameter.
									machine.constructAttributesSoapObject(server.getWsdlTargetNamespace(), "machineAttributes", "MachineAttributeDTO");
									updateMachineStatusParams.put("reason",  reasonCode);
									updateMachineStatusParams.put("remarks",  remarks);
									updateMachineStatusParams.put("machineObj", machine);
									SoapObject object = (SoapObject)ServerCallHandler.performGenericComplexParamsWSCall(server, "UpdateMachineStatus", "http://vendor.example/UpdateMachineStatus", updateMachineStatusParams, mapping);
									updatedMachinesCount++;
							}
					}
					else
							status = getResources().getString(R.string.networkUnavailableMsg);
						
			} 
			catch(Exception e) {
					status = "Exception:" + e.getMessage();
			}
			
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			// Runs on the UI thread with the count left by doInBackground.
			handleUpdateMachineStatusResponse(status, updatedMachinesCount);
		}
	}

	/**
	 * Assigns hubsList on the background thread; handleGetAPResponse reads it afterwards on the UI
	 * thread. If the call throws, hubsList keeps its previous value and the status carries the
	 * message.
	 */
	class FetchHubsTask extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... params) {
					String status = "OK";
		
					try{
						if (Utilities.isNetworkAvailable(MarkMachineStatusActivity.this)) {
							Server server = new Server(MarkMachineStatusActivity.this);
							SoapObject serverResponse = ServerCallHandler.performServerWSCall(server, "GetAPList", "http://vendor.example/GetAPList", null);
							hubsList = new HubList(serverResponse);
						}
						else
								status = getResources().getString(R.string.networkUnavailableMsg);
					} 
					catch(Exception e) {
						status = "Exception:" + e.getMessage();
					}
					
					return status;
			}
	
			@Override
			protected void onPostExecute(String status) {
				handleGetAPResponse(status);
			}
	}
	
	/**
	 * Replaces machinesList on success. On an exception the status is the bare exception message,
	 * without the "Exception:" prefix the other tasks add.
	 */
	class FetchMachinesTask extends AsyncTask<String, String, String>  {
		@Override
			protected String doInBackground(String... params) {
					String status = "OK";
		
					try{
						if (Utilities.isNetworkAvailable(MarkMachineStatusActivity.this)) {
						    Server server = new Server(MarkMachineStatusActivity.this);
			            	SoapObject serverResponse = ServerCallHandler.performServerWSCall(server, "GetMachinesList", "http://vendor.example/GetMachinesList", null);
			            	machinesList = new MachineList(serverResponse);
						}
						else
							status = getResources().getString(R.string.networkUnavailableMsg);
					} 
					catch(Exception e) {
						status = e.getMessage();
					}
					
					return status;
			}
	
			@Override
			protected void onPostExecute(String status) {
				handleGetAllMachinesResponse(status);
			}
	}
	
	/**
	 * Keeps the response in a field so onPostExecute can pass it on; it stays null on failure, and
	 * the handler reads it only when the status is "OK".
	 */
	class FetchReasonCodeTask extends AsyncTask<String, String, String>  {
		SoapObject serverResponse;

		@Override
		protected String doInBackground(String... params) {
			String status = "OK";

			try {
				if (Utilities.isNetworkAvailable(MarkMachineStatusActivity.this)) {
					Server server = new Server(MarkMachineStatusActivity.this);
					serverResponse = ServerCallHandler.performServerWSCall(server, "GetOOSReasonCodes", "http://vendor.example/GetOOSReasonCodes", null);
				} else
					status = getResources().getString(R.string.networkUnavailableMsg);
			} catch (Exception e) {
				status = "Exception:" + e.getMessage();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			handleGetReasonCodeResponse(status, serverResponse);
		}
	}
}
