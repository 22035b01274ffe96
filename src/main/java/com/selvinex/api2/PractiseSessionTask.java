/*
 * Fetches practice details for one track and broadcasts them as a map in a GET_PRACTICE_SESSION
 * intent. fetchPractiseSession sends the token and track id and keeps the reply in response. On
 * result 200 it calls parsePractiseSession, which reads that field. All of this runs on the
 * background thread, since there is no onPostExecute.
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

/**
 * Fetches test practice session information.
 */
public class PractiseSessionTask extends AsyncTask<Void, Void, Void>
{
	private Context	context;
	private String	authToken;
	/**
	 * Sent as a string, so 7 becomes "7". The value is not checked before sending.
	 */
	private int		trackId;

	private Map<String, Object>	response;

	public PractiseSessionTask()
	{

	}

	public PractiseSessionTask(Context context, String authToken, int trackId)
	{
		super();

		this.context = context;
		this.authToken = authToken;
		this.trackId = trackId;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchPractiseSession(v);
	}

	protected Void fetchPractiseSession(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);		
		params.put("trackId", Integer.toString(trackId));

		response = ApiRequests.sendRequest(context, "getPractiseSession", params);

		//Parsing data
		int resultCode = (int) response.get("result");
		Intent intent = new Intent("com.selvinex.GET_PRACTICE_SESSION");
		intent.putExtra("resultCode", resultCode);

		if (resultCode == 200)
		{
			// Other codes go out with resultCode only.
			intent.putExtra("practiceSession", parsePractiseSession());
		}

		context.sendBroadcast(intent);
		return null;
	}

	private HashMap<String, Object> parsePractiseSession()
	{
		JSONObject payload = (JSONObject) response.get("payload");
		HashMap<String, Object> practiseSession = new HashMap<>();

		try
		{
			practiseSession.put("trackId", payload.getInt("trackId"));
			practiseSession.put("trackName", payload.getString("trackName"));
			practiseSession.put("trackDescription", payload.getString("trackDescription"));
			practiseSession.put("trackThumb", payload.getString("trackThumb"));
			// The record date and time are kept as the strings the server sends, without parsing.
			practiseSession.put("trackTeamRecordDate", payload.getString("trackTeamRecordDate"));
			practiseSession.put("trackTeamRecordTime", payload.getString("trackTeamRecordTime"));
			// Server keys spelled Practise are stored as Practice. trackPractiseAmount becomes
			// trackPracticeAmount, trackPractiseTickets becomes trackPracticeTickets, and
			// practiseLaps becomes practiceLaps.
			practiseSession.put("trackPracticeAmount", payload.getInt("trackPractiseAmount"));
			practiseSession.put("trackPracticeTickets", payload.getInt("trackPractiseTickets"));
			practiseSession.put("practiceLaps", payload.getInt("practiseLaps"));
			practiseSession.put("financeAmount", payload.getInt("financeAmount"));
			practiseSession.put("financeTickets", payload.getInt("financeTickets"));
		}
		catch (JSONException e)
		{
			// A failing key leaves the earlier entries in place, and the broadcast still carries
			// code 200.
			Log.e("SelviNex", "Error while getting practice session.");
			e.printStackTrace();
		}

		return practiseSession;
	}
}
