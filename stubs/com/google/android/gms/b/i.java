// Stand-in for the analytics Tracker (obfuscated as i): keeps every hit it is given in memory, each with the
// screen name set at the time. Nothing is sent anywhere.
package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class i {

	private final int configResId;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;

	i(int configResId) {
		this.configResId = configResId;
	}

	/** setScreenName(String) */
	public void a(String screenName) {
		this.screenName = screenName;
	}

	/** send(Map): keeps the hit, with the current screen name. */
	public synchronized void a(Map<String, String> hit) {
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
