/*
 * Loads one staff member's details in the background and broadcasts them as a StaffMember under
 * com.selvinex.GET_DATA. requestStaffInfo keeps the ApiRequests reply in the response field for
 * parseStaffMember. parseStaffMember copies payload fields into the member and looks up a role
 * label from a string-array resource. The result code is always put in the broadcast, and
 * memberInfo is added only on HTTP 200.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.R;
import com.selvinex.data.StaffMember;
import com.selvinex.util.ApiRequests;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStaffInfoTask extends AsyncTask<Void, Void, Void> 
{	
	//Request data
	private String authToken;
	private int staffId;
	private Context context;
	
	//Response data
	private Map<String, Object> response;

	public GetStaffInfoTask(Context inContext, String inAuthToken, int inStaffId)
	{
		super();
		
		this.context = inContext;
		this.authToken = inAuthToken;
		this.staffId = inStaffId;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) 
	{
		return this.requestStaffInfo(arg0);
	}
	
	protected Void requestStaffInfo(Void... none)
	{
		HashMap<String, Object> request;
		int resultCode;
		
		//Create request with parameters
		request = new HashMap<String, Object>();
		request.put("authToken", this.authToken);		
		// A zero id leaves staffId out of the request, so only authToken is sent.
		if(this.staffId != 0)
		{
			request.put("staffId", Integer.toString(this.staffId));
		}
		
		//Execute request
		response = ApiRequests.sendRequest(context, "getStaffInfo", request);
		resultCode = (Integer)response.get("result");
		
		//Send a broadcast with results
		Intent broadcastIntent;
		broadcastIntent = new Intent( "com.selvinex.GET_DATA" );
		broadcastIntent.putExtra("resultCode", resultCode);
		
		if(resultCode == HttpURLConnection.HTTP_OK)
		{
			broadcastIntent.putExtra("memberInfo", this.parseStaffMember());
		}	
		context.sendBroadcast(broadcastIntent);
		
		return null;
	}

	private StaffMember parseStaffMember()
	{
		JSONObject payload;
		StaffMember member = new StaffMember();
		
		payload = (JSONObject)response.get("payload");
		
		try 
		{
			member.setMemberId(payload.getInt("staffId"));
			member.setRoleId(payload.getInt("roleId"));
			// optInt returns 0 when subroleId is absent or not numeric, unlike the getInt calls
			// around it, which throw.
			member.setSubRoleId(payload.optInt("subroleId"));
			// roleId indexes the editfilters_spinner_role array directly, so roleId 2 takes the
			// third label. An id outside the array throws ArrayIndexOutOfBoundsException, which
			// the JSONException catch does not handle.
			member.setRoleName(context.getResources().getStringArray(R.array.editfilters_spinner_role)[member.getRoleId()]);
			member.setMemberNameShort(payload.getString("staffNameShort"));
			member.setMemberNameLong(payload.getString("staffNameLong"));
			member.setMemberFirstName(payload.getString("staffFirstname"));
			member.setMemberMiddleName(payload.getString("staffMiddlename"));
			member.setMemberLastName(payload.getString("staffLastname"));
			member.setCountryCode(payload.getString("countryCode"));
			member.setCountryName(payload.getString("countryName"));
			member.setAverage((float)payload.getDouble("statsAverage"));
			member.setStat1(payload.getInt("stats1"));
			member.setStat2(payload.getInt("stats2"));
			member.setStat3(payload.getInt("stats3"));
			member.setStat4(payload.getInt("stats4"));
			member.setStat5(payload.getInt("stats5"));
			member.setStat6(payload.getInt("stats6"));
			member.setTeamId(payload.getInt("teamId"));
			member.setTeamName(payload.getString("teamName"));
		}
		catch (JSONException e) 
		{
			Log.e("SelviNex", "Error while getting staff member info");
			e.printStackTrace();
		}
		
		return member;
	}
}
