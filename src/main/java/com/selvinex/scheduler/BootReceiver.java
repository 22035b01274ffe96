/*
 * Schedules the alarms again after a device restart. It reads the saved calendar JSON from
 * preferences and passes the parsed array to Core.alarmReceiver.scheduleAlarms.
 */
package com.selvinex.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Enabled by {@link SampleAlarmReceiver} once alarms are scheduled. After the
 * device is rebooted, it schedules the alarms again from the session times that
 * CalendarTask saved as "calendarInfoArray".
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			String races = AppHelper.getPreferences(context).getString("calendarInfoArray", "");
			// With no saved calendar there is nothing to schedule. A saved calendar that does not
			// parse is logged and skipped, which leaves no alarms set.
			if (!races.equals("")) {
				try {
					Core.alarmReceiver.scheduleAlarms(context, new JSONArray(races));
				} catch (JSONException e) {
					Log.e("SelviNex", "Error while reading saved calendar.");
					e.printStackTrace();
				}
			}
		}
	}
}
