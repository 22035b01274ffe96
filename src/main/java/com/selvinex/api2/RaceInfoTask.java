/*
 * Runs the getRaceInfo API call off the main thread and turns its JSON payload into a flat map of
 * race, qualifying and track-record fields. doInBackground sends the auth token, race id and
 * locale language through ApiRequests and broadcasts the result code. Only on result 200 does it
 * call parseRaceInfo, which reads the payload from the response field that doInBackground has just
 * filled, and attach the map as the raceInfo extra.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches race and track details and reports through the "com.selvinex.GET_RACE_INFO"
 * broadcast, which always carries resultCode.
 */
public class RaceInfoTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private String authToken;
	/**
	 * Holds the map that ApiRequests returned and that parseRaceInfo reads its payload from; it is
	 * set only inside doInBackground, so parsing must come after the request.
	 */
	private Map<String, Object> response;
	private int raceId;
	
	public RaceInfoTask() {
	}
	
	public RaceInfoTask(Context context, String authToken, int raceId) {
		this.context = context;
		this.authToken = authToken;
		this.raceId = raceId;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", this.authToken);
		// raceId travels as a decimal string; for example, 42 becomes "42".
		requestParams.put("raceId", Integer.toString(this.raceId));
		requestParams.put("language", Core.locale.getLanguage());
		response = ApiRequests.sendRequest(this.context, "getRaceInfo", requestParams);
		int result = (Integer) response.get("result");
		Intent getResultsIntent = new Intent("com.selvinex.GET_RACE_INFO");
		getResultsIntent.putExtra("resultCode", result);
		if (result == 200) {
			getResultsIntent.putExtra("raceInfo", this.parseRaceInfo());
		} 
		this.context.sendBroadcast(getResultsIntent);
		return null;
	}

	private HashMap<String, Object> parseRaceInfo() {
		JSONObject responsePayload = (JSONObject) response.get("payload");
		HashMap<String, Object> output = new HashMap<String, Object>();
		try {
			output.put("raceName", responsePayload.getString("raceName"));
			output.put("raceDate", responsePayload.getString("raceDate"));
			output.put("raceTime", responsePayload.getString("raceTime"));
			output.put("raceLaps", responsePayload.getInt("raceLaps"));
			output.put("qualifyDate", responsePayload.getString("qualifyDate"));
			output.put("qualifyTime", responsePayload.getString("qualifyTime"));
			output.put("trackName", responsePayload.getString("trackName"));
			// The payload key trackDescription is stored under the shorter key trackDesc.
			output.put("trackDesc", responsePayload.getString("trackDescription"));
			output.put("trackLength", responsePayload.getInt("trackLength"));
			output.put("trackThumb", responsePayload.getString("trackThumb"));
			output.put("trackRecordDate", responsePayload.getString("trackRecordDate"));
			output.put("trackRecordDriverName", responsePayload.getString("trackRecordDriverName"));
			output.put("trackRecordDriverId", responsePayload.getInt("trackRecordDriverId"));
			output.put("trackRecordTeamName", responsePayload.getString("trackRecordTeamName"));
			output.put("trackRecordTeamId", responsePayload.getInt("trackRecordTeamId"));
			output.put("trackRecordTime", responsePayload.getString("trackRecordTime"));
		} catch (JSONException e) {
			Log.e("SelviNex", "Error while getting race info.");
			e.printStackTrace();
		}
		
		return output;
	}
}
