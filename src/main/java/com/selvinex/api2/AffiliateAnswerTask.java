/*
 * Sends a yes/no answer to a team's affiliation request through the postAffiliateAnswer API call
 * and broadcasts the outcome on com.selvinex.POST_DATA. doInBackground runs the request off the UI
 * thread and keeps the response in a field, and onPostExecute reads that field on the UI thread to
 * build the broadcast.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.ViewOtherTeam;
import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending affiliation answer requests to api. Sends answer request
 * and result is broadcasted.
 * 
 */
public class AffiliateAnswerTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private int teamId;
	private int answer;
	/**
	 * Set by doInBackground and read in onPostExecute; it stays null until the request has run.
	 */
	private Map<String, Object> response;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 * @param authToken
	 *            auth token
	 */
	public AffiliateAnswerTask(Context context, String authToken, int teamId,
			boolean answer) {
		this.context = context;

		this.authToken = authToken;
		this.teamId = teamId;
		// Kept as 1 or 0 because the API receives the answer as a string, so true is sent as "1".
		this.answer = answer ? 1 : 0;
	}

	/**
	 * Constructor.
	 * 
	 */
	public AffiliateAnswerTask() {

	}

	/**
	 * Sends affiliation answer request.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();

		requestParameters.put("authToken", this.authToken);
		// All parameters in this call are strings, so the ids are converted with Integer.toString.
		requestParameters.put("teamId", Integer.toString(teamId));
		requestParameters.put("answer", Integer.toString(answer));

		this.response = ApiRequests
				.sendRequest(this.context, "postAffiliateAnswer",
						requestParameters);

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

		Intent broadcastIntent = new Intent("com.selvinex.POST_DATA");

		broadcastIntent.putExtra("resultCode", resultCode);
		// RECEIVE marks this as the answer event, so receivers on the shared POST_DATA action can
		// tell it apart from the SEND broadcast of AffiliateRequestTask.
		broadcastIntent.putExtra("type",
				ViewOtherTeam.AffiliationEvent.RECEIVE);
		// Turns the stored 1 or 0 back into the boolean the caller passed.
		broadcastIntent.putExtra("answer", answer == 1 ? true : false);

		// Broadcast the response
		context.sendBroadcast(broadcastIntent);
	}
}
