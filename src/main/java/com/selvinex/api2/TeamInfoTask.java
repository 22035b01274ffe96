/*
 * Fetches a team's details through getTeamInfo and broadcasts them on com.selvinex.GET_TEAM_INFO
 * as a Team object. A teamId of 0, which is the default with the two-argument constructor, leaves
 * the id out of the request, and a non-zero id is sent. The request, status check, parsing and
 * broadcast all run in doInBackground on the background thread, and parseTeamInfo reads the
 * response field that doInBackground has just set.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.util.ApiRequests;
import com.selvinex.application.Core;
import com.selvinex.data.Team;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for sending get team information request to api.
 *
 */
public class TeamInfoTask extends AsyncTask<Void, Void, Void> {
	
	Context context;
	String authToken;
	Map<String, Object> response;
	/**
	 * 0 means no team id, because doInBackground adds the teamId parameter only when this is
	 * non-zero.
	 */
	int teamId = 0;
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param authToken
	 */
	public TeamInfoTask(Context context, String authToken) {
		this.context = context;
		this.authToken = authToken;
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public TeamInfoTask() {}
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param authToken
	 * @param teamId
	 */
	public TeamInfoTask(Context context, String authToken, int teamId) {
		this.context = context;
		this.authToken = authToken;
		this.teamId = teamId;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		requestParameters.put("authToken", this.authToken);
		
		if (teamId != 0) 
			requestParameters.put("teamId", Integer.toString(teamId));
		
		requestParameters.put("language", Core.locale.getLanguage());
		
		this.response = ApiRequests.sendRequest(this.context, "getTeamInfo", requestParameters);
		
		//Report response result
		int resultCode = ((Integer)response.get("result")).intValue();
			
		Intent broadcastIntent = new Intent("com.selvinex.GET_TEAM_INFO");
		broadcastIntent.putExtra("resultCode", resultCode);
		
		//If request was successfull get team info
		if (resultCode == 200) {
			Team t = parseTeamInfo();
				
			// The Team is stored as an intent extra, so it has to be one of the types
			// Intent.putExtra accepts, such as Parcelable or Serializable.
			broadcastIntent.putExtra("teamInfo", t);
		}
		
		//Broadcast the response
		this.context.sendBroadcast(broadcastIntent);

		return null;
	}
	
	/**
	 * Parses team information from json.
	 * 
	 * @return Team
	 */
	private Team parseTeamInfo() {
		JSONObject jsonPayload = (JSONObject)this.response.get("payload");
		Team t = new Team();
		
		// Only teamName and countryCode use getString, so only those two can throw; if either is
		// missing, the catch skips every setter after it and the Team is returned with its default
		// fields.
		try {
			t.setTeamName(jsonPayload.getString("teamName"));
			t.setCountryCode(jsonPayload.getString("countryCode"));
			// The opt getters do not throw: a missing key gives 0 from optInt and an empty string
			// from optString.
			t.setDriverId(jsonPayload.optInt("driverId"));
			t.setDriverName(jsonPayload.optString("driverName"));
			// A missing driverAverage gives NaN from optDouble, and Math.round(NaN) is 0; a
			// present 72.5 rounds to 73.
			t.setDriverAverage(Math.round(jsonPayload.optDouble("driverAverage")));
			t.setStaffAverage(Math.round(jsonPayload.optDouble("staffAverage")));
			// hqAverage keeps its fraction as a float instead of being rounded; a missing value
			// stays NaN.
			t.setHqAverage((float) jsonPayload.optDouble("hqAverage"));
			t.setTournamentPositionDriver(jsonPayload.optInt("tournamentPositionDriver"));
			t.setTournamentPositionTeam(jsonPayload.optInt("tournamentPositionTeam"));
			t.setAffiliateStatus(jsonPayload.optInt("affiliateStatus"));
			t.setAffiliateRequestExpiration(jsonPayload.optString("affiliateRequestExpiration"));
			t.setAffiliateTeamName(jsonPayload.optString("affiliateTeamName"));
			t.setAffiliateTeamId(jsonPayload.optInt("affiliateTeamId"));
			// The JSON keys use the plural resultsTournaments while the setters use the singular.
			t.setResultsTournamentDriver(jsonPayload.optInt("resultsTournamentsDriver"));
			t.setResultsTournamentTeam(jsonPayload.optInt("resultsTournamentsTeam"));
			t.setResultsRacesWins(jsonPayload.optInt("resultsRacesWins"));
			t.setResultsRacesSeconds(jsonPayload.optInt("resultsRacesSeconds"));
			t.setResultsRacesThirds(jsonPayload.optInt("resultsRacesThirds"));
			t.setResultsRacesPoles(jsonPayload.optInt("resultsRacesPoles"));
			t.setChassisName(jsonPayload.optString("chassisName"));
			t.setChassisLevel(jsonPayload.optInt("chassisLevel"));
			t.setEngineName(jsonPayload.optString("engineName"));
			t.setEngineLevel(jsonPayload.optInt("engineLevel"));
			t.setTiresName(jsonPayload.optString("tiresName"));
			t.setTiresLevel(jsonPayload.optInt("tiresLevel"));
			t.setMechelName(jsonPayload.optString("mechelName"));
			t.setMechelLevel(jsonPayload.optInt("mechelLevel"));
			t.setSponsor(jsonPayload.optString("sponsor"));
			t.setPrimaryColor(jsonPayload.optString("colorPrimary"));
			t.setSecondaryColor(jsonPayload.optString("colorSecondary"));
			
		} catch (JSONException e) {
			Log.e("SelviNex", "Error while getting team info.");
			e.printStackTrace();
		}
			
		//Return team info
		return t;
	}
}
