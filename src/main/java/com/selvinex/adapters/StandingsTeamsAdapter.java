/*
 * Renders a team standings list, one map per row with teamName, team1Id, team2Id, position and
 * points. Rows are inflated once and their views cached in a holder tag. Each bind reads the
 * user's team id from preferences and highlights the row whose team1Id or team2Id equals it with a
 * light blue fill and white stroke. Other rows get a dark fill with no stroke, and a gold position
 * badge only when they are the first row in the list.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.customcomponents.QualifySideListLabel;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class StandingsTeamsAdapter extends ArrayAdapter<HashMap<String, Object>>{
	private Activity activity;
	private ArrayList<HashMap<String, Object>> items;
	
	/**
	 * Caches the five views found at inflation so recycled rows skip findViewById.
	 */
	private static class StandingsRowHolder{
		public QualifySideListLabel teamRow;
		public QualifySideListLabel positionBg;
		public TextView position;
		public TextView name;
		public TextView points;
	}
	
	public StandingsTeamsAdapter(Activity activity, ArrayList<HashMap<String, Object>> items){
		super(activity, R.layout.standings_teams_row, items);
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.standings_teams_row, null);
			
			StandingsRowHolder holder = new StandingsRowHolder();
			holder.teamRow = (QualifySideListLabel) convertView.findViewById(R.id.standingsrow_team_row);
			holder.positionBg = (QualifySideListLabel) convertView.findViewById(R.id.standingsrow_position_bg);
			holder.position = (TextView) convertView.findViewById(R.id.standingsrow_position);
			holder.name = (TextView) convertView.findViewById(R.id.standingsrow_name);
			holder.points = (TextView) convertView.findViewById(R.id.standingsrow_points);
			
			convertView.setTag(holder);
		}
		// A recycled view keeps the previous row's styling, so both branches below set the fill
		// and stroke on every bind.
		StandingsRowHolder holder = (StandingsRowHolder) convertView.getTag();
		HashMap<String, Object> data = items.get(position);
		String teamName = (String)data.get("teamName");
		// With no stored team the default 0 is compared, so a row carrying team id 0 would be
		// highlighted.
		int userTeamId = AppHelper.getPreferences(activity).getInt("teamId", 0);
		// Values must be Integer; a missing key returns null and unboxing it throws
		// NullPointerException.
		int team1Id = (Integer)data.get("team1Id");
		int team2Id = (Integer)data.get("team2Id");
		
		// Example: user team 7, team1Id 3, team2Id 7: the second test fails, so the row goes to
		// the highlighted branch.
		if ((team1Id != userTeamId) && (team2Id != userTeamId)) {
			holder.teamRow.setBgColor(activity.getResources().getColor(R.color.black_20));
			holder.teamRow.setHasStroke(false);
			
			// Gold depends on the adapter index, not the stored position value.
			if (position == 0){
				holder.positionBg.setBgColor(activity.getResources().getColor(R.color.gold));
			} else {
				holder.positionBg.setBgColor(activity.getResources().getColor(R.color.black));
			}
		} else {
			holder.positionBg.setBgColor(activity.getResources().getColor(R.color.light_blue_bg));
			holder.teamRow.setBgColor(activity.getResources().getColor(R.color.light_blue_bg_20));
			holder.teamRow.setHasStroke(true);
			holder.teamRow.setSrokeColor(activity.getResources().getColor(R.color.white));
		}

		// The number shown comes from the map's position, not from the adapter index.
		int rowPosition = (Integer)data.get("position");
		int points = (Integer)data.get("points");		
		
		holder.position.setText(Integer.toString(rowPosition));
		// teamName must be non-null or toUpperCase throws.
		holder.name.setText(teamName.toUpperCase());
		holder.points.setText(Integer.toString(points));
		
		return convertView;
	}

}
