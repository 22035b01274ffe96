/*
 * Loads the available credit modes from getCreditModes and broadcasts them under the GET_DATA
 * action. Parsing happens in doInBackground, and the list reaches onPostExecute through
 * AsyncTask's result parameter. onPostExecute then only builds and sends the intent on the UI
 * thread. Unlike the auction details broadcast on the same action, it sets no type extra.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditModesTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
	private Context context;
	private String authToken;
	private Map<String, Object> response;

	public CreditModesTask(Context context, String authToken) {
		this.context = context;
		this.authToken = authToken;
	}
	
	@Override
	protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", authToken);

		response = ApiRequests.sendRequest(context, "getCreditModes", requestParams);
		return parseCreditModes();
	}
	
	@Override
	protected void onPostExecute(ArrayList<HashMap<String, Object>> creditModesData) {
		super.onPostExecute(creditModesData);
		int resultCode = (Integer) response.get("result");

		Intent intent = new Intent("com.selvinex.GET_DATA");
		intent.putExtra("resultCode", resultCode);
		// creditModesData is never null here, because parseCreditModes returns a list in every
		// case. It is attached only for 200, the same check parseCreditModes makes itself.
		if(resultCode == 200)
			intent.putExtra("creditModes", creditModesData);

		context.sendBroadcast(intent);
	}
	
	private ArrayList<HashMap<String, Object>> parseCreditModes() {
		ArrayList<HashMap<String, Object>> creditModesData = new ArrayList<HashMap<String, Object>>();
		// A non-200 reply returns an empty list without reading payload. On a JSONException the
		// list keeps the modes parsed before the failing entry.
		if((Integer)response.get("result") == 200) {
			try {
				JSONObject payload = (JSONObject) response.get("payload");
				JSONArray creditModes = payload.getJSONArray("creditmodes");
				for (int i = 0; i< creditModes.length(); ++i) {
					JSONObject creditMode = creditModes.getJSONObject(i);
					HashMap<String, Object> creditModeInfo = new HashMap<String, Object>();
					creditModeInfo.put("creditmodeId", creditMode.getInt("creditmodeId"));
					creditModeInfo.put("title", creditMode.getString("title"));
					creditModeInfo.put("description", creditMode.getString("description"));
					creditModeInfo.put("type", creditMode.getString("type"));
					creditModeInfo.put("target", creditMode.getString("target"));
					// tickets is read with getString and kept as a String.
					creditModeInfo.put("tickets", creditMode.getString("tickets"));
					creditModeInfo.put("image", creditMode.getString("image"));
					creditModesData.add(creditModeInfo);
				}
			}
			catch(JSONException e) {
				AppHelper.logCritical("Error while getting credit modes");
				e.printStackTrace();
			}
		}
		return creditModesData;
	}
}
