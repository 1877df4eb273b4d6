/*
 * Checks the features screen's Dashboard and Reports tabs against the site server's data.
 * openFeatures stores the manager flag under setting 6 before building the screen, and the flag
 * decides which tabs the screen has. Each test then runs a single tab through openTab and waits
 * for that tab's server data before reading its tables and spinners. rowTexts flattens a table row
 * by row, so one list holds both the metric grid and the machine list.
 */
package com.talrero.techhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TechFeaturesTest extends SiteServerTestCase {

	/**
	 * Setting 6 is written before setup, so the features screen builds its tabs from this value.
	 */
	private TechFeaturesActivity openFeatures(String isManager) throws Exception {
		prefs.saveSharedPrefProperty(6, isManager);
		return Robolectric.buildActivity(TechFeaturesActivity.class).setup().get();
	}

	/** Each row's cell texts, the first cells up to count. */
	private static List<String> rowTexts(TableLayout table, int count) {
		List<String> texts = new ArrayList<String>();
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			// Cells beyond count in each row are skipped; every cell read is expected to be a
			// TextView.
			for (int c = 0; c < row.getChildCount() && c < count; c++)
				texts.add(((TextView) row.getChildAt(c)).getText().toString());
		}
		return texts;
	}

	@Test
	public void dashboardShowsServerMetricsAndAMetricsMachines() throws Exception {
		TechFeaturesActivity features = openFeatures("N");
		DashboardActivity dashboard = openTab(features, (TabHost) features.findViewById(R.id.appFeaturesTabHost), 0,
				DashboardActivity.class);
		TableLayout grid = dashboard.findViewById(R.id.dashBoardMetricTableLayout);
		// The grid is ready once its rows hold six cells in total within their first three
		// columns.
		waitFor("six metric buttons", () -> rowTexts(grid, 3).size() == 6);
		// Each metric's text is a line break, then the count, then a line break and the label.
		assertEquals(Arrays.asList("\n3\nOut of service", "\n2\nNo play, out of service", "\n1\nNo play, in service",
				"\n4\nNo coin drops", "\n2\nOne coin drop", "\n1\nTwo coin drops"), rowTexts(grid, 3));

		((TableRow) grid.getChildAt(0)).getChildAt(0).performClick();
		View info = dashboard.findViewById(R.id.selectedMetricInfoLyt);
		View gridScroll = dashboard.findViewById(R.id.dashBoardMetricScrollView);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.GONE, gridScroll.getVisibility());
		// The list pairs each machine's name with its hub, after a header pair.
		assertEquals(Arrays.asList("Machine Name", "Hub", "Air Hockey 2", "Hub North", "Road Racer 2", "Hub South",
				"Coin Pusher 2", "Hub Arcade"), rowTexts(dashboard.findViewById(R.id.dashBoardMetricInfoTableLayout), 2));

		// Hiding the list brings the grid back.
		dashboard.findViewById(R.id.hideMetricInfoLyt).performClick();
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(View.VISIBLE, gridScroll.getVisibility());

		// A fetch that fails with an exception without a message hands on a null status
		dashboard.new FetchMachineOOSTask().onPostExecute(null);
		assertEquals("Fetch Machines Out Of Service - Failed", shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void reportsListsServerReportsAndViewOpensTheLink() throws Exception {
		TechFeaturesActivity features = openFeatures("Y");
		TabHost tabHost = features.findViewById(R.id.appFeaturesTabHost);
		// For a manager, the last tab is Reports; its index is taken from the tab count instead of
		// being fixed.
		ReportsActivity reports = openTab(features, tabHost, tabHost.getTabWidget().getTabCount() - 1,
				ReportsActivity.class);
		Spinner names = reports.findViewById(R.id.reportNameSpinner);
		// The spinner gets its adapter only after the report names arrive from the server.
		waitFor("the report names", () -> names.getAdapter() != null);
		assertEquals(2, names.getCount());
		assertEquals("Machine Status", names.getItemAtPosition(0));
		assertEquals("Coin Drops", names.getItemAtPosition(1));

		names.setSelection(1);
		// Generating the selected report starts a view intent for the report's link instead of
		// showing it in the app.
		reports.findViewById(R.id.generateReport).performClick();
		Intent view = shadowOf(reports).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/reports/CoinDrops", view.getDataString());
	}
}
