/*
 * Shows a Presage interstitial ad and then closes. The SDK is bound to this activity and started
 * in onCreate, and each resume asks it for an interstitial. The caller gets RESULT_CANCELED when
 * no ad is found and RESULT_OK after an ad was shown and closed.
 */
package com.selvinex;

import android.app.Activity;
import android.os.Bundle;

import com.selvinex.util.AppHelper;

import io.presage.Presage;
import io.presage.utils.IADHandler;

public class OguryTempActivity extends Activity {
	
	private Activity activity = this;
	private Presage presage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presage = Presage.getInstance();
		presage.setContext(activity);
		presage.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The request runs on every resume. Both outcome callbacks finish the activity, so it
		// never stays open after an ad was not found or was closed.
		presage.adToServe("interstitial", new IADHandler() {

			@Override
			public void onAdFound() {
				AppHelper.logInfo("Presage", "onAdFound");
				presage.launchWithEula();
				presage.launch();
			}

			@Override
			public void onAdNotFound() {
				AppHelper.logInfo("Presage", "onAdNotFound");
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onAdClosed() {
				AppHelper.logInfo("Presage", "onAdClosed");
				setResult(RESULT_OK);
				finish();
			}
		
		});
	}
	
	
}
