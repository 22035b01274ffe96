package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the race grid on a background thread and reports through the
 * "com.selvinex.GET_RACE_GRID" broadcast, which always carries resultCode.
 */
public class RaceGridTask extends AsyncTask<Void, Void, Void> {

	Context context;
	String authToken;
	Map<String, Object> response;
	int raceId;
	
	public RaceGridTask() {
	}
	
	public RaceGridTask(Context context, String authToken, int raceId) {
		this.context = context;
		this.authToken = authToken;
		this.raceId = raceId;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", this.authToken);
		requestParams.put("raceId", Integer.toString(this.raceId));
		requestParams.put("language", Core.locale.getLanguage());
		response = ApiRequests.sendRequest(this.context, "getRaceGrid", requestParams);
		// The cast unboxes to int, so the map returned by sendRequest must hold an Integer under
		// "result"; a missing entry throws on unboxing.
		int result = (Integer) response.get("result");
		Intent getResultsIntent = new Intent("com.selvinex.GET_RACE_GRID");
		getResultsIntent.putExtra("resultCode", result);
		if (result == 200) {
			// The raceGrid extra is attached only for 200; any other code reaches listeners with
			// resultCode alone.
			getResultsIntent.putExtra("raceGrid", this.parseRaceGrid());
			// A payload that does not parse is a failure, reported as ApiRequests reports one: 400
			if (getResultsIntent.getSerializableExtra("raceGrid") == null) getResultsIntent.putExtra("resultCode", 400);
		} 
		this.context.sendBroadcast(getResultsIntent);
		return null;
	}

	private HashMap<String, Object> parseRaceGrid() {
		JSONObject responsePayload = (JSONObject) response.get("payload");
		HashMap<String, Object> output = new HashMap<String, Object>();
		// On a JSONException null is returned: a partial map is not broadcast as a success.
		try {
			output.put("raceName", responsePayload.getString("raceName"));
			output.put("raceDate", responsePayload.getString("raceDate"));
			output.put("raceTime", responsePayload.getString("raceTime"));
			output.put("raceLaps", responsePayload.getInt("raceLaps"));
			output.put("weatherType", responsePayload.getString("weatherType"));
			output.put("weatherAccuracy", responsePayload.getInt("weatherAccuracy"));
			output.put("setupStyle", responsePayload.getInt("setupStyle"));
			output.put("setupWing", responsePayload.getInt("setupWing"));
			output.put("setupSuspensions", responsePayload.getInt("setupSuspensions"));
			output.put("setupTyres", responsePayload.getInt("setupTyres"));
			output.put("setupGear", responsePayload.getInt("setupGear"));
			output.put("setupPitstops", responsePayload.getInt("setupPitstops"));
			output.put("userPosition", responsePayload.getInt("userPosition"));
			
			// Rows of the grid, each holding the two consecutive entries from the payload's "grid"
			// array (the last row of an odd grid holds one).
			List<List<Map<String, Object>>> gridRows = new ArrayList<List<Map<String, Object>>>();
			JSONArray responseGrid = responsePayload.getJSONArray("grid");
			List<Map<String, Object>> raceGridList = new ArrayList<Map<String, Object>>();
			// the grid is grouped into rows of two drivers
			int counter = 1;
			for (int i = 0; i < responseGrid.length(); i++) {
				JSONObject gridEntry = responseGrid.getJSONObject(i);
				Map<String, Object> person = new HashMap<String, Object>();
				
				person.put("position", gridEntry.getInt("position"));
				person.put("driverName", gridEntry.getString("driverName"));
				person.put("driverId", gridEntry.getInt("driverId"));
				person.put("teamName", gridEntry.getString("teamName"));
				person.put("teamId", gridEntry.getInt("teamId"));
				person.put("qualifyTime", gridEntry.getString("qualifyTime"));
				person.put("carThumb", gridEntry.getString("carThumb"));
				person.put("colorPrimary", gridEntry.getString("colorPrimary"));
				person.put("colorSecondary", gridEntry.getString("colorSecondary"));
				raceGridList.add(person);
				// counter runs 1, 2 and is reset to 0 just before the increment below: entries 1
				// and 2 form the first row, entries 3 and 4 the second.
				if (counter == 2) {
					gridRows.add(raceGridList);
					raceGridList = new ArrayList<Map<String, Object>>();
					counter = 0;
				}
			
				counter++;
				
			}
			// an odd grid ends with a row holding its last driver alone
			if (!raceGridList.isEmpty()) gridRows.add(raceGridList);
			output.put("grid", gridRows);
		} catch (JSONException e) {
			Log.e("SelviNex", "Error while getting race grid.");
			e.printStackTrace();
			output = null;
		}
		
		return output;
	}
}
