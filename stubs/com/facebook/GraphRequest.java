// Stand-in for the Facebook SDK's GraphRequest, for the "me" request only: it answers the fields asked for
// (id, name, first_name, last_name, email) of the local player (standin.LocalPlayer) whose token is
// signed in, on the main looper. A token that was logged out gets an error instead.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import standin.LocalPlayer;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = null;
				FacebookException error = null;
				if (accessToken == null || !LoginManager.getInstance().isSignedIn(accessToken)) {
					error = new FacebookException("The access token is not signed in");
				} else {
					try {
						me = me(accessToken.getUserId());
					} catch (JSONException e) {
						error = new FacebookException(e.getMessage());
					}
				}
				if (callback != null)
					callback.onCompleted(me, new GraphResponse(me, error));
			}
		});
	}

	private JSONObject me(String userId) throws JSONException {
		String fields = parameters.getString("fields", "id,name");
		JSONObject me = new JSONObject();
		me.put("id", userId);
		for (String field : fields.split(",")) {
			switch (field.trim()) {
			case "name":
				me.put("name", LocalPlayer.givenName() + " " + LocalPlayer.familyName());
				break;
			case "first_name":
				me.put("first_name", LocalPlayer.givenName());
				break;
			case "last_name":
				me.put("last_name", LocalPlayer.familyName());
				break;
			case "email":
				me.put("email", LocalPlayer.email());
				break;
			default:
				break;
			}
		}
		return me;
	}
}
