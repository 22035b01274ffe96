/*
 * Renders qualifying standings rows from maps keyed standingTeamName, standingDriverName,
 * standingPosition, standingQualifyEnded, standingQualifyTime and standingQualifyDelay. Each call
 * inflates a new row. It uses a highlight layout when the row's team matches the "teamName" stored
 * in app preferences, ignoring case. The first row shows the best qualifying time and the others
 * show their gap with a leading plus, both rebuilt from a fixed-width H:MM:SS.mmm string.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class QualifySideListAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Activity activity;
	private ArrayList<HashMap<String, Object>> standings;
	
	public QualifySideListAdapter(Activity activity, ArrayList<HashMap<String, Object>> standings) {
		super(activity, R.layout.qualify_sidelist_row, standings);
		this.activity = activity;
		this.standings = standings;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> standing = standings.get(position);
		String teamName = (String) standing.get("standingTeamName");
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		
		SharedPreferences prefs = AppHelper.getPreferences(activity);
		// With no stored team the default "dummy" is compared, so only a team named dummy in any
		// case would be highlighted.
		String userTeam	= prefs.getString("teamName", "dummy"); 
		
		View rowView;
		// Both sides are uppercased, so "Red" and "RED" count as the same team.
		if(!teamName.toUpperCase().equals(userTeam.toUpperCase())) {
			rowView = inflater.inflate(R.layout.qualify_sidelist_row, null);
		}else{
			rowView = inflater.inflate(R.layout.qualify_sidelist_row_highlight, null);
		}
		
		String standingPosition;
		boolean standingQualifyEnded;
		
		TextView standingPositionTV	= (TextView) rowView.findViewById(R.id.qualifySidelistRowNumber);
		TextView standingNameTV 	= (TextView) rowView.findViewById(R.id.qualifySideListRowName);
		TextView standingTeamTV 	= (TextView) rowView.findViewById(R.id.qualifySideListRowTeam);
		TextView standingEndedTV	= (TextView) rowView.findViewById(R.id.qualifySideListRowStatus);
		TextView standingTimeTV 	= (TextView) rowView.findViewById(R.id.qualifySideListRowTime);
		
		// DRIVER NAME CROPPED
		String standingName = (String) standing.get("standingDriverName");
		// Names longer than three characters become their first three letters uppercased, e.g.
		// "Rossi" becomes "ROS"; shorter names are shown as given.
		if(standingName.length() > 3) {
			standingName = standingName.toUpperCase().substring(0, 3);		
		}
		
		// Unboxing casts: a missing standingPosition or standingQualifyEnded throws
		// NullPointerException.
		standingPosition = Integer.toString((Integer) standing.get("standingPosition"));
		standingQualifyEnded = (Boolean) standing.get("standingQualifyEnded");
		
		standingPositionTV.setText(standingPosition);
		standingNameTV.setText(standingName);
		standingTeamTV.setText(teamName.toUpperCase());
		standingEndedTV.setText((standingQualifyEnded) ? activity.getResources().getString(R.string.qualify_race_ended_short) : "");
		
		// Index 0 is treated as the leader and shows its absolute time; every other index shows
		// its delay.
		if(position == 0) {
			String standingTime	= (String) standing.get("standingQualifyTime");
    		// Fixed offsets: a one-digit hour at 0, minutes at 2–3, seconds at 5–6 and millis from
    		// 8 on. A string shorter than eight characters throws StringIndexOutOfBoundsException.
    		String hours 		= standingTime.substring(0, 1);
    		String minutes 		= standingTime.substring(2, 4);
    		String secs 		= standingTime.substring(5, 7);
    		String millis 		= standingTime.substring(8);
    		String res 			= secs + "." + millis;
    		// Example: "0:00:00.350" gives "0.350".
    		if(secs.equals("00")) {
    			res = "0." + millis;
    		}
    		// Examples: "0:01:23.456" gives "01:23.456"; "1:00:02.000" takes the else branch and
    		// gives "1:00:02.000"; "0:00:05.120" stays "05.120".
    		if(!minutes.equals("00")) {
    			res = minutes + ":" + res;
    			if (minutes.equals("00")) {
    				res = "0:" + res;
    			}
    		} else {
    			if(minutes.equals("00") && !hours.equals("0")) {
    				res = hours + ":" + minutes + ":" + res;
    			}
    		}
    		standingTimeTV.setText(res);
		}else{
			String standingDelay	= (String) standing.get("standingQualifyDelay");
    		String hours 		= standingDelay.substring(0, 1);
    		String minutes 		= standingDelay.substring(2, 4);
    		String secs 		= standingDelay.substring(5, 7);
    		String millis 		= standingDelay.substring(8);
    		String res 			= secs + "." + millis;
    		if(secs.equals("00")) {
    			res = "0." + millis;
    		}
    		if(!minutes.equals("00")) {
    			res = minutes + ":" + res;
    			if (minutes.equals("00")) {
    				res = "0:" + res;
    			}
    		} else {
    			if(minutes.equals("00") && !hours.equals("0")) {
    				res = hours + ":" + minutes + ":" + res;
    			}
    		}
			// Uses the same parsing as the leader's time; e.g. delay "0:00:01.200" shows as
			// "+01.200".
			standingTimeTV.setText("+" + res);
		}
    	
		return rowView;
	}
 }
