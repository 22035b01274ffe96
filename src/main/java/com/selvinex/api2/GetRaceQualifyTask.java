/*
 * Fetches the qualifying state of one race on a background thread and broadcasts it under
 * com.selvinex.GET_RACE_QUALIFY. requestRaceQualify stores the ApiRequests reply in the response
 * field, and parseQualifyData then reads the payload from there, so parsing must come after the
 * request. On HTTP 200 the flattened data, including a list of per-driver standings maps, is
 * attached as qualifyData. Other codes go out with no data.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.ApiRequests;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceQualifyTask extends AsyncTask<Void, Void, Void>
{
	Context context;
	String authToken;
	int raceId;
	
	/**
	 * Written by requestRaceQualify and read by parseQualifyData. It holds the result code under
	 * result and a JSONObject under payload.
	 */
	Map<String, Object> response;	
	
	public GetRaceQualifyTask(Context inContext, String inAuthToken, int inRaceId)
	{
		super();
		
		this.context = inContext;
		this.authToken = inAuthToken;
		this.raceId = inRaceId;
	}
	
	protected Void requestRaceQualify(Void... arg0) 
	{
		HashMap<String, Object> request;
		int resultCode;	
		
		//Create request with parameters
		request = new HashMap<String, Object>();
		request.put("authToken", this.authToken);
		request.put("raceId", Integer.toString( this.raceId ) );
		// Language code from Core.locale, such as "en" for an English locale.
		request.put("language", Core.locale.getLanguage() );
		
		//Execute request
		response = ApiRequests.sendRequest(context, "getRaceQualify", request);
		resultCode = (Integer)response.get("result");
		
		//Send a broadcast with results
		Intent broadcastIntent;
		broadcastIntent = new Intent( "com.selvinex.GET_RACE_QUALIFY" );
		broadcastIntent.putExtra("resultCode", resultCode);
		
		if(resultCode == HttpURLConnection.HTTP_OK)
		{
			// putExtra stores the map as a Serializable. A null from a failed parse is stored as
			// well, and the next line detects it.
			broadcastIntent.putExtra("qualifyData", this.parseQualifyData());
			// A payload that does not parse is a failure, reported as ApiRequests reports one: 400
			if (broadcastIntent.getSerializableExtra("qualifyData") == null) broadcastIntent.putExtra("resultCode", HttpURLConnection.HTTP_BAD_REQUEST);
		}
		context.sendBroadcast(broadcastIntent);
		
		return null;
	}	

	@Override
	protected Void doInBackground(Void... arg0) 
	{		
		return requestRaceQualify(arg0);
	}	
	
	/**
	 * This returns null on a JSONException: a malformed or absent entry makes the whole result a
	 * failure rather than a partial success.
	 */
	private HashMap<String, Object> parseQualifyData()
	{
		JSONObject payload;
		HashMap<String, Object> outputData = new HashMap<String, Object>();
		
		// If payload is not an org.json JSONObject, the cast throws ClassCastException. If payload
		// is null, the first getString throws NullPointerException. The JSONException catch below
		// handles neither.
		payload = (JSONObject)response.get("payload");
		
		try 
		{
			outputData.put("raceName", payload.getString("raceName"));
			outputData.put("userPosition", payload.getInt("userPosition"));
			outputData.put("userQualifyTime", payload.getString("userQualifyTime"));
			outputData.put("userQualifyDelay", payload.getString("userQualifyDelay"));
			outputData.put("remainingLaps", payload.getInt("remainingLaps"));
			outputData.put("qualifyCloseTime", payload.getString("qualifyCloseTime"));
			outputData.put("qualifyWeather", payload.getString("qualifyWeather"));
			outputData.put("setupWing", payload.getInt("setupWing"));
			outputData.put("setupSuspensions", payload.getInt("setupSuspensions"));
			outputData.put("setupGear", payload.getInt("setupGear"));
			outputData.put("setupTyres", payload.getInt("setupTyres"));
			
			JSONArray standings = payload.getJSONArray("standings");
			List<Map<String, Object>> outputStandings = new ArrayList<Map<String, Object>>();
			
			// Each standings entry becomes one map, kept in server order. An empty array gives an
			// empty list.
			for(int i = 0; i < standings.length(); i++)
			{
				JSONObject standing = standings.getJSONObject(i);
				Map<String, Object> posStanding = new HashMap<String, Object>();
				
				// Output keys get a standing prefix, except teamId, which keeps its server name.
				posStanding.put("standingPosition", standing.getInt("position"));
				posStanding.put("standingDriverName", standing.getString("driverName"));
				posStanding.put("standingTeamName", standing.getString("teamName"));
				posStanding.put("teamId", standing.getInt("teamId"));
				posStanding.put("standingQualifyTime", standing.getString("qualifyTime"));
				posStanding.put("standingQualifyDelay", standing.getString("qualifyDelay"));
				// qualifyEnded arrives as an int and becomes a boolean: 0 gives false, and 1 or
				// any other value gives true.
				posStanding.put("standingQualifyEnded", (standing.getInt("qualifyEnded") != 0));
				
				outputStandings.add(posStanding);
			}
			outputData.put("standingsList", outputStandings);
		} 
		catch (JSONException e) 
		{
			Log.e("SelviNex", "Error while getting race qualifications.");
			e.printStackTrace();
			outputData = null;
		}
		
		return outputData;
	}
}
