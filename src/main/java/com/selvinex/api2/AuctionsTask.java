/*
 * Loads the auction market list, with optional filters, from the getAuctions endpoint. The
 * constructor stores the filters. doInBackground builds the request on a worker thread, sending a
 * filter only when it is nonzero or a non-empty string, and keeps the reply. onPostExecute runs on
 * the UI thread and parses a 200 reply into the shared Core.values map before broadcasting
 * GET_AUCTIONS. Receivers therefore read the auction list and finance values from Core.values; the
 * intent carries only the result code.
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionsTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	/**
	 * Held as 1 or 0 so it can be sent as the string "1" or "0".
	 */
	private int favoritedOnly;
	private int roleId, amountMin, amountMax, statsMin, statsMax;
	private String ordering, subroleIds;
	private Map<String, Object> response;

	public AuctionsTask() {}
	
	public AuctionsTask(Context context, String authToken, boolean favoritedOnly, int roleId, int amountMin,
			int amountMax, int statsMin, int statsMax, String ordering, String subroleIds) {
		this.context = context;
		this.authToken = authToken;
		this.favoritedOnly = favoritedOnly ? 1 : 0;
		this.roleId = roleId;
		this.amountMin = amountMin;
		this.amountMax = amountMax;
		this.statsMin = statsMin;
		this.statsMax = statsMax;
		this.ordering = ordering;
		this.subroleIds = subroleIds;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, Object> requestParams = new HashMap<String, Object>();

		// Mandatory parameters
		requestParams.put("authToken", authToken);
		requestParams.put("favoritedOnly", Integer.toString(favoritedOnly));

		// Additional parameters
		if (roleId != 0)
			requestParams.put("roleId", Integer.toString(roleId));
		if (amountMin != 0)
			requestParams.put("amountMin", Integer.toString(amountMin));
		if (amountMax != 0)
			requestParams.put("amountMax", Integer.toString(amountMax));
		if (statsMin != 0)
			requestParams.put("statsMin", Integer.toString(statsMin));
		if (statsMax != 0)
			requestParams.put("statsMax", Integer.toString(statsMax));
		if (ordering != null && !ordering.equals(""))
			requestParams.put("ordering", ordering);
		if (subroleIds != null && !subroleIds.equals(""))
			requestParams.put("subroleIds", subroleIds);

		response = ApiRequests.sendRequest(context, "getAuctions", requestParams);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		super.onPostExecute(param);
		int resultCode = (Integer) response.get("result");

		Intent intent = new Intent("com.selvinex.GET_AUCTIONS");
		intent.putExtra("resultCode", resultCode);
		// Parsing runs before sendBroadcast, so Core.values is already updated when receivers are
		// notified. For other codes Core.values keeps whatever it held before.
		if(resultCode == 200)
			parseAuctions();

		context.sendBroadcast(intent);
	}
	
	private void parseAuctions() {
		JSONObject json = (JSONObject) response.get("payload");

		try {
			//Finance data
			Core.values.put("financeAmount", json.optInt("financeAmount"));
			Core.values.put("financeTickets", json.optInt("financeTickets"));
			
			//Parsing auctions array
			JSONArray auctionsJson = json.getJSONArray("auctions");
			List<Map<String,Object>> auctions = new ArrayList<Map<String,Object>>();
			for(int i=0;i<auctionsJson.length(); i++) {
				JSONObject auction = auctionsJson.getJSONObject(i);
				HashMap<String, Object> newAuction = new HashMap<String, Object>();
				newAuction.put("staffId", auction.getInt("staffId"));
				newAuction.put("name", auction.getString("name"));
				newAuction.put("countryCode", auction.getString("countryCode"));
				newAuction.put("roleId", auction.getInt("roleId"));
				newAuction.put("subroleId", auction.optInt("subroleId"));
				newAuction.put("statsAverage", (float)auction.getDouble("statsAverage"));
				newAuction.put("bidAmount", auction.getInt("bidAmount"));
				newAuction.put("buynowTickets", auction.getInt("buynowTickets"));
				newAuction.put("bidEnd", auction.getString("bidEnd"));
				newAuction.put("secondsToEnd", auction.getInt("secondsToEnd"));
				// Stored under isFavorite, not under the JSON name isFavorited; any nonzero value
				// becomes true.
				newAuction.put("isFavorite", auction.getInt("isFavorited") != 0);
				auctions.add(newAuction);
			}
			// The list is published only after every entry parses. A JSONException in any entry
			// leaves the previous auctions value in Core.values.
			Core.values.put("auctions", auctions);
		}
		catch(JSONException e) {
			Log.e("SelviNex", "Error while getting market info.");
			e.printStackTrace();
		}
	}
}
