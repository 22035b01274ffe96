/*
 * Loads the season calendar from getCalendar, broadcasts it as GET_CALENDAR and schedules race
 * alarms from it. All of this work, including parsing, alarm scheduling and sendBroadcast, runs
 * inside doInBackground on the worker thread rather than in onPostExecute. parseCalendar builds
 * two outputs in one pass over the events. The first is a list of maps for the broadcast. The
 * second is a JSONArray of session times, which goes to Core.alarmReceiver and is saved in
 * preferences.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.ApiRequests;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private Map<String, Object> response;

	public CalendarTask(Context context, String authToken) {
		this.context = context;
		this.authToken = authToken;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("authToken", authToken);
		// Sends the language code of Core.locale, such as "en", alongside the token.
		requestParams.put("language", Core.locale.getLanguage());
		response = ApiRequests.sendRequest(context, "getCalendar", requestParams);

		int resultCode = (Integer) response.get("result");
		
		Intent intent = new Intent("com.selvinex.GET_CALENDAR");
		intent.putExtra("resultCode", resultCode);
		// For non-200 codes parseCalendar is skipped, so alarms are not rescheduled and the saved
		// session array is not replaced.
		if(resultCode == 200)
			intent.putExtra("calendarData", parseCalendar());

		context.sendBroadcast(intent);
		return null;
	}
	
	/**
	 * Returns level, tournamentCode and eventsArray. On a JSONException it returns only what was
	 * put so far. The alarm and preference steps are then skipped, because they sit after the loop
	 * inside the same try.
	 */
	HashMap<String, Object> parseCalendar() {
		JSONObject jsonCalendar = (JSONObject) response.get("payload");
		HashMap<String, Object> calendar = new HashMap<String, Object>();
		// Gets one entry per event, holding its name and the qualifying and race start and end
		// strings as received.
		JSONArray sessionTimes = new JSONArray();
		try {
			calendar.put("level", jsonCalendar.getInt("level"));
			calendar.put("tournamentCode", jsonCalendar.getString("tournamentCode"));
			
			List<Map<String,Object>> events = new ArrayList<Map<String,Object>>();
			JSONArray jsonEventsArray = jsonCalendar.getJSONArray("events");
			for(int i=0;i<jsonEventsArray.length(); i++) {
				HashMap<String, Object> event = new HashMap<String, Object>();
				JSONObject jsonEvent = jsonEventsArray.getJSONObject(i);
				event.put("raceId", jsonEvent.getInt("raceId"));
				event.put("raceName", jsonEvent.getString("raceName"));
				event.put("raceDate", jsonEvent.getString("raceDate"));
				AppHelper.logInfo("SelviNex", "date = " + jsonEvent.getString("raceDate"));
				event.put("raceStatus", jsonEvent.getString("raceStatus"));
				event.put("raceDetails", jsonEvent.getString("raceDetails"));
				event.put("racePosition", jsonEvent.getInt("racePosition"));
				event.put("raceCountryCode", jsonEvent.getString("raceCountryCode"));
				
				events.add(event);

				// Session times used to schedule the race alarms
				JSONObject eventTimes = new JSONObject();
				eventTimes.put("raceName", jsonEvent.getString("raceName"))
					 .put("qualifyStart", jsonEvent.getString("qualifyStart"))
					 .put("qualifyEnd", jsonEvent.getString("qualifyEnd"))
					 .put("raceStart", jsonEvent.getString("raceStart"))
					 .put("raceEnd", jsonEvent.getString("raceEnd"));

				sessionTimes.put(eventTimes);
			}
			calendar.put("eventsArray", events);
			boolean isAlarmStarted = AppHelper.getPreferences(context).getBoolean("alarmStarted", false);

			// Alarms are set and the array is saved only after every event has parsed. The order
			// is enableBootReceiver, then scheduleAlarms with the array, then the saved copy.
			Core.alarmReceiver.enableBootReceiver(context);
			Core.alarmReceiver.scheduleAlarms(context, sessionTimes);
			AppHelper.getPreferences(context).edit().putString("calendarInfoArray", sessionTimes.toString()).apply();

		}
		catch(JSONException e) {
			Log.wtf("SelviNex", "Error while getting calendar.");
			e.printStackTrace();
		}
		return calendar;
	}
}
