/*
 * Shows a line chart comparing the signed-in driver's points per race with the points of a second
 * driver picked from a dropdown. Each resume registers standingsReceiver and starts a
 * StandingsChartTask with the stored auth token. On a 200 result the receiver fills the top bar
 * and driver name and keeps the drivers, points and race names in fields. Picking a driver in the
 * spinner calls drawChart, which rebuilds the whole chart from those fields and swaps it into
 * chartContainer. The receiver is unregistered in onPause, so results broadcast while paused are
 * not received.
 */
package com.selvinex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.DriverSpinnerAdapter;
import com.selvinex.api2.StandingsChartTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class StandingsChart extends Activity {
	private Activity activity;
	private TopActionbar topBar;
	private String authToken;
	private FrameLayout chartContainer;
	private TextView driverNameView;
	private Spinner otherDriverSpinner;

	// punti e piloti restano salvati per ridisegnare il grafico quando
	// cambio il secondo pilota
	private ArrayList<HashMap<String, Object>> drivers;
	/**
	 * Points of the shown driver, one per race, with index i plotted at x = i.
	 */
	private int[] myPoints;
	/**
	 * Race names whose index matches a point's x position; each needs at least three characters,
	 * because drawChart cuts the first three for the axis labels.
	 */
	private ArrayList<String> races;

	private BroadcastReceiver standingsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the 200 result code reaches onSuccess, the one callback given here.
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Context context, Intent intent) {
					// The map's values must have the types they are cast to: a wrong type throws
					// ClassCastException, and a missing driverId makes the Integer unboxing throw
					// NullPointerException.
					HashMap<String, Object> result = (HashMap<String, Object>) intent
							.getSerializableExtra("standingsChart");

					String tournamentCode = (String) result.get("tournamentCode");
					int driverId = (Integer) result.get("driverId");
					final String driverName = (String) result.get("driverName");
					drivers = (ArrayList<HashMap<String, Object>>) result.get("drivers");
					myPoints = (int[]) result.get("myPoints");
					races = (ArrayList<String>) result.get("races");

					// Mostro il livello e il torneo nella top bar, splittiamo il codice torneo
					String tournamentLevel = tournamentCode.substring(0, tournamentCode.indexOf("."));
					// the name is what follows the level's dot
					String tournamentCodeName = tournamentCode.substring(tournamentCode.indexOf(".") + 1);
					// The code is split at its first dot, so "3.abc" shows the level label with
					// "3" and then ".abc"; a code without a dot makes indexOf return -1 and
					// substring(0, -1) throw.
					topBar.setViewText(2, getString(R.string.level_short) + " " + tournamentLevel);
					topBar.setViewText(3, "." + tournamentCodeName);

					driverNameView.setText(driverName.toUpperCase());

					// Setto l'adapter per il dropdown dell'altro pilota.
					otherDriverSpinner.setAdapter(new DriverSpinnerAdapter(activity, drivers));
					// Ascolto quando cambia il dropdown
					otherDriverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							//draw and replace chart
							HashMap<String, Object> otherDriver = drivers
									.get(position);

							// drawChart is called only from here, so no chart appears until the
							// spinner reports a selection; position indexes drivers, the same list
							// given to the adapter.
							drawChart(driverName, myPoints, otherDriver);

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

				}

			});

		}
	};

	/**
	 * From Android 13 the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps out; older
	 * versions lack the three-argument call and use the plain one.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Builds one series per driver from the points he has, with the race index as x and points as y,
	 * then swaps it into the container. If either points array is null or empty, it returns early
	 * and the previous chart stays.
	 */
	private void drawChart(String myDriverName, int[] yourPoints, HashMap<String, Object> otherDriver) {
		// The other driver's map must hold "points" as int[] and "driverName" as String.
		int[] otherPoints = (int[]) otherDriver.get("points");
		String otherDriverName = (String)otherDriver.get("driverName");
		
		if (yourPoints == null || yourPoints.length == 0
				|| otherPoints == null || otherPoints.length == 0) {
			return;
		}

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		XYSeries series1 = new XYSeries(myDriverName);
		XYSeries series2 = new XYSeries(otherDriverName);
		XYSeriesRenderer myRenderer = new XYSeriesRenderer();
		XYSeriesRenderer otherRenderer = new XYSeriesRenderer();

		// Both series start at x = 0, so point i of each driver lines up with race i; arrays of
		// different lengths just end at different x.
		for (int i = 0; i < yourPoints.length; i++) {
			series1.add(i, yourPoints[i]);
		}

		for (int i = 0; i < otherPoints.length; i++) {
			series2.add(i, otherPoints[i]);
		}

		myRenderer.setFillPoints(true);
		myRenderer.setDisplayChartValues(true);
		// Set style of each point
		myRenderer.setPointStyle(PointStyle.CIRCLE);

		// Set line width
		myRenderer.setLineWidth(1f);

		// Set color of line
		myRenderer.setColor(getResources().getColor(R.color.white));

		otherRenderer.setFillPoints(true);
		otherRenderer.setDisplayChartValues(true);
		// Set style of each point
		otherRenderer.setPointStyle(PointStyle.CIRCLE);
		// Set line width
		otherRenderer.setLineWidth(1f);
		// Set color of line
		otherRenderer.setColor(getResources().getColor(R.color.rosso_nero));

		// Add renderer to multipleRenderer
		// Note: The order of adding dataseries to dataset and renderers to
		// multipleRenderer
		// should be same.
		multiRenderer.addSeriesRenderer(myRenderer);
		multiRenderer.addSeriesRenderer(otherRenderer);
		multiRenderer.clearXTextLabels();

		// X-AXIS VALUES
		for (int i = 0; i < races.size(); i++) {
			// Labels are the first three letters uppercased, so "Monza" becomes "MON"; a name
			// shorter than three characters throws StringIndexOutOfBoundsException.
			multiRenderer.addXTextLabel(i, races.get(i).substring(0, 3).toUpperCase());
		}

		// Zero numeric x labels leaves only the race text labels on the axis.
		multiRenderer.setXLabels(0);

		multiRenderer.setLabelsTextSize(16f); // DIM TEXTO ASSI,punteggio,pilota
		multiRenderer.setYLabels(25);

		multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);

		multiRenderer.setPointSize(5f);

		multiRenderer.setShowGrid(true);
		multiRenderer.setLegendTextSize(24f);
		multiRenderer.setGridColor(getResources().getColor(R.color.white_30));

		multiRenderer.setBackgroundColor(getResources().getColor(R.color.black));

		// DISPLAY ON
		multiRenderer.setApplyBackgroundColor(true);
		multiRenderer.setShowLegend(true);

		// DISPLAY OFF
		multiRenderer.setDisplayValues(true); // punteggio delle gare
		multiRenderer.setZoomEnabled(false);// zoom
		multiRenderer.setPanEnabled(false, false);
		multiRenderer.setZoomButtonsVisible(false); // pulsante home

		// Added in the same order as the renderers: series1, this driver, takes the white renderer
		// and series2 the rosso_nero one.
		dataset.addSeries(series1);
		dataset.addSeries(series2);

		GraphicalView chart = ChartFactory.getLineChartView(activity, dataset, multiRenderer);
		// The old chart is removed before the new one goes in, so the container holds one chart
		// however often the selection changes.
		chartContainer.removeAllViews();
		chartContainer.addView(chart);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Core.applyLanguage();
		setContentView(R.layout.activity_standings_chart);

		Core.getTracker();

		activity = this;

		SharedPreferences settings = AppHelper.getPreferences(activity);
		// Falls back to "dummy" when no token is stored; read once here and reused by every task
		// started in onResume.
		authToken = settings.getString("authToken", "dummy");

		topBar = (TopActionbar) findViewById(R.id.standingschart_top_bar);
		topBar.setViewVisibility(7, View.VISIBLE);
		topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});
		topBar.setViewVisibility(4, View.GONE);
		topBar.setViewVisibility(5, View.VISIBLE);
		topBar.setViewText(5, getString(R.string.standingschart_title));
		topBar.setViewVisibility(8, View.VISIBLE);

		topBar.setViewVisibility(2, View.VISIBLE);
		topBar.setViewVisibility(3, View.VISIBLE);

		topBar.setTopRightTextLGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		topBar.setTopRightTextRGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		topBar.setTopInfoOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_standings));
			}

		});

		chartContainer = (FrameLayout) findViewById(R.id.standingschart_chart_container);
		driverNameView = (TextView) findViewById(R.id.chart_driver_name);
		otherDriverSpinner = (Spinner) findViewById(R.id.chart_driver_name_other);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, which always runs before onPause, so the
		// receiver is registered whenever it is unregistered here.
		unregisterReceiver(standingsReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();

		AppHelper.trackScreen("Grafico Piloti");

		IntentFilter filter = new IntentFilter(
				"com.selvinex.GET_DATA");
		// The receiver is in place before the request starts, and each resume starts a new
		// request, so returning to the screen reloads the chart data.
		registerAppReceiver(standingsReceiver, filter);

		StandingsChartTask task = new StandingsChartTask(activity,
				authToken);
		task.execute();

	}
}
