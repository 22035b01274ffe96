/*
 * Fetches driver and team championship tables in the background and broadcasts them under
 * com.selvinex.GET_STANDINGS. requestStandings stores the ApiRequests reply in response.
 * parseStandings then flattens the payload into a map that holds tournamentCode, a standings list
 * of driver maps and a teams list of team maps. The result code is always attached, and the
 * standings map only on HTTP 200.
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

public class GetStandingsTask extends AsyncTask<Void, Void, Void> 
{
	//Request data
	private String authToken;
	private Context context;
	
	//Response data
	private Map<String, Object> response;
	
	/**
	 * Leaves context and authToken null, but requestStandings needs both.
	 */
	public GetStandingsTask()
	{
		super(); 
	}
	
	public GetStandingsTask(Context inContext, String inAuthToken)
	{
		super();
		
		this.context = inContext;
		this.authToken = inAuthToken;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) 
	{
		return this.requestStandings(arg0);
	}
	
	protected Void requestStandings(Void... none)
	{
		HashMap<String, Object> request;
		int resultCode;
		
		//Create request with parameters
		request = new HashMap<String, Object>();
		request.put("authToken", this.authToken);
		
		// Language code from Core.locale, such as "en".
		request.put("language", Core.locale.getLanguage() );
		
		//Execute request
		response = ApiRequests.sendRequest(context, "getStandings", request);
		resultCode = (Integer)response.get("result");
		
		//Send a broadcast with results
		Intent broadcastIntent;
		broadcastIntent = new Intent( "com.selvinex.GET_STANDINGS" );
		broadcastIntent.putExtra("resultCode", resultCode);
		if(resultCode == HttpURLConnection.HTTP_OK)
		{
			broadcastIntent.putExtra("standings", this.parseStandings());
		}
		context.sendBroadcast(broadcastIntent);
		
		return null;
	}	
	
	private HashMap<String, Object> parseStandings()
	{
		JSONObject payload;
		HashMap<String, Object> outputData = new HashMap<String, Object>();
		
		payload = (JSONObject)response.get("payload");
		
		try
		{
			outputData.put("tournamentCode", payload.getString("tournamentCode"));
			
			// Drivers are parsed before teams. If any driver entry fails, the teams key is never
			// added.
			JSONArray drivers = payload.getJSONArray("drivers");
			List<Map<String, Object>> outputDrivers = new ArrayList<Map<String, Object>>();
			
			for(int i = 0; i < drivers.length(); i++)
			{
				JSONObject driver = drivers.getJSONObject(i);
				Map<String, Object> posDriver = new HashMap<String, Object>();
				
				// These map keys match the server's field names, unlike the prefixed keys in
				// GetRaceQualifyTask.
				posDriver.put("position", driver.getInt("position"));
				posDriver.put("driverName", driver.getString("driverName"));
				posDriver.put("driverId", driver.getInt("driverId"));
				posDriver.put("teamName", driver.getString("teamName"));
				posDriver.put("teamId", driver.getInt("teamId"));
				posDriver.put("points", driver.getInt("points"));
				posDriver.put("wins", driver.getInt("wins"));
				posDriver.put("podiums",  driver.getInt("podiums"));
				posDriver.put("helmet", driver.getString("helmet"));
				
				outputDrivers.add(posDriver);
			}
			// The driver list goes in under standings, the same key the broadcast uses for the
			// whole map.
			outputData.put("standings", outputDrivers);
			
			JSONArray teams = payload.getJSONArray("teams");
			List<Map<String, Object>> outputTeams = new ArrayList<Map<String, Object>>();
			
			for(int i = 0; i < teams.length(); i++)
			{
				JSONObject team = teams.getJSONObject(i);
				Map<String, Object> posTeam = new HashMap<String, Object>();
				
				posTeam.put("position", team.getInt("position"));
				posTeam.put("teamName", team.getString("teamName"));
				// Each team row carries two ids, team1Id and team2Id, copied as the server sends
				// them.
				posTeam.put("team1Id", team.getInt("team1Id"));
				posTeam.put("team2Id", team.getInt("team2Id"));
				posTeam.put("points", team.getInt("points"));
				
				outputTeams.add(posTeam);
			}
			outputData.put("teams", outputTeams);
		}
		catch(JSONException ex)
		{
			Log.e("SelviNex", "Error while getting standings.");
			ex.printStackTrace();
		}
		return outputData;		
	}
}
