/*
 * Loads a team's staff list in the background and broadcasts it as a Staff object under
 * com.selvinex.GET_STAFF_INFO. requestStaff stores the ApiRequests reply in response. parseStaff
 * then turns the payload into a team name plus a list of Driver objects, one per staff entry. The
 * result code is always sent, and staffInfo only on HTTP 200.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.data.Driver;
import com.selvinex.data.Staff;
import com.selvinex.util.ApiRequests;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStaffTask extends AsyncTask<Void, Void, Void>
{
	// Request data
	private String authToken;
	private int teamId;
	private Context context;
	
	// Response data
	private Map<String, Object> response;
	
	public GetStaffTask()
	{
		super();
		
		this.teamId = 0;
	}
	
	public GetStaffTask(Context inContext, String inAuthToken)
	{
		super();
		
		this.context = inContext;
		this.authToken = inAuthToken;
		this.teamId = 0;
	}

	@Override
	protected Void doInBackground(Void... none) 
	{
		return requestStaff(none);
	}
	
	protected Void requestStaff(Void... none)
	{
		HashMap<String, Object> request;
		int resultCode;
		
		//Create request with parameters
		request = new HashMap<String, Object>();
		request.put("authToken", this.authToken);
		// A zero team id leaves teamId out, so only authToken is sent.
		if(this.teamId != 0)
		{
			request.put("teamId", Integer.toString(this.teamId));
		}		
		
		//Execute request
		response = ApiRequests.sendRequest(context, "getStaff", request);
		resultCode = (Integer)response.get("result");
		
		//Send a broadcast with results
		Intent broadcastIntent;
		broadcastIntent = new Intent( "com.selvinex.GET_STAFF_INFO" );
		broadcastIntent.putExtra("resultCode", resultCode);
		
		if(resultCode == HttpURLConnection.HTTP_OK)
		{
			broadcastIntent.putExtra("staffInfo", this.parseStaff());
		}		
				
		context.sendBroadcast(broadcastIntent);
		
		return null;		
	}
	
	private Staff parseStaff()
	{
		JSONObject payload;
		JSONArray jsonStaff;
		Staff outputStaff = new Staff();
	
		payload = (JSONObject)response.get("payload");
		
		try
		{
			outputStaff.setTeamName(payload.getString("teamName"));
			
			jsonStaff = payload.getJSONArray("staff");	
			
			ArrayList<Driver> outputMembers = new ArrayList<Driver>();
			
			for(int i = 0; i < jsonStaff.length(); i++)
			{
				JSONObject currentMember;
				// Each staff entry is stored as a Driver, whatever its role.
				Driver member = new Driver();
				currentMember = jsonStaff.getJSONObject(i);
				
				// The setters return the Driver, so the calls chain. roleId and subroleId use
				// optInt and become 0 when absent, while a missing value for any other key throws
				// JSONException.
				member.setStaffId(currentMember.getInt("staffId"))
					  .setRoleId(currentMember.optInt("roleId"))
					  .setRoleName(currentMember.getString("role"))
					  .setSubRoleId(currentMember.optInt("subroleId"))
					  .setMemberNameShort(currentMember.getString("name"))
					  .setAverage((float)currentMember.getDouble("statsAverage"))
					  .setCountryCode(currentMember.getString("countryCode"))
					;
				outputMembers.add(member);
			}
			outputStaff.setMembers(outputMembers);
		}
		catch (JSONException e)
		{
			Log.e("SelviNex", "Error while getting staff info.");
			e.printStackTrace();
		}
				
		return outputStaff;
	}
}
