// Stand-in for the Play Games samples' helper BaseGameUtils: shows the sign-in errors
// in a plain dialog. No error has a resolution here.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		// The stub always shows the fallback dialog and returns false, while the real helper first
		// tries the result's own resolution.
		new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage).setNeutralButton(android.R.string.ok, null).show();
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorDescriptionResId) {
		new AlertDialog.Builder(activity).setMessage(activity.getString(errorDescriptionResId))
				.setNeutralButton(android.R.string.ok, null).show();
	}
}
