// Stand-in for GooglePlayServicesUtil: the services are always available here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Services always count as available here; in the real library the result is an error code
 * whenever the services are missing or unusable.
 */
public class GooglePlayServicesUtil {

	/** 0: the services are available. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}

	/** Nothing can be installed or updated here. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// This is only a message, while the real dialog offers a button that installs or updates
		// the services.
		return new AlertDialog.Builder(activity)
				.setMessage("Play services unavailable (error " + errorCode + ")")
				.create();
	}
}
