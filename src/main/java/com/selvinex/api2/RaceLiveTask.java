/*
 * Runs the getRaceLive API call off the main thread and converts its payload into a map of race
 * summary values plus two lists: the standings and the lap commentary. doInBackground sends the
 * auth token, race id, optional lap and locale language through ApiRequests and always broadcasts
 * the result code. Only on 200 does it add the parsed map as raceLiveInfo. parseRaceLive reads the
 * payload from the response field that doInBackground has just filled.
 */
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
 * Fetches live standings and commentary and reports through the "com.selvinex.GET_RACE_LIVE"
 * broadcast, which always carries resultCode.
 */
public class RaceLiveTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private String authToken;
	private Map<String, Object> response;
	private int raceId;
	/**
	 * Lap number to request; at its default of zero no lap parameter is sent.
	 */
	private int lap;
	
	public RaceLiveTask() {
	}
	
	public RaceLiveTask(Context context, String authToken, int raceId) {
		this.context = context;
		this.authToken = authToken;
		this.raceId = raceId;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", this.authToken);
		requestParams.put("raceId", Integer.toString(this.raceId));
		// Only a positive lap is added to the request, so 0 or a negative value leaves the key out
		// entirely; lap 12 would be sent as "12".
		if (this.lap > 0) {
			requestParams.put("lap", Integer.toString(this.lap));
		}
		requestParams.put("language", Core.locale.getLanguage());
		response = ApiRequests.sendRequest(this.context, "getRaceLive", requestParams);
		// The result entry is unboxed from Integer, so sendRequest must put an Integer under
		// result in every map it returns.
		int result = (Integer) response.get("result");
		Intent getResultsIntent = new Intent("com.selvinex.GET_RACE_LIVE");
		getResultsIntent.putExtra("resultCode", result);
		if (result == 200) {
			// The map goes in as a Serializable extra, and its HashMap and ArrayList contents are
			// Serializable too.
			getResultsIntent.putExtra("raceLiveInfo", this.parseRaceLive());
		} 
		this.context.sendBroadcast(getResultsIntent);
		return null;
	}

	private HashMap<String, Object> parseRaceLive() {
		JSONObject responsePayload = (JSONObject) response.get("payload");
		HashMap<String, Object> output = new HashMap<String, Object>();
		try {
			output.put("raceName", responsePayload.getString("raceName"));
			output.put("fastestlapTime", responsePayload.getString("fastestlapTime"));
			output.put("fastestlapDriverName", responsePayload.getString("fastestlapDriverName"));
			output.put("fastestlapTeamName", responsePayload.getString("fastestlapTeamName"));
			output.put("lapsCompleted", responsePayload.getInt("lapsCompleted"));
			output.put("lapsTotal", responsePayload.getInt("lapsTotal"));
			output.put("weatherType", responsePayload.getString("weatherType"));
			
			// Each standings entry becomes one map with nine fields, kept in payload order; an
			// empty array gives an empty list.
			JSONArray responseStandings = responsePayload.getJSONArray("standings");
			List<HashMap<String, Object>> raceLiveStandings = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < responseStandings.length(); i++) {
				JSONObject jsonDriver = responseStandings.getJSONObject(i);
				HashMap<String, Object> resultDriver = new HashMap<String, Object>();
				
				resultDriver.put("position", jsonDriver.getInt("position"));
				resultDriver.put("driverName", jsonDriver.getString("driverName"));
				resultDriver.put("driverId", jsonDriver.getInt("driverId"));
				resultDriver.put("teamName", jsonDriver.getString("teamName"));
				resultDriver.put("teamId", jsonDriver.getInt("teamId"));
				resultDriver.put("raceTime", jsonDriver.getString("raceTime"));
				resultDriver.put("raceDelay", jsonDriver.getString("raceDelay"));
				resultDriver.put("tyres", jsonDriver.getString("tyres"));
				resultDriver.put("raceStatus", jsonDriver.getString("raceStatus"));
				
				raceLiveStandings.add(resultDriver);
			}
			output.put("standings", raceLiveStandings);
			
			// Commentary is read only after every standings entry has parsed, so a bad standings
			// entry leaves the map without both standings and commentary.
			JSONArray responseCommentary = responsePayload.getJSONArray("commentary");
			List<HashMap<String, Object>> raceLiveCommentary = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < responseCommentary.length(); i++) {
				JSONObject jsonComment = responseCommentary.getJSONObject(i);
				HashMap<String, Object> resultComment = new HashMap<String, Object>();
				
				resultComment.put("lap", jsonComment.getInt("lap"));
				resultComment.put("comment", jsonComment.getString("comment"));
				resultComment.put("commentStr", jsonComment.getString("commentStr"));
				
				raceLiveCommentary.add(resultComment);
			}
			output.put("commentary", raceLiveCommentary);
		} catch (JSONException e) {
			Log.e("SelviNex", "Erroe while getting race live.");
			e.printStackTrace();
		}
		
		return output;
	}
}
