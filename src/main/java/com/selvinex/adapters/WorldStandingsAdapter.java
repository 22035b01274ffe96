/*
 * Binds world standings rows, each a map with colorPrimary, colorSecondary, position, teamName,
 * level and points. Rows are inflated once and their views cached through a holder tag. Each bind
 * paints the row light blue when its team name equals the user's saved name ignoring case, else
 * dark. Position, points and level are formatted into three string resources and rendered as HTML,
 * so those resources may carry markup.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class WorldStandingsAdapter extends ArrayAdapter<HashMap<String, Object>>{
	private Activity activity;
	private ArrayList<HashMap<String, Object>> items;
	
	/**
	 * Holds the six views found at inflation so recycled rows skip findViewById.
	 */
	private static class WorldStandingsRowHolder{
		RelativeLayout container;
		ImageView thumb;
		TextView teamName;
		TextView positionText;
		TextView pointsText;
		TextView levelText;
	}
	
	public WorldStandingsAdapter(Activity activity, ArrayList<HashMap<String, Object>> items){
		super(activity, R.layout.world_standings_row, items);
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.world_standings_row, null);
			WorldStandingsRowHolder holder = new WorldStandingsRowHolder();
			holder.container = (RelativeLayout)convertView.findViewById(R.id.world_standings_row_container);
			holder.thumb = (ImageView)convertView.findViewById(R.id.world_standings_row_thumb);
			holder.teamName = (TextView)convertView.findViewById(R.id.world_standings_row_team);
			holder.levelText = (TextView)convertView.findViewById(R.id.world_standings_row_level);
			holder.positionText = (TextView)convertView.findViewById(R.id.world_standings_row_position);
			holder.pointsText = (TextView)convertView.findViewById(R.id.world_standings_row_points);

			convertView.setTag(holder);
		}
		
		// Used for fresh and recycled views alike; a recycled view keeps the old background, so
		// both branches below set it.
		WorldStandingsRowHolder holder = (WorldStandingsRowHolder) convertView.getTag();
		String userTeamName = AppHelper.getPreferences(activity).getString("teamName", "");
		HashMap<String, Object> data = items.get(position);
		String primaryColor = (String)data.get("colorPrimary");
		String secondaryColor = (String)data.get("colorSecondary");
		// Each numeric value must be an Integer; a missing key gives null and unboxing throws
		// NullPointerException.
		int rowPosition = (Integer)data.get("position");
		String teamName = (String)data.get("teamName");
		int level = (Integer)data.get("level");
		int points = (Integer)data.get("points");
		
		// Both sides are upper-cased, so "Reds" matches a saved "REDS".
		if(teamName.toUpperCase().equals(userTeamName.toUpperCase())){
			holder.container.setBackgroundColor(activity.getResources().getColor(R.color.light_blue_bg_50));
		} else {
			holder.container.setBackgroundColor(activity.getResources().getColor(R.color.black_50));
		}

		// Same naming as the grid thumbnails: "red" and "blue" resolve the drawable "red_blue".
		holder.thumb.setImageResource(activity.getResources().getIdentifier(primaryColor + "_" + secondaryColor, "drawable", "com.selvinex"));
		holder.teamName.setText(teamName);
		// Each number is passed as a String, so each resource must use a string conversion such as
		// %s; a %d would throw IllegalFormatConversionException.
		String positionString = String.format(activity.getString(R.string.country_standings_pos), Integer.toString(rowPosition));
		String pointsString = String.format(activity.getString(R.string.country_standings_pt), Integer.toString(points));
		String levelString = String.format(activity.getString(R.string.country_standings_lvl), Integer.toString(level));
		// Parsing the formatted text as HTML lets tags in the resources render as styling.
		holder.positionText.setText(Html.fromHtml(positionString));
		holder.pointsText.setText(Html.fromHtml(pointsString));
		holder.levelText.setText(Html.fromHtml(levelString));

		return convertView;
	}

}
