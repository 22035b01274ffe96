/*
 * Fetches the team's building levels and broadcasts them as a map under GET_DATA with the key
 * hqInfo. The request runs in doInBackground and only stores the reply in response. onPostExecute
 * then calls deliverResult on the main thread, which parses that stored reply and sends the
 * broadcast.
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
 * Fetches information about buildings (Autodrome).
 */
public class HqInfoTask extends AsyncTask<Void, Void, Void>
{
	private Context	context;
	private String	authToken;

	// JSON response
	private Map<String, Object>	response;

	public HqInfoTask()
	{

	}

	public HqInfoTask(Context context, String authToken)
	{
		super();

		this.context = context;
		this.authToken = authToken;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchHqInfo(v);
	}

	@Override
	protected void onPostExecute(Void v)
	{
		deliverResult(v);
	}

	protected Void fetchHqInfo(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);

		// Making request
		response = ApiRequests.sendRequest(context, "getHqInfo", params);

		return null;
	}

	protected void deliverResult(Void v)
	{
		super.onPostExecute(v);

		// The reply map must hold an Integer under result. Codes other than 200 are broadcast
		// without an hqInfo extra.
		int resultCode = (int) response.get("result");

		Intent intent = new Intent("com.selvinex.GET_DATA");
		intent.putExtra("resultCode", resultCode);

		if (resultCode == 200)
		{
			intent.putExtra("hqInfo", parseHqInfo());
		}

		context.sendBroadcast(intent);
	}

	private HashMap<String, Object> parseHqInfo()
	{
		HashMap<String, Object> hqInfo = new HashMap<>();
		JSONObject payload = (JSONObject) response.get("payload");

		try
		{
			// Each track key becomes a map entry of the same name holding an int level.
			hqInfo.put("teamName", payload.getString("teamName"));
			hqInfo.put("trackWind", payload.getInt("trackWind"));
			hqInfo.put("trackPrivate", payload.getInt("trackPrivate"));
			hqInfo.put("trackResearch", payload.getInt("trackResearch"));
			hqInfo.put("trackFactory", payload.getInt("trackFactory"));
			hqInfo.put("trackMuseum", payload.getInt("trackMuseum"));
			hqInfo.put("trackTest", payload.getInt("trackTest"));
			hqInfo.put("trackWellness", payload.getInt("trackWellness"));
		}
		catch (JSONException e)
		{
			// A missing key ends parsing. Entries read before it stay in the map, and the
			// broadcast still carries code 200.
			Log.e("SelviNex", "Error while getting buildings (Autodrome)");
			e.printStackTrace();
		}

		return hqInfo;
	}
}
