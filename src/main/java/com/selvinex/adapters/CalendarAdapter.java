/*
 * Binds race calendar entries to list rows. Each row shows the race name, its details and a
 * country flag, plus either the finishing position of an ended race or the day and month of an
 * upcoming one. The race whose name matches the "raceName" preference is outlined with a white
 * stroke. Rows reuse their child views through a holder kept in the view tag.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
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

public class CalendarAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private Activity activity;
	private ArrayList<HashMap<String, Object>> items;
	
	public CalendarAdapter(Activity act, ArrayList<HashMap<String, Object>> data) {
		super(act, R.layout.calendar_list_row, data);
		activity = act;
		items = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// Values are read before inflation; racePosition must be a non-null Integer, because
		// unboxing null throws NullPointerException, and raceName and raceStatus are dereferenced
		// on every bind.
		HashMap<String, Object> raceItem = items.get(position);
		
		String raceName 	  = (String)raceItem.get("raceName");
		String raceDetails 	  = (String)raceItem.get("raceDetails");
		String raceStatus 	  = (String)raceItem.get("raceStatus");
		int    racePosition   = (Integer)raceItem.get("racePosition");
		String raceCountryCode= (String)raceItem.get("raceCountryCode");
		String raceDate 	  = (String)raceItem.get("raceDate");
		
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.calendar_list_row, null);
			CalendarRowHolder rowHolder = new CalendarRowHolder();
			rowHolder.parentLabel = (QualifySideListLabel)convertView.findViewById(R.id.calendar_row_parent);
			rowHolder.nameView = (TextView)convertView.findViewById(R.id.calendar_row_name);
			rowHolder.subtitleView = (TextView)convertView.findViewById(R.id.calendar_row_subtitle);
			rowHolder.cupView = (ImageView)convertView.findViewById(R.id.calendar_row_colored_cup);
			rowHolder.monthView = (TextView)convertView.findViewById(R.id.calendar_row_month);
			rowHolder.placementView = (TextView)convertView.findViewById(R.id.calendar_row_placement_or_date);
			rowHolder.flagView = (ImageView)convertView.findViewById(R.id.calendar_row_flag);
			convertView.setTag(rowHolder);
		}
		
		CalendarRowHolder rowHolder = (CalendarRowHolder)convertView.getTag();

		//
		// check for current race selected
		//
		SharedPreferences prefs = AppHelper.getPreferences(activity);
		// The else branch turns the stroke off, so a recycled row does not keep the outline of the
		// selected race.
		if (raceName.equals(prefs.getString("raceName", "dummy"))) {
			rowHolder.parentLabel.setHasStroke(true);
			rowHolder.parentLabel.setSrokeColor(activity.getResources().getColor(R.color.white));
		}
		else {
			rowHolder.parentLabel.setHasStroke(false);
		}
		
		
		//
		// populate race flag
		//
		rowHolder.flagView.setImageResource(activity.getResources().getIdentifier("com.selvinex:drawable/flag_" + raceCountryCode, null, null));
		
		
		
		//
		// set position
		// 
		// a seconda che la gara sia gia' stata effettuata oppure no
		// il contenuto della posizione cambia
		// 
		if (raceStatus.equals("ENDED")) {
			
			// A winner gets only the cup icon, and both text views are hidden.
			if(racePosition == 1){
				rowHolder.cupView.setVisibility(View.VISIBLE);
				rowHolder.placementView.setVisibility(View.GONE);
				rowHolder.monthView.setVisibility(View.GONE);
				rowHolder.cupView.setImageResource(R.drawable.ic_first_place);
			}
			else {
				rowHolder.cupView.setVisibility(View.GONE);
				rowHolder.placementView.setVisibility(View.VISIBLE);
				rowHolder.placementView.setGravity(Gravity.CENTER);
				rowHolder.monthView.setVisibility(View.GONE);
				// Placement colour: 2 is silver, 3 is bronze and any other value is gray, so
				// racePosition 5 shows "5°" in gray.
				switch (racePosition) {
					case 2:
						rowHolder.placementView.setTextColor(activity.getResources().getColor(R.color.silver));
						break;
					case 3:
						rowHolder.placementView.setTextColor(activity.getResources().getColor(R.color.bronze));
						break;
					default:
						rowHolder.placementView.setTextColor(activity.getResources().getColor(R.color.gray_20));
						break;
				}
				
				rowHolder.placementView.setText(Integer.toString(racePosition) + "\u00b0");
			}
			
		}
		else {
			// Each branch sets the visibility of the cup, placement and month views, so a recycled
			// row shows only the views its own status needs.
			rowHolder.cupView.setVisibility(View.GONE);
			rowHolder.placementView.setVisibility(View.VISIBLE);
			rowHolder.monthView.setVisibility(View.VISIBLE);
			rowHolder.placementView.setTextColor(activity.getResources().getColor(R.color.white));
			
			String month 	= AppHelper.getMonthName(raceDate);
			// Expects the two-digit day at character indexes 8 and 9, as in a year-month-day
			// string; a shorter string throws StringIndexOutOfBoundsException, and parseInt drops
			// a leading zero, so "07" shows as 7.
			int    day   	= Integer.parseInt(raceDate.substring(8, 10));
			
			rowHolder.placementView.setText(Integer.toString(day));
			rowHolder.monthView.setText(month.toUpperCase());
		}
		
		rowHolder.nameView.setText(raceName.toUpperCase());
		rowHolder.subtitleView.setText(raceDetails.toUpperCase());
		
		return convertView;
	}
	
	
	
	
	
	//
	// row holder
	//
	private static class CalendarRowHolder {
		/**
		 * The row's outer label, whose stroke marks the currently selected race.
		 */
		public QualifySideListLabel parentLabel;
		public TextView nameView;
		public TextView subtitleView;
		public TextView placementView;
		public TextView monthView;
		public ImageView flagView;
		public ImageView cupView;
	}
	
}
