/*
 * Sends the inviteFriends API call with the given friend ids joined into one comma-separated
 * string and broadcasts the result code on com.selvinex.FB_INVITE. doInBackground builds the
 * parameters and stores the response, which onPostExecute then reads on the UI thread.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class for sending friend invite requests to api. 
 * 
 */
public class FriendInviteTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private List<String> friendIds;
	private Map<String, Object> response;
	
	/**
	 * Constructor. 
	 * 
	 * @param context	Context
	 * @param authToken
	 */
	public FriendInviteTask(Context context, String authToken, List<String> friendIds) {
		this.context = context;
		this.authToken = authToken;
		this.friendIds = friendIds;
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public FriendInviteTask() {
		
	}
	
	/**
	 * Sends friend invite request.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		requestParameters.put("authToken", this.authToken);
		
		// With an empty list the friends parameter is left out and the call carries only the auth
		// token; this check also keeps the comma trim below from running on an empty string.
		if (this.friendIds.size() > 0) {
			Iterator<String> iterator = this.friendIds.iterator();
			String friends = "";
			
			while (iterator.hasNext()) {
				String value = iterator.next();
				
				// Each id gets a trailing comma, so the ids "12" and "34" build "12,34,".
				friends += value + ",";
			}
			
			// Drops the last comma, so "12,34," becomes "12,34".
			friends = friends.substring(0, friends.length() - 1);
			
			requestParameters.put("friends", friends);
		}
		
		this.response = ApiRequests.sendRequest(this.context, "inviteFriends", requestParameters);
		
		return null;
	}
	
	/**
	 * Broadcasts response.
	 * 
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		//Report response result
		int resultCode = ((Integer)response.get("result")).intValue();

		Intent broadcastIntent = new Intent("com.selvinex.FB_INVITE");
		
		broadcastIntent.putExtra("resultCode", resultCode);
		
		// Broadcast the response
		context.sendBroadcast(broadcastIntent);
	}
}
