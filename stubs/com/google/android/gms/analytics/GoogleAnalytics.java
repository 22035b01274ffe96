// Stand-in for the analytics registry (GoogleAnalytics): one per process; it hands out
// trackers that keep their hits in memory. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** A new tracker for the given tracker configuration. */
	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}

	/** No automatic screen tracking here, so nothing to record. */
	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
