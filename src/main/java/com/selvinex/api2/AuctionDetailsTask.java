/*
 * Fetches one auction's full details for a staff member from the getAuctionDetails endpoint and
 * broadcasts them. doInBackground sends the auth token and staff id on a worker thread and keeps
 * the reply map in response. onPostExecute then runs on the UI thread, reads the result code from
 * that map and, only for 200, flattens the payload into a HashMap via parseDetails. The broadcast
 * uses the GET_DATA action and is tagged with the DETAILS request type, so receivers can tell it
 * from other replies on that action.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.AuctionDetails;
import com.selvinex.util.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionDetailsTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private int staffId;
	private String authToken;
	/**
	 * Reply map from ApiRequests.sendRequest. It is written in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterwards. The code expects an Integer under result
	 * and, for a 200 reply, a JSONObject under payload.
	 */
	private Map<String, Object> response;

	/**
	 * Sets no fields, so context and authToken stay null and staffId stays 0.
	 */
	public AuctionDetailsTask() {}

	public AuctionDetailsTask(Context context, String authToken, int staffId) {
		this.context = context;
		this.authToken = authToken;
		this.staffId = staffId;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", authToken);
		// The id is sent as a decimal string, so 42 becomes "42", matching the string values in
		// the other tasks' request maps.
		requestParams.put("staffId", Integer.toString(staffId));

		response = ApiRequests.sendRequest(context, "getAuctionDetails", requestParams);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		super.onPostExecute(param);
		int resultCode = (Integer) response.get("result");

		Intent intent = new Intent("com.selvinex.GET_DATA");
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("type", AuctionDetails.RequestType.DETAILS);
		// Any non-200 code is passed on without auctionDetails, so receivers must check resultCode
		// before reading it.
		if(resultCode == 200)
			intent.putExtra("auctionDetails", parseDetails());

		context.sendBroadcast(intent);
	}
	
	/**
	 * Copies each payload field into a map under the same name, except that isFavorited becomes a
	 * Boolean (nonzero is true) and statsAverage becomes a float. getInt and getString throw
	 * JSONException on a missing or mistyped key, which ends parsing. The map returned then holds
	 * only the keys put before the failure and has no bids. optInt on subroleId yields 0 when that
	 * key is absent.
	 */
	private HashMap<String, Object> parseDetails() {
		JSONObject json = (JSONObject) response.get("payload");
		HashMap<String, Object> details = new HashMap<String, Object>();

		try {
			details.put("staffId", json.getInt("staffId"));
			details.put("staffFirstName", json.getString("staffFirstName"));
			details.put("staffLastName", json.getString("staffLastName"));
			details.put("countryCode", json.getString("countryCode"));
			details.put("roleId", json.getInt("roleId"));
			details.put("subroleId", json.optInt("subroleId"));
			details.put("statsAverage", (float)json.getDouble("statsAverage"));
			details.put("statsDriverConcentration", json.getInt("statsDriverConcentration"));
			details.put("statsDriverColdness", json.getInt("statsDriverColdness"));
			details.put("statsDriverIntelligence", json.getInt("statsDriverIntelligence"));
			details.put("statsDriverExperience", json.getInt("statsDriverExperience"));
			details.put("statsDriverSetup", json.getInt("statsDriverSetup"));
			details.put("statsDriverTalent", json.getInt("statsDriverTalent"));
			details.put("statsStaff1", json.getInt("statsStaff1"));
			details.put("statsStaff2", json.getInt("statsStaff2"));
			details.put("statsStaff3", json.getInt("statsStaff3"));
			details.put("statsStaff4", json.getInt("statsStaff4"));
			details.put("statsStaff5", json.getInt("statsStaff5"));
			details.put("statsStaff6", json.getInt("statsStaff6"));
			details.put("secondsToEnd", json.getInt("secondsToEnd"));
			details.put("bidTurn", json.getInt("bidTurn"));
			details.put("isFavorited", json.getInt("isFavorited") != 0);
			details.put("bidEnd", json.getString("bidEnd"));
			details.put("bidStatus", json.getInt("bidStatus"));
			// A missing minimum bid falls back to 100
			details.put("bidMinimum", 
					json.getInt("bidMinimum") == 0 ? 
							100 : json.getInt("bidMinimum"));
			details.put("bidLatestAmount", json.getInt("bidLatestAmount"));
			details.put("bidLatestTeamName", json.getString("bidLatestTeamName"));
			details.put("bidLatestTeamId", json.getInt("bidLatestTeamId"));
			details.put("buynowTickets", json.getInt("buynowTickets"));
			details.put("buynowAmount", json.getInt("buynowAmount"));
			details.put("financeTickets", json.getInt("financeTickets"));
			details.put("financeAmount", json.getInt("financeAmount"));
			
			//Parsing bids array
			JSONArray bidsJson = json.getJSONArray("bids");
			List<Map<String,Object>> bids = new ArrayList<Map<String,Object>>();
			// Each bid becomes its own map. An empty bids array still stores an empty list under
			// bids.
			for(int i=0;i<bidsJson.length(); i++) {
				JSONObject bid = bidsJson.getJSONObject(i);
				HashMap<String, Object> newBid = new HashMap<String, Object>();
				newBid.put("bidDate", bid.getString("bidDate"));
				newBid.put("teamId", bid.getInt("teamId"));
				newBid.put("teamName", bid.getString("teamName"));
				newBid.put("amount", bid.getInt("amount"));
				newBid.put("teamLevel", bid.getInt("teamLevel"));
				bids.add(newBid);
			}
			details.put("bids", bids);
		}
		catch(JSONException e) {
			Log.e("SelviNex", "Error while getting auction details.");
			e.printStackTrace();
		}
		return details;
	}
	
}
