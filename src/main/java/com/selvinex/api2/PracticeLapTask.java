/*
 * Sends the launchPractiseLap API call for a track with the chosen wing, suspension, tyre and gear
 * setup and broadcasts the outcome on com.selvinex.LAUNCH_PRACTICE_LAP. doInBackground sends the
 * request and keeps the response. onPostExecute reads the status on the UI thread, and only for
 * 200 it turns the JSON payload into a map of sector times, lap time, laps remaining and a
 * best-lap flag that goes out with the broadcast.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeLapTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private int trackId;
	private int wingSetup;
	private int suspensionSetup;
	private int tyreSetup;
	private int gearSetup;
	private Map<String, Object> response;
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param authToken
	 */
	public PracticeLapTask(Context context, String authToken, int trackId, int wingSetup, int suspensionSetup, 
			int tyreSetup, int gearSetup) {
		this.context = context;
		this.authToken = authToken;
		this.trackId = trackId;
		this.wingSetup = wingSetup;
		this.suspensionSetup = suspensionSetup;
		this.tyreSetup = tyreSetup;
		this.gearSetup = gearSetup;
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public PracticeLapTask() {
		
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		
		requestParameters.put("authToken", this.authToken);
		requestParameters.put("trackId", Integer.toString(this.trackId));
		requestParameters.put("setupWing", Integer.toString(this.wingSetup));
		requestParameters.put("setupSuspensions", Integer.toString(this.suspensionSetup));
		requestParameters.put("setupTyres", Integer.toString(this.tyreSetup));
		requestParameters.put("setupGear", Integer.toString(this.gearSetup));
		
		this.response = ApiRequests.sendRequest(this.context, "launchPractiseLap", requestParameters);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		//Broadcast practice result
		int resultCode = ((Integer)response.get("result")).intValue();
		
		Intent broadcastIntent = new Intent("com.selvinex.LAUNCH_PRACTICE_LAP");
		
		broadcastIntent.putExtra("resultCode", resultCode);
		
		//If request was successfull get practiceResult
		if (resultCode == 200) {
			HashMap<String, Object> practiceResult = parsePracticeResult();
			
			broadcastIntent.putExtra("practiceResult", practiceResult);
		}
		
		this.context.sendBroadcast(broadcastIntent);
	}
	
	private HashMap<String, Object> parsePracticeResult() {
		// Read as a JSONObject; this method runs only after a 200 status.
		JSONObject jsonPayload = (JSONObject)response.get("payload");
		
		HashMap<String, Object> payload = new HashMap<String, Object>();
		
		// A missing or mistyped key ends the fill at that key, so the map may hold only the
		// entries put before it; the error is logged, not thrown.
		try {
			payload.put("t1Time", jsonPayload.getString("t1Time"));
			payload.put("t2Time", jsonPayload.getString("t2Time"));
			payload.put("t3Time", jsonPayload.getString("t3Time"));
			payload.put("lapTime", jsonPayload.getString("lapTime"));
			// The JSON key lapsRemaining is stored under lapRemaining, without the s.
			payload.put("lapRemaining", jsonPayload.getInt("lapsRemaining"));
			// Any non-zero isBestLap counts as true and 0 as false.
			payload.put("isBestLap", jsonPayload.getInt("isBestLap") == 0 ? false : true);
		} catch (JSONException e) {
			Log.e("SelviNex", "Error while getting practice results.");
			e.printStackTrace();
		}
		
		return payload;
	}
}
