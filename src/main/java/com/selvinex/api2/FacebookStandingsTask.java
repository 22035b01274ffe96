/*
 * Fetches the Facebook standings list and broadcasts it as a list of per-team maps under the
 * shared GET_DATA action. The work is split across AsyncTask's threads. fetchFacebookStandings
 * runs in the background and only stores the reply in response. onPostExecute then calls
 * deliverResult on the main thread, which reads that field, parses it and broadcasts. AsyncTask
 * runs onPostExecute after doInBackground returns, so response is always filled by then.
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
 * Fetches current Facebook standings.
 */
public class FacebookStandingsTask extends AsyncTask<Void, Void, Void>
{
	private Context	context;
	private String	authToken;

	private Map<String, Object>	response;

	public FacebookStandingsTask()
	{

	}

	public FacebookStandingsTask(Context context, String authToken)
	{
		super();

		this.context = context;
		this.authToken = authToken;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchFacebookStandings(v);
	}

	@Override
	protected void onPostExecute(Void v)
	{
		deliverResult(v);
	}

	protected Void fetchFacebookStandings(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);

		response = ApiRequests.sendRequest(context, "getFacebookStandings", params);
		
		return null;
	}

	protected void deliverResult(Void v)
	{
		// Runs the base AsyncTask hook first. The value v is always null here.
		super.onPostExecute(v);

		int resultCode = (int) response.get("result");

		Intent intent = new Intent("com.selvinex.GET_DATA");
		intent.putExtra("resultCode", resultCode);

		// Only a 200 reply gets an fbStandings extra, and that key is what tells this GET_DATA
		// broadcast apart from the others.
		if (resultCode == 200)
		{
			intent.putExtra("fbStandings", parseStandings());
		}

		context.sendBroadcast(intent);
	}

	private ArrayList<HashMap<String, Object>> parseStandings()
	{
		ArrayList<HashMap<String, Object>> facebookStandings = 
				new ArrayList<HashMap<String, Object>>();
		
		try
		{
			// The payload is cast straight to a JSONArray. A payload of another type throws
			// ClassCastException, which the catch below turns into an empty list.
			JSONArray standingsArray = (JSONArray) response.get("payload");
			for (int i = 0; i < standingsArray.length(); i++)
			{
				HashMap<String, Object> standing = new HashMap<>();
				JSONObject standingObject = standingsArray.getJSONObject(i);
				standing.put("colorPrimary", standingObject.getString("colorPrimary"));
				standing.put("colorSecondary", standingObject.getString("colorSecondary"));
				standing.put("userName", standingObject.getString("userName"));
				standing.put("teamName", standingObject.getString("teamName"));
				standing.put("level", standingObject.getInt("level"));
				standing.put("points", standingObject.getInt("points"));
				standing.put("teamId", standingObject.getInt("teamId"));

				// A team's map is added only after all seven keys are read. A bad entry therefore
				// ends the loop and keeps just the earlier complete entries.
				facebookStandings.add(standing);
			}
		}
		catch (JSONException | ClassCastException e)
		{
			Log.e("SelviNex", "Error while getting fb standings.");
			e.printStackTrace();
		}

		return facebookStandings;
	}
}
