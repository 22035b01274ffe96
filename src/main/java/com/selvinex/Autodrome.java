/*
 * Shows the team's headquarters, with each building's level and the team name in the top bar. On
 * every resume it registers a receiver for the GET_DATA broadcast and starts HqInfoTask, then
 * writes the answer into the screen. On pause it unregisters the receiver, so answers that arrive
 * while the screen is paused are not seen. TYPES, ROW_IDS and LEVEL_IDS are parallel arrays read
 * with one index: row i opens BuildingUpgrade with TYPES[i] and shows the level stored for that
 * same type.
 */
package com.selvinex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.HqInfoTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.HashMap;

/**
 * HQ overview: shows each building with its level (HqInfoTask) and opens
 * BuildingUpgrade for the building tapped.
 */
public class Autodrome extends Activity {

	// The upgradeType values BuildingUpgrade switches on; hqInfo holds each level under "track" + Type.
	private static final String[] TYPES = { "wind", "private", "research", "factory", "museum", "test", "wellness" };
	/**
	 * Same order as TYPES, so index i names the same building in all three arrays. A building
	 * added to one array must be added at the same position in the others.
	 */
	private static final int[] ROW_IDS = { R.id.autodrome_wind, R.id.autodrome_private, R.id.autodrome_research,
			R.id.autodrome_factory, R.id.autodrome_museum, R.id.autodrome_test, R.id.autodrome_wellness };
	/**
	 * Level text views, again in TYPES order; onSuccess fills entry i from the hqInfo key built
	 * from TYPES[i].
	 */
	private static final int[] LEVEL_IDS = { R.id.autodrome_wind_level, R.id.autodrome_private_level,
			R.id.autodrome_research_level, R.id.autodrome_factory_level, R.id.autodrome_museum_level,
			R.id.autodrome_test_level, R.id.autodrome_wellness_level };

	private Activity activity;

	private String authToken;

	private TopActionbar topbar;

	public ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();

		setContentView(R.layout.activity_autodrome);
		Core.getTracker();

		activity = this;
		// Read once per creation, so a token saved later by another screen is not used until the
		// activity is created again.
		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");

		// Not cancelable, so the screen stays covered until onSuccess dismisses it.
		loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		loadingDialog.setCancelable(false);

		topbar = (TopActionbar) findViewById(R.id.autodromeTopBar);
		topbar.setViewVisibility(7, View.VISIBLE);
		topbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topbar.setViewVisibility(8, View.VISIBLE);
		topbar.setViewVisibility(3, View.VISIBLE);
		topbar.setTopInfoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_autodrome));
			}
		});

		for (int i = 0; i < TYPES.length; i++) {
			// The type is copied into a final local so each listener keeps its own building's
			// type; the loop variable itself cannot be captured.
			final String upgradeType = TYPES[i];
			findViewById(ROW_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(activity, BuildingUpgrade.class).putExtra("upgradeType", upgradeType));
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Unregistering a receiver that is not registered
		// throws, so the two calls must stay in matching lifecycle methods.
		activity.unregisterReceiver(getDataReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Autodromo");

		IntentFilter filterGetData = new IntentFilter("com.selvinex.GET_DATA");
		// On API 33 and up the receiver is registered as not exported, so only broadcasts sent
		// from inside the app reach it. Older releases have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(getDataReceiver, filterGetData, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(getDataReceiver, filterGetData);
		}
		// Runs on every resume, so levels raised in BuildingUpgrade show on return.
		new HqInfoTask(activity, authToken).execute();
	}

	private BroadcastReceiver getDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// GET_DATA is shared with other tasks; only HqInfoTask's result carries "hqInfo". Its
			// failures carry no extra either, so they are passed over too.
			if (!intent.hasExtra("hqInfo")) {
				return;
			}
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Context context, Intent intent) {
					HashMap<String, Object> hqInfo = (HashMap<String, Object>) intent.getSerializableExtra("hqInfo");
					// String.valueOf turns a missing team name into the text "null", so
					// toUpperCase is not called on null.
					topbar.setViewText(3, String.valueOf(hqInfo.get("teamName")).toUpperCase());
					for (int i = 0; i < TYPES.length; i++) {
						// Capitalizes the first letter of the type, so "research" becomes the key
						// "trackResearch".
						String key = "track" + Character.toUpperCase(TYPES[i].charAt(0)) + TYPES[i].substring(1);
						((TextView) findViewById(LEVEL_IDS[i])).setText(getString(R.string.level_short) + " " + hqInfo.get(key));
					}
					// Runs on every successful answer, later resumes included. Dismissing a dialog
					// that is no longer showing does nothing.
					loadingDialog.dismiss();
				}
			});
		}
	};
}
