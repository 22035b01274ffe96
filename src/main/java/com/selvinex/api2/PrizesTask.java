/*
 * Fetches tournament and race prize amounts and broadcasts them under GET_DATA with the key
 * prizes. fetchPrizes runs in the background and only stores the reply in response. onPostExecute
 * then calls deliverResult on the main thread, which parses that reply and broadcasts it.
 * parsePrizes reshapes the flat racePrizes array into two-column rows.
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
 * Fetches prizes information.
 */
public class PrizesTask extends AsyncTask<Void, Void, Void>
{
	private Context	context;
	private String	authToken;

	private Map<String, Object>	response;

	/**
	 * This is the only constructor, so every instance gets a context and token.
	 */
	public PrizesTask(Context context, String authToken)
	{
		this.context = context;
		this.authToken = authToken;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchPrizes(v);
	}

	@Override
	protected void onPostExecute(Void v)
	{
		deliverResult(v);
	}

	protected Void fetchPrizes(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("language", Core.locale.getLanguage());
		
		response = ApiRequests.sendRequest(context, "getPrizes", params);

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
			// The prizes key tells this broadcast apart from the other tasks that share GET_DATA.
			// Codes other than 200 carry resultCode alone.
			intent.putExtra("prizes", parsePrizes());
		}

		context.sendBroadcast(intent);
	}

	private HashMap<String, Object> parsePrizes()
	{
		HashMap<String, Object> prizes = new HashMap<>();
		JSONObject prizesObject = (JSONObject) response.get("payload");

		try
		{
			prizes.put("tournamentCode", prizesObject.getString("tournamentCode"));
			prizes.put("tournamentPrizeDrivers", prizesObject.getInt("tournamentPrizeDrivers"));
			prizes.put("tournamentPrizeTeams", prizesObject.getInt("tournamentPrizeTeams"));
			prizes.put("facebookInvitePrize", prizesObject.getInt("facebookInvitePrize"));

			ArrayList<HashMap<String, Object>> racePrizes = new ArrayList<>();
			JSONArray prizesArray = prizesObject.getJSONArray("racePrizes");
			// Pairs the first half of the list with the second half (left and right columns)
			for (int i = 0; i < prizesArray.length() / 2; i++)
			{
				// Row i takes entry i on the left and entry length/2 + i on the right. With 6
				// entries the rows are (0,3), (1,4) and (2,5). With 7 entries, length/2 is still
				// 3, so the rows are the same and entry 6 is not read.
				JSONObject leftPrize = prizesArray.getJSONObject(i);
				JSONObject rightPrize = prizesArray.getJSONObject(prizesArray.length() / 2 + i);

				HashMap<String, Object> prizeObject = new HashMap<>();
				prizeObject.put("positionLeft", leftPrize.getInt("position"));
				prizeObject.put("amountLeft", leftPrize.getInt("amount"));
				prizeObject.put("positionRight", rightPrize.getInt("position"));
				prizeObject.put("amountRight", rightPrize.getInt("amount"));
				racePrizes.add(prizeObject);
			}
			// racePrizes is set only after all rows parse. A bad entry leaves the four tournament
			// keys without it.
			prizes.put("racePrizes", racePrizes);
		}
		catch (JSONException e)
		{
			// Errors are logged at debug level, and the partial map is broadcast with code 200.
			Log.d("SelviNex", "Error while getting prizes.");
			e.printStackTrace();
		}

		return prizes;
	}
}
