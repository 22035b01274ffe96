// Stand-in for the cloud messaging client (GoogleCloudMessaging): registration answers
// a token made from the sender id and the app's package name. A push on this machine is a broadcast to
// the app's GcmBroadcastReceiver that a run or a test sends.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;
	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging(context);
		return instance;
	}

	/** The registration token of this app for that sender. */
	public String register(String senderId) throws IOException {
		// The stub returns at once and never throws, while the real call blocks on the network and
		// can fail.
		return "local-" + senderId + "-" + packageName;
	}
}
