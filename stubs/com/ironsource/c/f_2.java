// Stand-in for ironSource's mediation entry point (IronSource, obfuscated as f_2): no rewarded video is ever
// available; the listener is told so on the main looper, and showing one fails through the listener. No reward.
package com.ironsource.c;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.c.d.b_2;
import com.ironsource.c.f.x;

public class f_2 {

	/** AD_UNIT */
	public enum a_2 {
		REWARDED_VIDEO
	}

	private static final int NO_ADS_TO_SHOW = 509;

	private static x listener;
	private static boolean initialized;

	private f_2() {
	}

	/** setUserId(String) */
	public static void a(String userId) {
	}

	/** getAdvertiserId(Context): there is no advertising id on this machine. */
	public static String a(Context context) {
		return "";
	}

	/** init(Activity, appKey, adUnits...) */
	public static void a(Activity activity, String appKey, a_2... adUnits) {
		initialized = true;
		reportAvailability();
	}

	/** setRewardedVideoListener(x) */
	public static void a(x rewardedVideoListener) {
		listener = rewardedVideoListener;
		reportAvailability();
	}

	/** isRewardedVideoAvailable() */
	public static boolean b() {
		return false;
	}

	/** showRewardedVideo(): there is none to show. */
	public static void a() {
		final x current = listener;
		if (current == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.b(new b_2(NO_ADS_TO_SHOW, "No ads to show"));
			}
		});
	}

	/** onResume(Activity) */
	public static void a(Activity activity) {
	}

	/** onPause(Activity) */
	public static void b(Activity activity) {
	}

	private static void reportAvailability() {
		final x current = listener;
		if (!initialized || current == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.b(false);
			}
		});
	}
}
