/*
 * Builds live race standings rows from maps keyed teamName, position, driverName, raceTime,
 * raceDelay, raceStatus and tyres. Each call inflates a new row without reusing convertView. It
 * picks a highlight layout when the team matches the "teamName" preference, ignoring case. Rows at
 * indexes 0 to 2 that are not highlighted get gold, silver and bronze on a QualifySideListLabel.
 * The leader shows total race time and the others their delay, both through
 * AppHelper.formatRaceTime, beside a status and a tyre icon.
 */
package com.selvinex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.customcomponents.QualifySideListLabel;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class RaceLiveStandingsAdapter extends ArrayAdapter<HashMap<String, Object>> {
	Activity activity;
	ArrayList<HashMap<String, Object>> standings;
	
	public RaceLiveStandingsAdapter(Activity activity, ArrayList<HashMap<String, Object>> standings) {
		super(activity, R.layout.race_live_standings_row, standings);
		this.activity = activity;
		this.standings = standings;
	}
	
	/**
	 * The lint suppression covers the setBgColor calls below, which receive color values already
	 * resolved by getColor.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SharedPreferences prefs = AppHelper.getPreferences(activity);
		// With nothing stored, the default "dummy" is compared against every team name.
		String userTeam	= prefs.getString("teamName", "dummy"); 
		
		HashMap<String, Object> standing 	= standings.get(position);
		String teamName 					= (String) standing.get("teamName");
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		
		View rowView;
		if(teamName.toUpperCase().equals(userTeam.toUpperCase())) {
			rowView = inflater.inflate(R.layout.race_live_standings_row_highlight, null);			
		}else{
			rowView = inflater.inflate(R.layout.race_live_standings_row, null);
		}
		
		int standingPosition;
		String driverName;
		String standingTime;
		String standingDelay;
		String standingStatus;
		String standingTyre;
		
		QualifySideListLabel standingBg		= (QualifySideListLabel) rowView.findViewById(R.id.standingBg);
		TextView standingPositionTV			= (TextView) rowView.findViewById(R.id.standing);
		TextView driverNameTV				= (TextView) rowView.findViewById(R.id.driver);
		TextView teamNameTV					= (TextView) rowView.findViewById(R.id.team);
		TextView standingTimeTV				= (TextView) rowView.findViewById(R.id.time);
		TextView standingStatusTV			= (TextView) rowView.findViewById(R.id.status);
		ImageView standingTyreIV 	= (ImageView) rowView.findViewById(R.id.tyres);
		
		// Highlighted rows keep the highlight layout's own background, and rows from index 3 on
		// keep the plain layout's background.
		if (position == 0 && !teamName.toUpperCase().equals(userTeam.toUpperCase())) {
			standingBg.setBgColor(activity.getResources().getColor(R.color.gold));
		} else if (position == 1 && !teamName.toUpperCase().equals(userTeam.toUpperCase())) {
			standingBg.setBgColor(activity.getResources().getColor(R.color.silver));
		} else if (position == 2 && !teamName.toUpperCase().equals(userTeam.toUpperCase())) {
			standingBg.setBgColor(activity.getResources().getColor(R.color.bronze));
		}
		
		// Unboxing cast: a missing position throws NullPointerException.
		standingPosition       = (Integer) standing.get("position");
		driverName             = (String) standing.get("driverName");
		standingTime           = (String) standing.get("raceTime");
		standingDelay          = (String) standing.get("raceDelay");
		standingStatus         = (String) standing.get("raceStatus");
		standingTyre           = (String) standing.get("tyres");
		
		standingPositionTV.setText(Integer.toString(standingPosition));
		driverNameTV.setText(driverName.toUpperCase());
		teamNameTV.setText(teamName.toUpperCase());
		if (position == 0) {
			standingTimeTV.setText(AppHelper.formatRaceTime(standingTime));
		} else {
			// An empty delay leaves the time view as the layout defines it; any other value gets
			// "+ " in front of the formatted delay.
			if (!standingDelay.equals("")) {
				standingTimeTV.setText("+ " + AppHelper.formatRaceTime(standingDelay));
			}
		}
		standingStatusTV.setText(standingStatus.toUpperCase());
		// The tyres value is appended to "ico_tyres_" and looked up in package com.selvinex;
		// getIdentifier returns 0 when nothing matches.
		standingTyreIV.setImageResource(activity.getResources().getIdentifier("ico_tyres_" + standingTyre, "drawable", "com.selvinex"));
		
		return rowView;
	}
}
