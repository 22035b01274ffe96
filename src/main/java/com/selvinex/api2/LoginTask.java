package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for sending login requests to api. Works in non UI thread.
 * 
 */
public class LoginTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private boolean fbLogin;
	private boolean gpLogin;
	private String fbAccessToken;
	private String gpUserId;
	private String gpSignature;
	private String email;
	private String password;
	/**
	 * Set in doInBackground and read in onPostExecute on the UI thread.
	 */
	Map<String, Object> response;
	
	/**
	 * Login task builder class
	 */
	public static class LoginTaskBuilder {
		private Context context;
		private String email;
		private String password;
		private String fbAccessToken;
		private String gpUserId;
		private String gpSignature;
		private boolean fbLogin;
		private boolean gpLogin;
		
		public LoginTaskBuilder(Context context) {
			this.context = context;
		}
		
		public LoginTaskBuilder setEmail(String email) {
			this.email = email;
			return this;
		}
		
		public LoginTaskBuilder setPassword(String password) {
			this.password = password;
			return this;
		}
		
		public LoginTaskBuilder setGpUserId(String userId) {
			this.gpUserId = userId;
			return this;
		}
		
		public LoginTaskBuilder setGpSignature(String signature) {
			this.gpSignature = signature;
			return this;
		}
		
		public LoginTaskBuilder setGpLogin(boolean gpLogin) {
			this.gpLogin = gpLogin;
			return this;
		}
		
		/**
		 * Uses the private constructor so gpLogin and the gp fields can be passed through.
		 */
		public LoginTask build() {
			return new LoginTask(this.context, this.email, this.password, this.fbAccessToken, this.gpUserId,
					this.gpSignature, this.fbLogin, this.gpLogin);
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param email
	 * @param password
	 */
	public LoginTask(Context context, String email, String password) {
		this.context = context;
		this.email = email;
		this.password = password;
		// Plain email login. fbAccessToken stays null and gpLogin stays false.
		this.fbLogin = false;
	}
	
	/**
	 * Constructor for login with facebook.
	 * 
	 * @param context			Context
	 * @param email 				Email
	 * @param password	 		 password
	 * @param fbAccessToken	Facebook access token
	 */
	public LoginTask(Context context, String email, String password, String fbAccessToken) {
		this.context = context;
		this.email = email;
		this.password = password;
		this.fbAccessToken = fbAccessToken;
		// fbLogin is true even if fbAccessToken is null or empty. In that case the token is not
		// sent, but the broadcast still reports fbLogin.
		this.fbLogin = true;
	}
	
	private LoginTask(Context context, String email, String password, String fbAccessToken, String gpUserId,
			String gpSignature, boolean fbLogin, boolean gpLogin) {
		this.context = context;
		this.email = email;
		this.password = password;
		this.fbAccessToken = fbAccessToken;
		this.gpUserId = gpUserId;
		this.gpSignature = gpSignature;
		this.fbLogin = fbLogin;
		this.gpLogin = gpLogin;
	}
	
	/**
	 * Sends login request to api.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		// Email and password are always put, even when null for a token-only login.
		requestParameters.put("email", this.email);
		requestParameters.put("password", this.password);
		
		if (fbAccessToken != null && !fbAccessToken.equals("")) {
			//Request was facebook request so put access token to params
			requestParameters.put("fbAccessToken", this.fbAccessToken);
		}
		
		// Whether the gp pair is sent depends on gpUserId alone. gpSignature goes along as it is,
		// even when null.
		if (gpUserId != null && !gpUserId.equals("")) {
			requestParameters.put("gpUserId", gpUserId);
			requestParameters.put("gpSignature", gpSignature);
		}
		
		this.response = ApiRequests.sendRequest(this.context, "loginUser", requestParameters);
		
		return null;
	}
	
	/**
	 * Broadcasts login response.
	 * 
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		//Report response result
		int resultCode = ((Integer)this.response.get("result")).intValue();
		
		Intent broadcastIntent = new Intent("com.selvinex.LOGIN");
		// setPackage limits delivery to receivers in this app's package, which matters because a
		// successful reply carries the auth token.
		broadcastIntent.setPackage(this.context.getPackageName());
		
		//Note that response code is put to intent
		broadcastIntent.putExtra("resultCode", resultCode);
		
		//Note if it was facebook login or not
		broadcastIntent.putExtra("fbLogin", this.fbLogin);
		
		broadcastIntent.putExtra("gpLogin", this.gpLogin);
		
		//If request was successfull get auth token
		if (resultCode == 200) {
			// Gives an empty string when the payload has no authToken.
			String authToken = parseAuthToken();
			
			//Put authToken to intent
			broadcastIntent.putExtra("authToken", authToken);
		}
		
		//Broadcast login response
		this.context.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Parses auth token from json.
	 * 
	 * @return Auth token
	 */
	private String parseAuthToken() {
		// Returned unchanged when the payload lacks authToken.
		String authToken = "";
		JSONObject jsonPayload = (JSONObject)this.response.get("payload");
		
		try {
			authToken = jsonPayload.getString("authToken");
	    	
		} catch (JSONException e) {
			Log.e("SelviNex", "Error while getting authToken.");
			e.printStackTrace();
		}
			
		//Return auth token
		return authToken;
	}
	
}
