// Stand-in for the analytics Tracker: keeps every hit it is given in memory, each with the
// screen name set at the time. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final int configResId;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;

	Tracker(int configResId) {
		this.configResId = configResId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** Keeps the hit, with the current screen name. */
	public synchronized void send(Map<String, String> hit) {
		Map<String, String> kept = new HashMap<String, String>(hit);
		if (screenName != null)
			kept.put("screenName", screenName);
		hits.add(kept);
	}

	/** The hits sent to this tracker so far, oldest first. */
	public synchronized List<Map<String, String>> hits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
	}

	@Override
	public String toString() {
		return "tracker " + configResId + ": " + hits.size() + " hits";
	}
}
