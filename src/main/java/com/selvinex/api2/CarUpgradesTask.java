/*
 * Fetches upgrade options for one car component from getCarUpgrades and broadcasts them as a
 * CarItem under GET_CAR_UPGRADES. The request, result check, parsing and broadcast all run in
 * doInBackground on the worker thread. parseUpgrades maps the component type string to a
 * CarItem.PartType. It then fills the item's name, level and finance values and a list of
 * CarUpgrade entries from the payload.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.data.CarItem;
import com.selvinex.data.CarUpgrade;
import com.selvinex.util.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarUpgradesTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	/**
	 * Sent to the server unchanged, and also matched against engine, chassis, tires and mechel to
	 * choose the PartType.
	 */
	private String componentType;
	private Map<String, Object> response;

	public CarUpgradesTask() {}
	
	public CarUpgradesTask(Context context, String authToken, String componentType) {
		this.context = context;
		this.authToken = authToken;
		this.componentType = componentType;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", authToken);
		requestParams.put("componentType", componentType);
		requestParams.put("language", Core.locale.getLanguage());

		response = ApiRequests.sendRequest(context, "getCarUpgrades", requestParams);

        int resultCode = (Integer) response.get("result");

        Intent intent = new Intent("com.selvinex.GET_CAR_UPGRADES");
        intent.putExtra("resultCode", resultCode);
        if(resultCode == 200)
            intent.putExtra("upgradesInfo", parseUpgrades());

        context.sendBroadcast(intent);
		return null;
	}
	
	private CarItem parseUpgrades() {
		JSONObject json = (JSONObject) response.get("payload");
		CarItem carItem = new CarItem();

		// Switching on a String throws NullPointerException if componentType is null. An
		// unrecognised value matches no case and leaves the type unset, while the rest of parsing
		// continues.
		switch(componentType) {
			case "engine":
				carItem.setType(CarItem.PartType.Engine);
				break;
			case "chassis":
				carItem.setType(CarItem.PartType.Chassis);
				break;
			case "tires":
				carItem.setType(CarItem.PartType.Tires);
				break;
			case "mechel":
				carItem.setType(CarItem.PartType.Mechel);
				break;
		}
		// On a JSONException the CarItem is still returned, with only the setters reached before
		// the failure applied. setItems runs only after every upgrade parses.
		try {
			carItem.setTypeName(componentType);
			carItem.setItemName(json.getString("componentName"));
			carItem.setItemLevel(json.getInt("componentLevel"));
			carItem.setFinanceAmount(json.getInt("financeAmount"));
			carItem.setFinanceTickets(json.getInt("financeTickets"));
			
			JSONArray upgradesJson = json.getJSONArray("upgrades");
			ArrayList<CarUpgrade> componentItems = new ArrayList<CarUpgrade>();
			for(int i=0;i<upgradesJson.length(); i++) {
				JSONObject upgPart = upgradesJson.getJSONObject(i);
				CarUpgrade newUpgrade = new CarUpgrade();
				newUpgrade.setLevel(upgPart.getInt("level"));
				newUpgrade.setName(upgPart.getString("name"));
				newUpgrade.setPriceAmount(upgPart.getInt("priceAmount"));
				newUpgrade.setPriceTickets(upgPart.getInt("priceTickets"));
				componentItems.add(newUpgrade);
			}
			carItem.setItems(componentItems);
		}
		catch(JSONException e) {
			Log.e("SelviNex", "Error while getting upgrades data.");
			e.printStackTrace();
		}
		return carItem;
	}
}
