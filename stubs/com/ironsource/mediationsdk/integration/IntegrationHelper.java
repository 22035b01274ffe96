// Stand-in for ironSource's IntegrationHelper: there is no ad network to check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {

	/**
	 * The stub logs nothing, while the real check reports each network's setup.
	 */
	public static void validateIntegration(Activity activity) {
	}
}
