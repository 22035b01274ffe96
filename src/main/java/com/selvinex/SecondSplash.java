/*
 * Splash screen that, on each resume, either moves to the next screen after 3000 ms or, when
 * offline, offers system settings or closing. The next screen depends on whether a token and a
 * player id are stored.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.selvinex.application.Core;
import com.selvinex.util.AppHelper;

public class SecondSplash extends Activity {
	private Activity activity;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Core.applyLanguage();
		setContentView(R.layout.activity_second_splash);
		
		activity = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from system settings checks the connection
		// again. onPause cancels a pending routing, so each resume has one.
		if(AppHelper.isOnline(activity)) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent i;
					// "dummy" and "0" are the fallbacks for missing keys. If either is missing,
					// the user goes to OuterLanguage with fromSplash set; if both are present, to
					// Home.
					String authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
					String playerId = AppHelper.getPreferences(activity).getString("playerId", "0");
					if(authToken.equals("dummy") || playerId.equals("0")) { // known if user has registered or not
						i = new Intent(activity, OuterLanguage.class);
						i.putExtra("fromSplash", true);
					}
					else {
						i = new Intent(activity, Home.class);
					}
					startActivity(i);
					// A fade replaces the default transition, and finish keeps the splash out of
					// the back stack.
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}
			}, 3000);		
		}
		else {
			AlertDialog.Builder noConnectionDialog = new AlertDialog.Builder(activity);
			// The dialog cannot be cancelled, so the user must pick one of its two buttons.
			noConnectionDialog.setCancelable(false);
			noConnectionDialog.setMessage(getString(R.string.no_connection_splash_msg));
			noConnectionDialog.setPositiveButton(getString(R.string.no_connection_splash_settings), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the system settings screen; request code 9 is not read anywhere in
					// this class.
					startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 9);
				}
			});
			noConnectionDialog.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			noConnectionDialog.create().show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes every callback and message on this handler, and the routing
		// runnable is the only thing it posts.
		handler.removeCallbacksAndMessages(null);
	}
}
