// Stand-in for ironSource's RewardedVideoListener (obfuscated as x), with the callbacks the app implements.
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;

public interface x {

	/** A rewarded video was opened. */
	void a();

	/** onRewardedVideoAvailabilityChanged(available) */
	void b(boolean available);

	/** onRewardedVideoAdShowFailed(error) */
	void b(b_2 error);
}
