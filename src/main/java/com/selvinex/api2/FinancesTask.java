package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.ApiRequests;
import com.selvinex.util.AppHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches Finances information.
 */
public class FinancesTask extends AsyncTask<Void, Void, Void>
{
	/**
	 * Request, parsing and the GET_FINANCES broadcast all run in doInBackground on the worker
	 * thread. There is no onPostExecute step.
	 */
	private Context	context;
	private String	authToken;

	private Map<String, Object>	response;

	public FinancesTask()
	{

	}

	public FinancesTask(Context context, String authToken)
	{
		super();

		this.context = context;
		this.authToken = authToken;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchFinances(v);
	}

	protected Void fetchFinances(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("language", Core.locale.getLanguage());

		response = ApiRequests.sendRequest(context, "getFinances", params);

		//Parsing
		int resultCode = (int) response.get("result");
		Intent intent = new Intent("com.selvinex.GET_FINANCES");
		intent.putExtra("resultCode", resultCode);

		// Only a 200 result gets a financesInfo extra. Other codes are broadcast with resultCode
		// alone. A payload that fails to parse turns the code into 400, as ApiRequests does with a
		// reply it cannot read, so the partial map is not taken for a success.
		if (resultCode == 200)
		{
			intent.putExtra("financesInfo", parseFinances());
			intent.putExtra("resultCode", (int) response.get("result"));
		}

		context.sendBroadcast(intent);
		return null;
	}

	private HashMap<String, Object> parseFinances()
	{
		JSONObject payload = (JSONObject) response.get("payload");
		HashMap<String, Object> financesInfo = new HashMap<>();

		try
		{
			financesInfo.put("teamName", payload.getString("teamName"));
			financesInfo.put("financeAmount", payload.getInt("financeAmount"));
			financesInfo.put("financeTickets", payload.getInt("financeTickets"));
			financesInfo.put("museumBonus", payload.getDouble("museumBonus"));
			financesInfo.put("museumLevel", payload.getInt("museumLevel"));
			financesInfo.put("museumBonusDescription", payload.getString("museumBonusDescription"));

			financesInfo.put("tvId", payload.getInt("tvId"));
			// Parsing also persists the TV and sponsor contract ids to preferences as a side
			// effect. apply() writes them asynchronously.
			AppHelper.getPreferences(context).edit().putInt("tvContractId", payload.getInt("tvId")).apply();
			financesInfo.put("tvName", payload.getString("tvName"));
			financesInfo.put("tvDescription", payload.getString("tvDescription"));
			financesInfo.put("sponsorId", payload.getInt("sponsorId"));
			AppHelper.getPreferences(context).edit().putInt("sponsorContractId", payload.getInt("sponsorId")).apply();
			financesInfo.put("sponsorName", payload.getString("sponsorName"));
			financesInfo.put("sponsorDescription", payload.getString("sponsorDescription"));
			financesInfo.put("tvCode", payload.getString("tvCode"));
			financesInfo.put("sponsorCode", payload.getString("sponsorCode"));
		}
		catch (JSONException e)
		{
			// Keys read before the failing one stay in the map, and preference writes already made
			// are not undone. For example, a missing tvName still leaves tvContractId stored. The
			// result becomes 400, which fetchFinances broadcasts instead of 200.
			Log.e("SelviNex", "Error while getting finances.");
			e.printStackTrace();
			response.put("result", 400);
		}

		return financesInfo;
	}
}
