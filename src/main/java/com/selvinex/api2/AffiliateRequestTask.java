package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.ViewOtherTeam;
import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending affiliation request to api. Sends requests and result
 * is broadcasted.
 * 
 */
public class AffiliateRequestTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private int teamId;
	private Map<String, Object> response;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 * @param authToken
	 *            auth token
	 */
	public AffiliateRequestTask(Context context, String authToken, int teamId) {
		this.context = context;

		this.authToken = authToken;
		this.teamId = teamId;
	}

	/**
	 * Constructor.
	 * 
	 */
	public AffiliateRequestTask() {

	}

	/**
	 * Sends affiliation request.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();

		requestParameters.put("authToken", this.authToken);
		// teamId is sent as a decimal string. There is no zero check as in TeamInfoTask.
		requestParameters.put("teamId", Integer.toString(teamId));

		this.response = ApiRequests.sendRequest(this.context,
				"postAffiliateRequest", requestParameters);

		return null;
	}

	/**
	 * Broadcasts response.
	 * 
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Report response result
		int resultCode = ((Integer) response.get("result")).intValue();

		// Shares the POST_DATA action with AffiliateAnswerTask. The type extra SEND tells the two
		// replies apart.
		Intent broadcastIntent = new Intent("com.selvinex.POST_DATA");

		broadcastIntent.putExtra("resultCode", resultCode);
		// Only the result code and type are broadcast. No payload is read.
		broadcastIntent.putExtra("type", ViewOtherTeam.AffiliationEvent.SEND);

		// Broadcast the response
		context.sendBroadcast(broadcastIntent);
	}

}
