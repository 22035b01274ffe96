/*
 * Fetches the world standings through getWorldStandings and broadcasts them on
 * com.selvinex.GET_DATA as a list of per-team maps. The request, status check, parsing and
 * broadcast all run in doInBackground on the background thread, and the standings are attached
 * only when the status is 200.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.util.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for sending get world standings request to api. Works in non UI
 * thread.
 *
 */
public class WorldStandingsTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private Map<String, Object> response;
	
	/**
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param authToken auth token
	 */
	public WorldStandingsTask(Context context, String authToken) {
		this.context = context;
		this.authToken = authToken;
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public WorldStandingsTask() {
		
	}
	
	/**
	 * Sends get world standings request.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		requestParameters.put("authToken", this.authToken);
		
		this.response = ApiRequests.sendRequest(this.context, "getWorldStandings", requestParameters);
		
		Intent broadcastIntent = new Intent("com.selvinex.GET_DATA");
			
		int resultCode = ((Integer)response.get("result")).intValue();
		broadcastIntent.putExtra("resultCode", resultCode);
			
		if (resultCode == 200) {
			ArrayList<HashMap<String, Object>> standings = parseWorldStandings();
				
			// The ArrayList goes into the intent through the Serializable overload of putExtra;
			// its maps hold only strings and integers.
			broadcastIntent.putExtra("worldStandings", standings);
		}
			
		this.context.sendBroadcast(broadcastIntent);
		return null;
	}
	
	/**
	 * Parses world standings from json response.
	 * 
	 * @return World standings
	 */
	private ArrayList<HashMap<String, Object>> parseWorldStandings() {
		ArrayList<HashMap<String, Object>> standings = new ArrayList<HashMap<String, Object>>();
		
		// A JSONException on any team stops the loop, so the returned list holds only the teams
		// parsed before it.
		try {
			// Here the payload is a JSONArray with one object per team, unlike the object payloads
			// read by the other tasks.
			JSONArray jsonPayload = (JSONArray)this.response.get("payload");
			
			// Example: a payload of two team objects gives a two-element list in payload order,
			// each map holding teamName, position, both colours, points, level and teamId.
			for (int i = 0; i < jsonPayload.length(); i++) {
				HashMap<String, Object> standing = new HashMap<String, Object>();
				JSONObject jsonStanding = jsonPayload.getJSONObject(i);
					
				standing.put("teamName", jsonStanding.getString("teamName"));
				standing.put("position", jsonStanding.getInt("position"));
				standing.put("colorPrimary", jsonStanding.getString("colorPrimary"));
				standing.put("colorSecondary", jsonStanding.getString("colorSecondary"));
				standing.put("points", jsonStanding.getInt("points"));
				standing.put("level", jsonStanding.getInt("level"));
				standing.put("teamId", jsonStanding.getInt("teamId"));
				standings.add(standing);
			}
			
		} catch (JSONException e) {
			Log.e("SelviNex", "Error while getting world standings.");
			e.printStackTrace();
		}
		
		return standings;
	}
}
