// Stand-in for the Presage (Ogury) ad SDK: no ad is ever available; every request answers onAdNotFound
// on the main looper.
package io.presage;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.utils.IADHandler;

public class Presage {

	private static Presage instance;

	private Presage() {
	}

	public static synchronized Presage getInstance() {
		if (instance == null)
			instance = new Presage();
		return instance;
	}

	public void setApplication(Application application) {
	}

	public void setEnv(String env) {
	}

	public void setContext(Context context) {
	}

	public void start() {
	}

	/**
	 * The type is ignored, and every request ends in onAdNotFound.
	 */
	public void adToServe(String type, final IADHandler handler) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onAdNotFound();
			}
		});
	}

	/** Shows the ad found: there never is one. */
	public void launch() {
	}

	/** Shows the ad found after the user's consent: there never is one. */
	public void launchWithEula() {
	}
}
