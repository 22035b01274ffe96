package com.selvinex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selvinex.application.Core;
import com.selvinex.util.AppHelper;

public class FirstSplash extends Activity  {
	
	private Activity activity;
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_first_splash);
		AppHelper.logDebug("FirstSplash");

		activity = this;

		// After 3000 ms, SecondSplash opens with a fade. finish() removes this screen, so Back
		// does not return to it. Leaving the screen first (Back) cancels it in onDestroy.
		handler.postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				Intent second = new Intent(activity, SecondSplash.class);
				startActivity(second);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
