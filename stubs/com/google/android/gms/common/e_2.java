// Stand-in for GooglePlayServicesUtil (obfuscated as e_2): the services are always available here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class e_2 {

	/** isGooglePlayServicesAvailable(Context): 0, the services are available. */
	public static int a(Context context) {
		return 0;
	}

	/** isUserRecoverableError(int): nothing can be installed or updated here. */
	public static boolean b(int errorCode) {
		return false;
	}

	/** getErrorDialog(int, Activity, int) */
	public static Dialog a(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Play services unavailable (error " + errorCode + ")")
				.create();
	}
}
