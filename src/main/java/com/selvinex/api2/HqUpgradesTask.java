/*
 * Fetches the money and ticket cost of upgrading one building, named by hqType, and broadcasts it
 * under GET_DATA with the key hqUpgrade. The language of Core.locale is sent with the request.
 * Fetching runs in the background and stores the reply in response. onPostExecute then calls
 * deliverResult on the main thread, which parses the stored reply and broadcasts it.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches information about costs for building upgrade.
 */
public class HqUpgradesTask extends AsyncTask<Void, Void, Void>
{
	private Context	context;
	private String	authToken;
	/**
	 * Passed to the server unchanged as the hqType parameter.
	 */
	private String	hqType;

	private Map<String, Object>	response;

	public HqUpgradesTask()
	{

	}

	public HqUpgradesTask(Context context, String authToken, String hqType)
	{
		super();

		this.context = context;
		this.authToken = authToken;
		this.hqType = hqType;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchHqUpgrades(v);
	}

	@Override
	protected void onPostExecute(Void v)
	{
		deliverResult(v);
	}

	protected Void fetchHqUpgrades(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("hqType", hqType);
		params.put("language", Core.locale.getLanguage());

		response = ApiRequests.sendRequest(context, "getHqUpgrades", params);

		return null;
	}

	protected void deliverResult(Void v)
	{
		super.onPostExecute(v);

		int resultCode = (int) response.get("result");

		Intent intent = new Intent("com.selvinex.GET_DATA");
		intent.putExtra("resultCode", resultCode);

		if (resultCode == 200)
		{
			// The singular key hqUpgrade tells this broadcast apart from the other tasks that use
			// GET_DATA.
			intent.putExtra("hqUpgrade", parseHqUpgrades());
		}

		context.sendBroadcast(intent);
	}

	private HashMap<String, Object> parseHqUpgrades()
	{
		HashMap<String, Object> hqUpgrades = new HashMap<>();
		JSONObject payload = (JSONObject) response.get("payload");

		try
		{
			// The map holds the current funds (financeAmount, financeTickets) beside the upgrade
			// cost (upgradeAmount, upgradeTickets), all as ints.
			hqUpgrades.put("financeAmount", payload.getInt("financeAmount"));
			hqUpgrades.put("financeTickets", payload.getInt("financeTickets"));
			hqUpgrades.put("hqLevel", payload.getInt("hqLevel"));
			hqUpgrades.put("upgradeLevel", payload.getInt("upgradeLevel"));
			hqUpgrades.put("upgradeAmount", payload.getInt("upgradeAmount"));
			hqUpgrades.put("upgradeTickets", payload.getInt("upgradeTickets"));
		}
		catch (JSONException e)
		{
			// On a missing key, entries read before it remain and the result code is left at 200.
			Log.e("SelviNex", "Error while getting upgrades (buildings)");
			e.printStackTrace();
		}

		return hqUpgrades;
	}
}
