/*
 * Shows news rows, each with a type icon, a day, month and time cut from the date string, and the
 * content text. getView fills a tagged holder from the item map. The icon resource comes from
 * AppHelper.getNewsIconRes by news type, and the month name from AppHelper.getMonthName on the
 * full date string.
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
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Activity context;
	private ArrayList<HashMap<String, Object>> items;

	public NewsAdapter(Activity context, ArrayList<HashMap<String, Object>> items) {
		super(context, R.layout.news_row, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.news_row, null);
			
			// configure view holder
			NewsViewHolder viewHolder = new NewsViewHolder();
			viewHolder.image = (ImageView) rowView.findViewById(R.id.newsrow_image);
			viewHolder.day = (TextView) rowView.findViewById(R.id.newsrow_day);
			viewHolder.month = (TextView) rowView.findViewById(R.id.newsrow_month);
			viewHolder.hour = (TextView) rowView.findViewById(R.id.newsrow_hour);			
			viewHolder.description = (TextView) rowView.findViewById(R.id.newsrow_desc);
			
			rowView.setTag(viewHolder);
		}

		// fill data
		NewsViewHolder holder = (NewsViewHolder) rowView.getTag();
		HashMap<String, Object> item = this.items.get(position);
		String date = (String)item.get("newsDate");
		String type = (String)item.get("newsType");
		String desc = (String)item.get("newsContent");
		
		holder.image.setImageResource(AppHelper.getNewsIconRes(type));
		
		String monthString = AppHelper.getMonthName(date);		
		// Fixed offsets are used: characters 8–9 are taken as the day and 11–15 as hours and
		// minutes. A date string shorter than 16 characters therefore throws
		// StringIndexOutOfBoundsException.
		String dayString = date.substring(8, 10);
		String hourString = date.substring(11, 16);
		// Parsing the day and printing it back drops a leading zero, so "07" shows as "7". A
		// non-numeric day throws NumberFormatException.
		holder.day.setText(Integer.toString(Integer.parseInt(dayString)));						
		// The leading space and the ", " prefix let the three separate views read as one phrase,
		// such as "7 <month>, 14:30".
		holder.month.setText(" " + monthString);
		holder.hour.setText(", " + hourString);

		holder.description.setText(desc);

		return rowView;
	}

	static class NewsViewHolder {
		public ImageView image;
		public TextView day;
		public TextView month;
		public TextView hour;
		public TextView description;
	}
}
