// Stand-in for ironSource's mediation entry point (IronSource): no rewarded video is ever
// available; the listener is told so on the main looper, and showing one fails through the listener. No reward.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

	public enum AD_UNIT {
		REWARDED_VIDEO
	}

	private static final int NO_ADS_TO_SHOW = 509;

	private static RewardedVideoListener listener;
	private static boolean initialized;

	private IronSource() {
	}

	public static void setUserId(String userId) {
	}

	/** There is no advertising id on this machine. */
	public static String getAdvertiserId(Context context) {
		return "";
	}

	/**
	 * The app key and ad units are ignored, and availability is reported as false once both init
	 * and a listener are set, in either order.
	 */
	public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
		initialized = true;
		reportAvailability();
	}

	public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
		listener = rewardedVideoListener;
		reportAvailability();
	}

	public static boolean isRewardedVideoAvailable() {
		return false;
	}

	/** There is none to show. */
	public static void showRewardedVideo() {
		final RewardedVideoListener current = listener;
		if (current == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onRewardedVideoAdShowFailed(new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"));
			}
		});
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	private static void reportAvailability() {
		final RewardedVideoListener current = listener;
		if (!initialized || current == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onRewardedVideoAvailabilityChanged(false);
			}
		});
	}
}
