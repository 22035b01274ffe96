/*
 * Fetches a standings chart through getStandingsChart, sending the auth token and the language of
 * Core.locale, and broadcasts it on com.selvinex.GET_DATA. doInBackground stores the response, and
 * onPostExecute reads the status on the UI thread and parses the payload into a map only for 200.
 * That map holds the tournament code, the top-level driver id and name, a list of per-driver maps
 * that each carry an int array of points, the points of the driver whose id matches the top-level
 * driverId, and the list of race names.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.util.ApiRequests;
import com.selvinex.application.Core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for sending get standings chart request to api. Works in non UI thread.
 *
 */
public class StandingsChartTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private Map<String, Object> response;
	
	/**
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param authToken auth token
	 */
	public StandingsChartTask(Context context, String authToken) {
		this.context = context;
		this.authToken = authToken;
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public StandingsChartTask() {
		
	}
	
	/**
	 * Sends get standings chart request.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		requestParameters.put("authToken", authToken);
		requestParameters.put("language", Core.locale.getLanguage());
		
		response = ApiRequests.sendRequest(context, "getStandingsChart", requestParameters);
		
		return null;
	}
	
	/**
	 * Broadcasts response
	 * 
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		//Report response result
		int resultCode = ((Integer)response.get("result")).intValue();
			
		Intent broadcastIntent = new Intent("com.selvinex.GET_DATA");
			
		broadcastIntent.putExtra("resultCode", resultCode);
		
		if (resultCode == 200) {
			HashMap<String, Object> standingsChart = parseStandingsChart();
			
			broadcastIntent.putExtra("standingsChart", standingsChart);
		}
		
		context.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Parses standings chart from json
	 * 
	 * @return standings chart
	 */
	private HashMap<String, Object> parseStandingsChart() {
		HashMap<String, Object> standingsChart = new HashMap<String, Object>();
		JSONObject jsonPayload = (JSONObject)response.get("payload");
			
		// On a JSONException the map keeps whatever was put before the failing key and is still
		// returned.
		try {
			int driverId = jsonPayload.getInt("driverId");
				
			standingsChart.put("tournamentCode", jsonPayload.getString("tournamentCode"));
			standingsChart.put("driverId", driverId);
			standingsChart.put("driverName", jsonPayload.getString("driverName"));
				
			// Stays an empty array if no driver in the list has the top-level driverId.
			int[] myPoints = new int[0];
			JSONArray drivers = jsonPayload.getJSONArray("drivers");
			ArrayList<HashMap<String, Object>> arrayDrivers = new ArrayList<HashMap<String, Object>>();
				
			for (int i = 0; i < drivers.length(); i++) {
				HashMap<String, Object> driverMap = new HashMap<String, Object>();
				JSONObject driver = drivers.getJSONObject(i);
				int iDriverId = driver.getInt("driverId");
				
				driverMap.put("driverName", driver.getString("driverName"));
				driverMap.put("driverId", iDriverId);
				driverMap.put("teamName", driver.getString("teamName"));
				driverMap.put("teamId", driver.getInt("teamId"));
				
				String pointsString = driver.getString("points");
				
				// getString yields the array's text, e.g. ["3","10","25"]. Stripping quotes and
				// brackets leaves 3,10,25, which splits into {3, 10, 25}; an empty array, [], gives none.
				pointsString = pointsString.replace("\"", "")
						.replace("[", "")
						.replace("]", "");
				
				// Handles the empty case: "".split(",") would give one empty string, which
				// Integer.parseInt cannot read.
				String[] splitted = pointsString.isEmpty() ? new String[0] : pointsString.split(",");
				
				int[] points = new int[splitted.length];
				
				for (int j = 0; j < splitted.length; j++) {
					points[j] = Integer.parseInt(splitted[j]);
				}
				
				// Example: with a top-level driverId of 7, an entry with driverId 7 and points
				// ["3","10"] sets myPoints to {3, 10}; a later entry with the same id would
				// replace it.
				if (iDriverId == driverId) {
					myPoints = points;
				}
				
				driverMap.put("points", points);
				arrayDrivers.add(driverMap);
			}
				
			standingsChart.put("drivers", arrayDrivers);
			standingsChart.put("myPoints", myPoints);
				
			JSONArray racesArray = jsonPayload.getJSONArray("races");

			ArrayList<String> races = new ArrayList<String>();
				
			for (int i = 0; i < racesArray.length(); i++) {
				// Races are read as plain strings in payload order.
				races.add(racesArray.getString(i));
			}
				
			standingsChart.put("races", races);
		} catch (JSONException e) {
			Log.e("SelviNex", "Error while getting standings chart.");
			e.printStackTrace();
		}
		
		return standingsChart;
	}
}
