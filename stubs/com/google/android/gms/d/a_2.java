// Stand-in for the cloud messaging client (GoogleCloudMessaging, obfuscated as a_2): registration answers
// a token made from the sender id and the app's package name. A push on this machine is a broadcast to
// the app's GcmBroadcastReceiver that a run or a test sends.
package com.google.android.gms.d;

import android.content.Context;

import java.io.IOException;

public class a_2 {

	private static a_2 instance;
	private final String packageName;

	private a_2(Context context) {
		packageName = context.getPackageName();
	}

	/** getInstance(Context) */
	public static synchronized a_2 a(Context context) {
		if (instance == null)
			instance = new a_2(context);
		return instance;
	}

	/** register(senderId): the registration token of this app for that sender. */
	public String a(String senderId) throws IOException {
		return "local-" + senderId + "-" + packageName;
	}
}
