// Stand-in for the Facebook SDK's entry point: nothing to set up, as every Facebook stand-in here answers
// locally for the local player of this machine (standin.LocalPlayer).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context applicationContext) {
	}
}
