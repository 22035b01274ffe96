/*
 * Requests one driver's profile and stats on a background thread, builds a Driver from the reply
 * and announces it with a GET_DRIVER_INFO broadcast. The constructor fixes the context, token and
 * optional driver id. doInBackground hands straight to fetchDriverInfo, which sends the request
 * and stores the reply in response. Only then does it call parseDriverInfo, which reads the
 * payload from that field. The broadcast is sent from the worker thread, since the class has no
 * onPostExecute.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.data.Driver;
import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches driver information.
 */
public class DriverInfoTask extends AsyncTask<Void, Void, Void>
{
	private Context	context;
	private String	authToken;
	/**
	 * Zero means no driver was given, and the request then omits driverId.
	 */
	private int		driverId	= 0;

	private Map<String, Object>	response;

	public DriverInfoTask()
	{

	}

	public DriverInfoTask(Context context, String authToken, int driverId)
	{
		super();

		this.context = context;
		this.authToken = authToken;
		this.driverId = driverId;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchDriverInfo(v);
	}

	protected Void fetchDriverInfo(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);
		// For example, a task built with driverId 0 sends only authToken and language, while
		// driverId 42 also adds driverId "42" as a string.
		if (driverId != 0)
		{
			params.put("driverId", Integer.toString(driverId));
		}
		params.put("language", Core.locale.getLanguage());

		response = ApiRequests.sendRequest(context, "getDriverInfo", params);

		// Parsing 
		int resultCode = (int) response.get("result");
		// The result value must be an Integer, because the cast unboxes it. Every broadcast
		// carries resultCode, and only a 200 reply also gets a driverInfo extra.
		Intent intent = new Intent("com.selvinex.GET_DRIVER_INFO");
		intent.putExtra("resultCode", resultCode);

		if (resultCode == 200)
		{
			intent.putExtra("driverInfo", parseDriverInfo());
		}

		context.sendBroadcast(intent);
		return null;
	}

	private Driver parseDriverInfo()
	{
		JSONObject payload = (JSONObject) response.get("payload");
		Driver driver = new Driver();
		// The role is set before any JSON read, so it holds even when parsing fails.
		driver.setRole(Driver.StaffRole.Driver);

		try
		{
			driver.setTeamId(payload.getInt("teamId"));
			driver.setTeamName(payload.getString("teamName"));

			driver.setMemberId(payload.getInt("driverId"));
			driver.setMemberNameShort(payload.getString("driverNameShort"));
			driver.setMemberNameLong(payload.getString("driverNameLong"));
			driver.setMemberFirstName(payload.getString("driverFirstname"));
			driver.setMemberMiddleName(payload.getString("driverMiddlename"));
			driver.setMemberLastName(payload.getString("driverLastname"));
			driver.setHelmet(payload.getString("helmetPNG"));
			driver.setCountryCode(payload.getString("countryCode"));
			driver.setCountryName(payload.getString("countryName"));

			driver.setAverage((float) payload.getDouble("statsAverage"));
			driver.setConcentration(payload.getInt("statsConcentration"));
			driver.setColdness(payload.getInt("statsColdness"));
			driver.setIntelligence(payload.getInt("statsIntelligence"));
			driver.setSetup(payload.getInt("statsSetup"));
			driver.setTalent(payload.getInt("statsTalent"));
			driver.setExperience(payload.getInt("statsExperience"));
		}
		catch (JSONException e)
		{
			// On a missing or mistyped key, the fields read before it stay set and the rest keep
			// Driver's defaults. The object is still returned and broadcast with code 200.
			Log.e("SelviNex", "Error while getting driver info.");
			e.printStackTrace();
		}

		return driver;
	}
}
