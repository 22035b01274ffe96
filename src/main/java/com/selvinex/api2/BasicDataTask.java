/*
 * Fetches the team's basic data from getBasicData and broadcasts it under GET_BASIC_DATA.
 * doInBackground sends just the auth token on a worker thread. For a 200 reply, onPostExecute has
 * parseBasicData flatten the payload and its nested latestNews object into one map. As a side
 * effect, parsing also saves the pro flag to the app preferences.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.util.ApiRequests;
import com.selvinex.util.AppHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicDataTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private Map<String, Object> response;

	public BasicDataTask(Context context, String authToken) {
		this.context = context;
		this.authToken = authToken;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", authToken);

		response = ApiRequests.sendRequest(context, "getBasicData", requestParams);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		super.onPostExecute(param);
		int resultCode = (Integer) response.get("result");

		Intent intent = new Intent("com.selvinex.GET_BASIC_DATA");
		intent.putExtra("resultCode", resultCode);
		// For non-200 replies only resultCode is broadcast and parseBasicData is not called, so
		// the isPro preference stays unchanged.
		if(resultCode == 200)
			intent.putExtra("basicData", parseBasicData());

		context.sendBroadcast(intent);
	}
	
	private HashMap<String, Object> parseBasicData() {
		JSONObject json = (JSONObject) response.get("payload");
		HashMap<String, Object> basicData = new HashMap<String, Object>();

		try {
			// Basic stuff
			basicData.put("teamId", json.getInt("teamId"));
			basicData.put("teamName", json.getString("teamName"));
			basicData.put("seasonCode", json.getString("seasonCode"));
			basicData.put("seasonDay", json.getString("seasonDay"));
			basicData.put("financeAmount", json.getInt("financeAmount"));
			basicData.put("financeTickets", json.getInt("financeTickets"));
			basicData.put("tournamentCode", json.getString("tournamentCode"));
			// optInt gives 0 when a position is absent. The map keys end in Drivers and Teams,
			// while the JSON keys read are tournamentPositionDriver and tournamentPositionTeam.
			basicData.put("tournamentPositionDrivers", json.optInt("tournamentPositionDriver"));
			basicData.put("tournamentPositionTeams", json.optInt("tournamentPositionTeam"));

			// Race stuff
			basicData.put("raceStatus", json.getString("raceStatus"));
			// Both flags come out false when absent, since optInt yields 0.
			basicData.put("raceLapsCompleted", json.optInt("raceLapsCompleted") != 0);
			basicData.put("dailycreditEnabled", json.optInt("dailycreditEnabled") != 0);
			basicData.put("raceName", json.getString("raceName"));
			basicData.put("raceId", json.getInt("raceId"));
			basicData.put("raceCountry", json.getString("raceCountry"));

			// Latest news
			JSONObject latestNews = json.getJSONObject("latestNews");
			basicData.put("newsDate", latestNews.getString("newsDate"));
			basicData.put("newsType", latestNews.getString("newsType"));
			basicData.put("newsContent", latestNews.getString("content"));
			basicData.put("isImportant", latestNews.getInt("isImportant") != 0);
			basicData.put("newsId", latestNews.getInt("newsId"));

			boolean isPro = (json.getInt("proEnabled") != 0);
			// Reached only if every earlier field parsed. commit writes the preference
			// synchronously on the UI thread, where onPostExecute runs.
			AppHelper.getPreferences(context).edit().putBoolean("isPro", isPro).commit();
		}
		catch(JSONException e) {
			Log.wtf("SelviNex", "Error while getting basic data.");
			e.printStackTrace();
		}
		return basicData;
	}
}
