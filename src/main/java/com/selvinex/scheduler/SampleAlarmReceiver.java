package com.selvinex.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.selvinex.R;
import com.selvinex.util.AppHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This BroadcastReceiver automatically (based on alarm) starts the scheduling
 * service. <b>NOTE:</b> The {@link WakefulBroadcastReceiver} takes care of
 * creating and managing a partial wake lock for your app.
 */
public class SampleAlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * The pending intents (ie scheduled alarms) that were registered by
	 * {@link #scheduleAlarms(Context, JSONArray)}.
	 */
	private ArrayList<PendingIntent> scheduledAlarms = new ArrayList<PendingIntent>();
	/**
	 * Assigned only in scheduleAlarms; cancelAlarms looks up its own AlarmManager.
	 */
	private AlarmManager alarmManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// forward the alarm's extras to the scheduling service, holding a wake lock
		Intent service = new Intent(context, SampleSchedulingService.class);
		// isContract defaults to false, so an alarm intent without the extra is handled as a race
		// notification.
		service.putExtra("push_text", intent.getStringExtra("push_text"));
		service.putExtra("isContract", intent.getBooleanExtra("isContract", false));
		service.putExtra("raceName", intent.getStringExtra("raceName"));
		service.putExtra("stringName", intent.getStringExtra("stringName"));
		startWakefulService(context, service);
	}

	/**
	 * Schedules the contract expiration alarm and, for each race, the alarms
	 * for the end of qualifying and the start and end of the race that are
	 * still in the future. When an alarm fires, the app broadcasts an Intent
	 * to this WakefulBroadcastReceiver.
	 * 
	 * @param context
	 * @param races
	 */
	public void scheduleAlarms(android.content.Context context, JSONArray races) {
		// Both preferences default to false, so nothing is scheduled until the user has enabled
		// both.
		boolean notifications = AppHelper.getPreferences(context).getBoolean("notifications_general", false);
		boolean races_notifications = AppHelper.getPreferences(context).getBoolean("receiveRaces", false);
		AppHelper.logInfo("SelviNex", "|-------------------------------------------------------------------------|");
		AppHelper.logInfo("SelviNex", "general: "+notifications+", races: "+races_notifications);
		if (notifications && races_notifications) {
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The parsed times are read in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
			// Set the alarm to 11:00 on the first day of next month
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 11);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 0);
			// Day 1 and then one month ahead: on 15 March this gives 1 April 11:00:00. Even on the
			// 1st before 11:00 it moves to the following month. Milliseconds are kept from the
			// current time.
			calendar.set(Calendar.DATE, 1);
			calendar.add(Calendar.MONTH, 1);
			
			// add contract expiration alarm
			Intent intent = new Intent(context, SampleAlarmReceiver.class);
			intent.putExtra("push_text", context.getString(R.string.notification_contracts_expired));
			intent.putExtra("isContract", true);
			intent.putExtra("raceName", "");
			intent.putExtra("stringName", "");
			// Request code 0 is reserved for the contract alarm. Rescheduling with the same code
			// and FLAG_UPDATE_CURRENT updates the existing PendingIntent, and set() replaces its
			// earlier alarm.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// An RTC alarm does not wake the device; it is delivered when the device next wakes.
			alarmManager.set(AlarmManager.RTC, calendar.getTime().getTime(), alarmIntent);
			scheduledAlarms.add(alarmIntent);
			
			// setup alarms
			int requestCode = 1;
			String raceName, qualifyStart, qualifyEnd, raceStart, raceEnd;
			try {
				for (int i = 0; i < races.length(); i++) {
					JSONObject race = races.getJSONObject(i);
					// setup notification times
					raceName = race.getString("raceName");
					// qualifyStart must still parse, although no alarm is set for it.
					qualifyStart = race.getString("qualifyStart"); 
			        qualifyEnd = race.getString("qualifyEnd");
			        raceStart = race.getString("raceStart");
			        raceEnd = race.getString("raceEnd");
			        
			        Date qualify_start_date = sdf.parse(qualifyStart);
					Date qualify_end_date = sdf.parse(qualifyEnd);
					Date race_start_date = sdf.parse(raceStart);
					Date race_end_date = sdf.parse(raceEnd);
					
					TimeZone tz = TimeZone.getTimeZone("UTC");
					
					Calendar qualify_start_cal = Calendar.getInstance();
					qualify_start_cal.setTime(qualify_start_date);
					// Setting the zone after setTime keeps the same instant, so the alarm fires at
					// the time sdf parsed.
					qualify_start_cal.setTimeZone(tz);
					
					Calendar qualify_end_cal = Calendar.getInstance();
					qualify_end_cal.setTime(qualify_end_date);
					qualify_end_cal.setTimeZone(tz);
					
					Calendar race_start_cal = Calendar.getInstance();
					race_start_cal.setTime(race_start_date);
					race_start_cal.setTimeZone(tz);
					
					Calendar race_end_cal = Calendar.getInstance();
					race_end_cal.setTime(race_end_date);
					race_end_cal.setTimeZone(tz);
					
					Date current_date = Calendar.getInstance().getTime();
					
					AppHelper.logInfo("SelviNex","- - - - - - - - - - - - - - - - - - - - -");
					AppHelper.logInfo("SelviNex","name: "+raceName);
					AppHelper.logInfo("SelviNex","qualify start: "+qualifyStart+" -> "+qualify_start_cal);
					AppHelper.logInfo("SelviNex","qualify end: "+qualifyEnd+" -> "+qualify_end_cal);
					AppHelper.logInfo("SelviNex","race start: "+raceStart+" -> "+race_start_cal);
					AppHelper.logInfo("SelviNex","race end: "+raceEnd+" -> "+race_end_cal);
					AppHelper.logInfo("SelviNex","CURRENT DATE: "+current_date);
					AppHelper.logInfo("SelviNex","- - - - - - - - - - - - - - - - - - - - -");
					
					// qualify end notification
					if (qualify_end_date.after(current_date)) {
						intent = new Intent(context, SampleAlarmReceiver.class);
						intent.putExtra("raceName", raceName);
						intent.putExtra("isContract", false);
						intent.putExtra("stringName", "push_qualify_closed");
						intent.putExtra("push_text", String.format(context.getString(R.string.push_qualify_closed), raceName));
						alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						requestCode++;
						alarmManager.set(AlarmManager.RTC, qualify_end_cal.getTimeInMillis(), alarmIntent);
						scheduledAlarms.add(alarmIntent);
					}
					
					// race start notification
					if (race_start_date.after(current_date)) {
						intent = new Intent(context, SampleAlarmReceiver.class);
						intent.putExtra("raceName", raceName);
						intent.putExtra("isContract", false);
						intent.putExtra("stringName", "push_race_started");
						intent.putExtra("push_text", String.format(context.getString(R.string.push_race_started), raceName));
						alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						requestCode++;
						alarmManager.set(AlarmManager.RTC, race_start_cal.getTimeInMillis(), alarmIntent);
						scheduledAlarms.add(alarmIntent);
					}

					// race end notification
					if (race_end_date.after(current_date)) {
						intent = new Intent(context, SampleAlarmReceiver.class);
						intent.putExtra("raceName", raceName);
						intent.putExtra("isContract", false);
						intent.putExtra("stringName", "push_race_ended");
						intent.putExtra("push_text", String.format(context.getString(R.string.push_race_ended), raceName));
						alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						requestCode++;
						alarmManager.set(AlarmManager.RTC, race_end_cal.getTimeInMillis(), alarmIntent);
						scheduledAlarms.add(alarmIntent);
					}
				}
			} catch (JSONException e) {
				Log.e("SelviNex", "Error while getting calendar info.");
				e.printStackTrace();
			} catch (ParseException e) {
				Log.e("SelviNex", "Error while parsing date.");
				e.printStackTrace();
			}
			
			// Enable {@code BootReceiver} so it can restore the alarms after the
			// device is rebooted.
			enableBootReceiver(context);
			
			AppHelper.getPreferences(context).edit().putBoolean("alarmStarted", true).apply();
		} else {
			AppHelper.getPreferences(context).edit().putBoolean("alarmStarted", false).apply();
		}
		AppHelper.logInfo("SelviNex", "|-------------------------------------------------------------------------|");
	}

	/**
	 * Enables {@code BootReceiver}, so that the alarms scheduled next come back
	 * after the device is rebooted.
	 * 
	 * @param context
	 */
	public void enableBootReceiver(Context context) {
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
			    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
			    PackageManager.DONT_KILL_APP);
	}

	/**
	 * Cancels the alarms that {@link #scheduleAlarms(Context, JSONArray)}
	 * registered and marks the alarms as stopped.
	 * 
	 * @param context
	 */
	public void cancelAlarms(Context context) {
		AppHelper.logDebug("Cancelling alarms");
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SampleAlarmReceiver.class);
		// PendingIntent matching ignores extras, so each request code that scheduleAlarms used (0
		// for the contract alarm, then 1, 2, ... for the race alarms) is looked up with this intent
		// and its alarm cancelled, up to the first code that has none.
		PendingIntent alarmIntent;
		for (int requestCode = 0; (alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)) != null; requestCode++) {
			alarmManager.cancel(alarmIntent);
		}

		AppHelper.getPreferences(context).edit().putBoolean("alarmStarted", false).apply();
		AppHelper.logDebug("Alarms disabled");
	}
}
