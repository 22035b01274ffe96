/*
 * Buys a car component upgrade off the main thread. The constructor stores the request values, and
 * doInBackground builds a map of string values that ApiRequests sends as buyCarUpgrade. The
 * numeric result code is broadcast under the com.selvinex.BUY_CAR_UPGRADE action. Only the code is
 * broadcast, and no payload is read.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class BuyCarUpgradeTask extends AsyncTask<Void, Void, Void> 
{
	//Request data
	private String authToken;
	private String componentType;
	private int level;
	private Context context;
	
	/**
	 * Leaves every field unset. An instance needs the four-argument constructor before it runs,
	 * because requestUpgrade calls sendBroadcast on context.
	 */
	public BuyCarUpgradeTask()
	{
		super();
	}
	
	public BuyCarUpgradeTask(Context inContext, String inAuthToken, String inComponentType, int inLevel)
	{
		super();
		
		this.context = inContext;
		this.authToken = inAuthToken;
		this.componentType = inComponentType;
		this.level = inLevel;
	}
	
	protected Void requestUpgrade(Void... none )
	{
		HashMap<String, Object> request;
		Map<String, Object> response;
		int resultCode;
		
		//Create request with parameters
		request = new HashMap<String, Object>();
		request.put("authToken", this.authToken);
		request.put("componentType", this.componentType);
		// Sent as text, so level 2 becomes "2".
		request.put("level", Integer.toString(this.level));
		
		//Execute request
		response = ApiRequests.sendRequest(context, "buyCarUpgrade", request);
		// The cast unboxes the result entry, so that entry must be an Integer. A missing entry
		// throws NullPointerException on unboxing.
		resultCode = (Integer)response.get("result");
				
		//Send a broadcast with results
		Intent broadcastIntent;
		broadcastIntent = new Intent( "com.selvinex.BUY_CAR_UPGRADE" );
		broadcastIntent.putExtra("resultCode", resultCode);
		
		context.sendBroadcast(broadcastIntent);
		
		return null;
	}

	@Override
	protected Void doInBackground(Void... none) 
	{
		return this.requestUpgrade(none);
	}
}
