/*
 * Lists practice tracks. Each row shows a flag, the track name, the team record time with its
 * date, and the practice lap count. getView fills a tagged holder from the item map. An empty
 * "bestlapDate" switches the row to a no-record message and hides the time. A lap count of zero
 * colors the count and its label with a different color resource.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PracticeTracksAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Activity context;
	private ArrayList<HashMap<String, Object>> items;

	public PracticeTracksAdapter(Activity context, ArrayList<HashMap<String, Object>> items) {
		super(context, R.layout.practice_tracks_row, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.practice_tracks_row, null);
			
			// configure view holder
			PracticeTracksViewHolder viewHolder = new PracticeTracksViewHolder();
			viewHolder.flag = (ImageView) rowView.findViewById(R.id.practicerowFlag);
			viewHolder.name = (TextView) rowView.findViewById(R.id.practicerowName);
			viewHolder.time = (TextView) rowView.findViewById(R.id.practiceRowTime);
			viewHolder.date = (TextView) rowView.findViewById(R.id.practicerowDate);			
			viewHolder.laps = (TextView) rowView.findViewById(R.id.practicerowLaps);
			viewHolder.label = (TextView) rowView.findViewById(R.id.practicerowLabel);
			
			rowView.setTag(viewHolder);
		}

		// fill data
		PracticeTracksViewHolder holder = (PracticeTracksViewHolder) rowView.getTag();
		HashMap<String, Object> item = this.items.get(position);		
		String name = (String)item.get("trackName");
		String nationality = (String)item.get("trackCountryCode");
		String date = (String)item.get("lasttestDate");
		String bestdate = (String)item.get("bestlapDate");
		String recordTime = (String)item.get("trackTeamRecordTime");
		// All these keys must be present. The strings are dereferenced by toUpperCase and length,
		// and the Integer is unboxed, so a null throws NullPointerException.
		int practiceLaps = (Integer)item.get("practiceLaps");
		
		holder.name.setText(name.toUpperCase());
		
		Resources resources = context.getResources();
		// The flag is looked up by full resource name, so code "IT" gives
		// "com.selvinex:drawable/flag_it".
		final int resId = resources.getIdentifier("com.selvinex:drawable/flag_" + nationality.toLowerCase(), null, null);		
		holder.flag.setImageResource(resId);
		
		
		holder.laps.setText(Integer.toString(practiceLaps));		
		// Only an empty string counts as no record; a null here would throw. The time view hidden
		// in this branch is made visible again in the other, because rows are recycled.
		if(bestdate.length() == 0) {
			holder.time.setVisibility(View.GONE);
			// setTextSize with a plain float uses sp units, so both branches show the date at 12
			// sp.
			holder.date.setTextSize(12);
			holder.date.setText(context.getString(R.string.practicetracks_norecord));
		} else {
			// The record time goes through AppHelper.formatRaceTime and is shown only when a
			// record date exists.
			holder.time.setText(AppHelper.formatRaceTime(recordTime));
			holder.time.setVisibility(View.VISIBLE);
			// The date shown is the record's own, "bestlapDate", read as "yyyy-MM-dd" and shown
			// as dd/MM/yy.
			String recordDay = bestdate.substring(8, 10);
			String recordMonth = bestdate.substring(5, 7);
			String recordYear = bestdate.substring(2, 4);							
			holder.date.setTextSize(12);
			holder.date.setText(recordDay + "/" + recordMonth + "/" + recordYear);
		}
		
		// Both text colors are set on every bind, so a recycled row never keeps the previous
		// track's color.
		if(practiceLaps==0){
			holder.laps.setTextColor(context.getResources().getColor(R.color.rosso_nero));
			holder.label.setTextColor(context.getResources().getColor(R.color.rosso_nero));
		} else {
			holder.laps.setTextColor(context.getResources().getColor(R.color.gray_20));
			holder.label.setTextColor(context.getResources().getColor(R.color.gray_20));
		}

		return rowView;
	}

	private static class PracticeTracksViewHolder {
		ImageView flag;
		TextView name;
		TextView time;
		TextView date;
		TextView laps;
		TextView label;
	}
}
