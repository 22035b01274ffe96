/*
 * Shows a friends list where each row has a thumbnail chosen by two color names, the user and team
 * names, points and level. getView reuses or inflates a row and keeps its child views in a tagged
 * holder. It then fills the holder from the item map at the position.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Item maps need String values under "colorPrimary", "colorSecondary", "userName" and "teamName",
 * and Integer values under "level" and "points". A missing Integer fails with NullPointerException
 * when it is unboxed to int.
 */
public class FriendsAdapter extends ArrayAdapter<HashMap<String, Object>> {
	/**
	 * This is kept as an Activity and is used both to reach the layout inflater and to look up
	 * drawables by name.
	 */
	private Activity context;
	private ArrayList<HashMap<String, Object>> items;

	public FriendsAdapter(Activity context, ArrayList<HashMap<String, Object>> items) {
		super(context, R.layout.fb_friends_row, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.fb_friends_row, null);
			// configure view holder
			FriendsViewHolder viewHolder = new FriendsViewHolder();
			viewHolder.thumb = (ImageView) rowView.findViewById(R.id.fb_friends_row_thumb);
			viewHolder.name = (TextView) rowView.findViewById(R.id.fb_friends_row_name);
			viewHolder.team = (TextView) rowView.findViewById(R.id.fb_friends_row_team);
			viewHolder.points = (TextView) rowView.findViewById(R.id.fb_friends_row_points);
			viewHolder.level = (TextView) rowView.findViewById(R.id.fb_friends_row_level);
			
			rowView.setTag(viewHolder);
		}

		// fill data
		FriendsViewHolder holder = (FriendsViewHolder) rowView.getTag();
		HashMap<String, Object> item = this.items.get(position);
		String colorPrimary = (String)item.get("colorPrimary");
		String colorSecondary = (String)item.get("colorSecondary");
		String userName = (String)item.get("userName");
		String teamName = (String)item.get("teamName");
		int level = (Integer)item.get("level");
		int points = (Integer)item.get("points");
		
		// The thumbnail drawable is named from both colors, so "red" and "white" give "red_white",
		// looked up in the com.selvinex package; an unknown name yields id 0.
		holder.thumb.setImageResource(this.context.getResources().getIdentifier(colorPrimary+ "_" + colorSecondary, "drawable", "com.selvinex"));
		
		holder.name.setText(userName);
		holder.team.setText(teamName);
		// The numbers are turned into text first, because setText with a bare int would be taken
		// as a string resource id.
		holder.points.setText(Integer.toString(points));
		holder.level.setText(Integer.toString(level));

		return rowView;
	}

	private static class FriendsViewHolder {
		ImageView thumb;
		TextView name;
		TextView team;
		TextView points;
		TextView level;
	}
}
