/*
 * Fetches contract offers of one type from getContractInfo and broadcasts them under
 * GET_CONTRACT_INFO. The request, result check, parsing and broadcast all happen in doInBackground
 * on the worker thread. The locale language is sent with the token and contract type. For a 200
 * reply, parseContracts turns the payload into a map holding the team name, a contract info string
 * and a list of contract maps.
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

public class ContractInfoTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken, contractType;
	private Map<String, Object> response;

	public ContractInfoTask() {}

	public ContractInfoTask(Context context, String authToken, String contractType) {
		this.context = context;
		this.authToken = authToken;
		this.contractType = contractType;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", authToken);
		requestParams.put("contractType", contractType);
		requestParams.put("language", Core.locale.getLanguage());

		response = ApiRequests.sendRequest(context, "getContractInfo", requestParams);

		int resultCode = (Integer) response.get("result");
		
		Intent intent = new Intent("com.selvinex.GET_CONTRACT_INFO");
		intent.putExtra("resultCode", resultCode);
		// Only a 200 reply carries contractInfo, so receivers should read resultCode first.
		if(resultCode == 200)
			intent.putExtra("contractInfo", parseContracts());

		context.sendBroadcast(intent);
		return null;
	}
	
	private HashMap<String, Object> parseContracts() {
		JSONObject json = (JSONObject) response.get("payload");
		HashMap<String, Object> data = new HashMap<String, Object>();

		try {
			//Basic stuff
			data.put("teamName", json.getString("teamName"));
			// Inside the returned map, contractInfo holds this payload string. The intent extra of
			// the same name holds the whole map.
			data.put("contractInfo", json.getString("contractInfo"));
			
			//Parsing contracts array
			JSONArray contractsJson = json.getJSONArray("contracts");
			List<Map<String,Object>> contractsList = new ArrayList<Map<String,Object>>();
			for(int i=0;i<contractsJson.length(); i++) {
				JSONObject contract = contractsJson.getJSONObject(i);
				HashMap<String, Object> newContract = new HashMap<String, Object>();
				newContract.put("name", contract.getString("name"));
				newContract.put("description", contract.getString("description"));
				newContract.put("contractId", contract.getInt("contractId"));
				newContract.put("contractCode", contract.getString("contractCode"));
				contractsList.add(newContract);
			}
			// The list is added only once every contract parses. An error in any entry leaves the
			// map with at most teamName and contractInfo.
			data.put("contracts", contractsList);
		}
		catch(JSONException e) {
			Log.e("SelviNex", "Error while getting contract info.");
			e.printStackTrace();
		}
		return data;
	}
}
