// Stand-in for the Facebook SDK's CallbackManager. The login and dialog stand-ins answer their callbacks
// directly (on the main looper), never through an activity result, so no result is ever pending here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
