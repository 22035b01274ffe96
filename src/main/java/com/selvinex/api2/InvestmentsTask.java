/*
 * Fetches the team's planned investments and broadcasts them, with the team's current funds, in a
 * GET_INVESTMENTS intent. Everything happens in fetchInvestments on the background thread. It
 * sends the token and language, stores the reply in response, then parses it through
 * parseInvestments and broadcasts. There is no onPostExecute, so the broadcast is sent from the
 * worker thread.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches information about currently planned team investments.
 */
public class InvestmentsTask extends AsyncTask<Void, Void, Void>
{
	private Context	context;
	private String	authToken;

	private Map<String, Object>	response;

	public InvestmentsTask()
	{

	}

	public InvestmentsTask(Context context, String authToken)
	{
		super();

		this.context = context;
		this.authToken = authToken;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchInvestments(v);
	}

	protected Void fetchInvestments(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("language", Core.locale.getLanguage());

		response = ApiRequests.sendRequest(context, "getInvestments", params);

		//Parsing JSON Data
		int resultCode = (int) response.get("result");
		Intent intent = new Intent("com.selvinex.GET_INVESTMENTS");
		intent.putExtra("resultCode", resultCode);

		// Only a 200 reply carries the investmentsInfo map. Other codes carry resultCode alone.
		if (resultCode == 200)
		{
			intent.putExtra("investmentsInfo", parseInvestments());
		}

		context.sendBroadcast(intent);
		return null;
	}

	private HashMap<String, Object> parseInvestments()
	{
		JSONObject payload = (JSONObject) response.get("payload");
		HashMap<String, Object> investmentInfo = new HashMap<>();

		try
		{
			investmentInfo.put("teamName", payload.getString("teamName"));
			investmentInfo.put("financeAmount", payload.getInt("financeAmount"));
			investmentInfo.put("financeTickets", payload.getInt("financeTickets"));

			// getJSONArray throws if investments is missing or not an array, which leaves the map
			// with only the three funds keys.
			JSONArray investments = payload.getJSONArray("investments");
			ArrayList<HashMap<String, Object>> investmentsList = new ArrayList<>();
			for (int i = 0; i < investments.length(); i++)
			{
				JSONObject invest = investments.getJSONObject(i);
				HashMap<String, Object> investment = new HashMap<>();
				investment.put("investmentId", invest.getInt("investmentId"));
				investment.put("tickets", invest.getInt("tickets"));
				investment.put("amount", invest.getInt("amount"));
				// Each entry maps investmentId, tickets and amount to ints, and the list order
				// follows the server array.
				investmentsList.add(investment);
			}

			// The list is stored only after every entry parses. A bad entry therefore leaves no
			// investments key at all rather than a partial list.
			investmentInfo.put("investments", investmentsList);
		}
		catch (JSONException e)
		{
			Log.e("SelviNex", "Error while getting investments info.");
			e.printStackTrace();
		}

		return investmentInfo;
	}
}
