// Stand-in for ironSource's RewardedVideoListener, with the callbacks the app implements.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * The stub has fewer callbacks than the real listener, which also reports closing, reward, start,
 * end and clicks.
 */
public interface RewardedVideoListener {

	void onRewardedVideoAdOpened();

	void onRewardedVideoAvailabilityChanged(boolean available);

	void onRewardedVideoAdShowFailed(IronSourceError error);
}
