// Stand-in for the Facebook SDK's LoginManager: a login signs in the local player of this machine
// (standin.LocalPlayer) at once and reports it through the registered callback on the main looper;
// logOut forgets the token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import standin.LocalPlayer;

public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;
	private AccessToken current;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	/** The callback that the next login reports to (the latest one registered). */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final String id = LocalPlayer.id();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current = new AccessToken("local-fb-" + id, id);
				if (callback != null)
					callback.onSuccess(new LoginResult(current));
			}
		});
	}

	public void logOut() {
		current = null;
	}

	/** Whether the token is the one signed in now (the Graph stand-in answers only that one). */
	public boolean isSignedIn(AccessToken token) {
		return token == current;
	}
}
