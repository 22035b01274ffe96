// Stand-in for the analytics registry (GoogleAnalytics, obfuscated as e_2): one per process; it hands out
// trackers that keep their hits in memory. Nothing is sent anywhere.
package com.google.android.gms.b;

import android.app.Activity;
import android.content.Context;

public class e_2 {

	private static e_2 instance;

	private e_2() {
	}

	/** getInstance(Context) */
	public static synchronized e_2 a(Context context) {
		if (instance == null)
			instance = new e_2();
		return instance;
	}

	/** newTracker(int configResId): a new tracker for the given tracker configuration. */
	public i a(int configResId) {
		return new i(configResId);
	}

	/** reportActivityStart(Activity): no automatic screen tracking here, so nothing to record. */
	public void a(Activity activity) {
	}

	/** reportActivityStop(Activity) */
	public void c(Activity activity) {
	}
}
