/*
 * Fetches the tracks the team can practise on and broadcasts them, with the team name, in a
 * GET_PRACTICE_TRACKS intent. fetchPractiseTracks sends only the token and keeps the reply in
 * response. On result 200, parsePractiseTracks builds a map holding teamName and a list of track
 * maps. The whole flow runs on the background thread.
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
 * Fetches information about available tracks for practice.
 */
public class PractiseTracksTask extends AsyncTask<Void, Void, Void>
{
	private Context	context;
	private String	authToken;

	private Map<String, Object>	response;

	public PractiseTracksTask()
	{

	}

	public PractiseTracksTask(Context context, String authToken)
	{
		super();

		this.context = context;
		this.authToken = authToken;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchPractiseTracks(v);
	}

	protected Void fetchPractiseTracks(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);

		response = ApiRequests.sendRequest(context, "getPractiseTracks", params);

		//Parsing data
		int resultCode = (int) response.get("result");

		Intent intent = new Intent("com.selvinex.GET_PRACTICE_TRACKS");
		intent.putExtra("resultCode", resultCode);

		// Other codes are broadcast with resultCode alone and no practiceTracks extra.
		if (resultCode == 200 )
		{
			intent.putExtra("practiceTracks", parsePractiseTracks());
		}

		context.sendBroadcast(intent);
		return null;
	}

	private HashMap<String, Object> parsePractiseTracks()
	{
		JSONObject payload = (JSONObject) response.get("payload");
		HashMap<String, Object> practiseTracks = new HashMap<>();

		try
		{
			practiseTracks.put("teamName", payload.getString("teamName"));

			JSONArray tracksArray = payload.getJSONArray("tracks");
			ArrayList<HashMap<String, Object>> tracks = new ArrayList<>();
			for (int i = 0; i < tracksArray.length(); i++)
			{
				JSONObject trackObject = tracksArray.getJSONObject(i);
				HashMap<String, Object> track = new HashMap<>();
				track.put("trackId", trackObject.getInt("trackId"));
				// Several keys are renamed: name becomes trackName, countryCode becomes
				// trackCountryCode, and practiseLaps becomes practiceLaps.
				track.put("trackName", trackObject.getString("name"));
				track.put("trackCountryCode", trackObject.getString("countryCode"));
				// The dates and the record time stay as server strings.
				track.put("lasttestDate", trackObject.getString("lasttestDate"));
				track.put("bestlapDate", trackObject.getString("bestlapDate"));
				track.put("practiceLaps", trackObject.getInt("practiseLaps"));
				track.put("trackTeamRecordTime", trackObject.getString("trackTeamRecordTime"));
				tracks.add(track);
			}

			// The list goes into the map only after every track parses. A bad track leaves
			// teamName alone in the map.
			practiseTracks.put("tracks", tracks);
		}
		catch (JSONException e)
		{
			// Parse errors are logged, and the map is still broadcast under code 200.
			Log.e("SelviNex", "Error while getting practice tracks.");
			e.printStackTrace();
		}

		return practiseTracks;
	}
}
