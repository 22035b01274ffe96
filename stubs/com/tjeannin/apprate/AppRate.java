// Stand-in for the AppRate library: counts the app's launches in the preferences and shows the given
// rating dialog once at least the minimum launches and days have passed, until the user rates or declines.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

public class AppRate {

	private static final String PREFS = "app_rate";
	private static final String LAUNCHES = "launches";
	private static final String FIRST_LAUNCH = "first_launch";
	private static final String DONE = "done";
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Activity activity;
	private final SharedPreferences preferences;
	private AlertDialog.Builder dialogBuilder;
	private long minLaunches;
	private long minDays;

	public AppRate(Activity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
	}

	public AppRate setCustomDialog(AlertDialog.Builder builder) {
		dialogBuilder = builder;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long launches) {
		minLaunches = launches;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long days) {
		minDays = days;
		return this;
	}

	/** Counts this launch and shows the dialog when the thresholds are met. */
	public void init() {
		if (preferences.getBoolean(DONE, false)) {
			return;
		}
		long now = System.currentTimeMillis();
		long launches = preferences.getLong(LAUNCHES, 0) + 1;
		long firstLaunch = preferences.getLong(FIRST_LAUNCH, now);
		preferences.edit().putLong(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
		// Without setCustomDialog the stub shows nothing, while the real library falls back to its
		// own dialog.
		if (dialogBuilder != null && launches >= minLaunches && now - firstLaunch >= minDays * DAY) {
			showDialog();
		}
	}

	// The buttons the caller gave: positive rates (opens the store page), neutral asks again later
	// (the count starts over), negative declines for good.
	private void showDialog() {
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
		for (final int which : buttons) {
			Button button = dialog.getButton(which);
			if (button == null) {
				continue;
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (which == DialogInterface.BUTTON_NEUTRAL) {
						preferences.edit().remove(LAUNCHES).remove(FIRST_LAUNCH).apply();
					} else {
						preferences.edit().putBoolean(DONE, true).apply();
					}
					if (which == DialogInterface.BUTTON_POSITIVE) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						} catch (ActivityNotFoundException e) {
							// no store app on this device
						}
					}
					dialog.dismiss();
				}
			});
		}
	}
}
