// Stand-in for the Play Games samples' helper BaseGameUtils (obfuscated as a_2): shows the sign-in errors
// in a plain dialog. No error has a resolution here.
package com.google.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.c_2;

public class a_2 {

	/** resolveConnectionFailure(activity, client, result, requestCode, fallbackErrorMessage) */
	public static boolean a(Activity activity, c_2 client, ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage).setNeutralButton(android.R.string.ok, null).show();
		return false;
	}

	/** showActivityResultError(activity, requestCode, resultCode, errorDescriptionResId) */
	public static void a(Activity activity, int requestCode, int resultCode, int errorDescriptionResId) {
		new AlertDialog.Builder(activity).setMessage(activity.getString(errorDescriptionResId))
				.setNeutralButton(android.R.string.ok, null).show();
	}
}
