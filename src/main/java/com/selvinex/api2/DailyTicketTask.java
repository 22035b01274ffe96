/*
 * Requests the daily ticket via getDailyTicket and broadcasts the result code under
 * GET_DAILY_TICKET, all within doInBackground on the worker thread.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class DailyTicketTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private Map<String, Object> response;

	public DailyTicketTask(Context context, String authToken) {
		this.context = context;
		this.authToken = authToken;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", authToken);

		response = ApiRequests.sendRequest(context, "getDailyTicket", requestParams);
		int resultCode = (Integer) response.get("result");

		// No payload is read, so receivers learn only whether the call returned 200 or another
		// code.
		Intent intent = new Intent("com.selvinex.GET_DAILY_TICKET");
		intent.putExtra("resultCode", resultCode);
		context.sendBroadcast(intent);
		return null;
	}
}
