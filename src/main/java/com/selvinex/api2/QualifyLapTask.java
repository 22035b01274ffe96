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

/**
 * Class for sending launch qualify lap request to api. Works in non UI
 * thread.
 *
 */
public class QualifyLapTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private int raceId;
	private int tyreSetup;
	private int wingSetup;
	private int suspensionSetup;
	private int gearSetup;
	private Map<String, Object> response;
	
	/**
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param raceId race id
	 * @param authToken auth token
	 * @param tyreSetup tyre setup
	 * @param wingSetup wing setup
	 * @param suspensionSetup suspension setup
	 * @param gearSetup gear setup
	 */
	public QualifyLapTask(Context context, int raceId, String authToken,
			int tyreSetup, int wingSetup, int suspensionSetup, int gearSetup) {
		// The constructor takes raceId before authToken and tyreSetup before wingSetup, an order
		// that differs from PracticeLapTask.
		this.context = context;
		this.raceId = raceId;
		this.authToken = authToken;
		this.tyreSetup = tyreSetup;
		this.wingSetup = wingSetup;
		this.suspensionSetup = suspensionSetup;
		this.gearSetup = gearSetup;
	}
	
	/**
	 * Sends launch qualify lap request.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		// Request, parse and broadcast all run on the background thread. There is no
		// onPostExecute.
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		
		requestParameters.put("authToken", this.authToken);
		// Ids and setup values are sent as decimal strings.
		requestParameters.put("raceId", Integer.toString(this.raceId));
		requestParameters.put("setupTyres", Integer.toString(this.tyreSetup));
		requestParameters.put("setupWing", Integer.toString(this.wingSetup));
		requestParameters.put("setupSuspensions", Integer.toString(this.suspensionSetup));
		requestParameters.put("setupGear", Integer.toString(this.gearSetup));
		
		this.response = ApiRequests.sendRequest(this.context, "launchQualifyLap", requestParameters);
		
		//Broadcast qualify result
		int resultCode = ((Integer)this.response.get("result")).intValue();
		
		Intent broadcastIntent = new Intent("com.selvinex.LAUNCH_QUALIFY_LAP");
		
		broadcastIntent.putExtra("resultCode", resultCode);
		
		//If request was successfull get qualify result
		if (resultCode == 200) {
			HashMap<String, Object> qualifyResult = parseQualifyResult();
			
			broadcastIntent.putExtra("qualifyResult", qualifyResult);
		}
		
		//Send response
		this.context.sendBroadcast(broadcastIntent);
		return null;
	}
	
	/**
	 * Parses qualify results from json response.
	 * 
	 * @return qualify results
	 */
	private HashMap<String, Object> parseQualifyResult() {
		JSONObject jsonPayload = (JSONObject)this.response.get("payload");
		
		HashMap<String, Object> payload = new HashMap<String, Object>();
		
		try {
			// Times and delays are kept as the strings the server sends. Nothing here turns them
			// into numbers.
			payload.put("t1Time", jsonPayload.getString("t1Time"));
			payload.put("t1Delay", jsonPayload.getString("t1Delay"));
			payload.put("t2Time", jsonPayload.getString("t2Time"));
			payload.put("t2Delay", jsonPayload.getString("t2Delay"));
			payload.put("t3Time", jsonPayload.getString("t3Time"));
			payload.put("t3Delay", jsonPayload.getString("t3Delay"));
			payload.put("lapTime", jsonPayload.getString("lapTime"));
			payload.put("lapDelay", jsonPayload.getString("lapDelay"));
			payload.put("positionNew", jsonPayload.getInt("positionNew"));
			// The JSON key lapsRemaining is stored under lapRemaining, matching PracticeLapTask.
			payload.put("lapRemaining", jsonPayload.getInt("lapsRemaining"));
			// Any nonzero isBestLap counts as true.
			payload.put("isBestLap", jsonPayload.getInt("isBestLap") == 0 ? false : true);
			// poleDelay is read last, so any earlier missing key leaves it out of the map.
			payload.put("poleDelay", jsonPayload.getString("poleDelay"));
		} catch (JSONException e) {
			// A failed read still returns the map holding the fields put before the failure.
			Log.e("SelviNex", "Error while getting qualify result");
			e.printStackTrace();
		}
		
		return payload;
	}
}
