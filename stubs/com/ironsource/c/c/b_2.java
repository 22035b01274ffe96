// Stand-in for ironSource's IntegrationHelper (obfuscated as b_2): there is no ad network to check.
package com.ironsource.c.c;

import android.app.Activity;

public class b_2 {

	/** validateIntegration(Activity) */
	public static void a(Activity activity) {
	}
}
