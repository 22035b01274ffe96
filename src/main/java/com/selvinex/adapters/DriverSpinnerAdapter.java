/*
 * Supplies driver names to a Spinner. getView builds the closed spinner's face from one layout,
 * and getDropDownView builds each entry of the open list from another layout. Both show the
 * upper-cased "driverName" of the item at that position, and each caches its label in a holder in
 * the view tag.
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

import java.util.ArrayList;
import java.util.HashMap;

public class DriverSpinnerAdapter extends ArrayAdapter<HashMap<String, Object>> {

	Activity activity;
	ArrayList<HashMap<String, Object>> items;
	
	public DriverSpinnerAdapter(Activity activity, ArrayList<HashMap<String, Object>> items) {
		super(activity, R.layout.launch_qualify_setup_spinner_row, items);
		this.activity = activity;
		this.items = items;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The closed face uses the outer layout, while the open list and the super constructor
			// use the plain row layout.
			convertView = inflater.inflate(R.layout.launch_qualify_setup_spinner_row_outer, null);
			
			
			// set name label holder
			SpinnerRowHolder rowHolder = new SpinnerRowHolder();
			rowHolder.nameView = (TextView)convertView.findViewById(R.id.qualifySetupRowName);

			
			// set row holder for this item
			convertView.setTag(rowHolder);
		}
		
		SpinnerRowHolder rowHolder = (SpinnerRowHolder)convertView.getTag();
		HashMap<String, Object> driver = items.get(position);
		
		// The "driverName" value must be a non-null String, since toUpperCase is called on it.
		String driverName = (String)driver.get("driverName");
		
		
		rowHolder.nameView.setText(driverName.toUpperCase());
		
		return convertView;
	}
	
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.launch_qualify_setup_spinner_row, null);
			
			// set name label holder
			SpinnerRowHolder rowHolder = new SpinnerRowHolder();
			// Only dropdownNameView is set here, so a holder made by this method has nameView
			// null, and one made by getView has dropdownNameView null; each method reads only the
			// field it set itself.
			rowHolder.dropdownNameView = (TextView)convertView.findViewById(R.id.qualifySetupRowName);

			// set row holder for this item
			convertView.setTag(rowHolder);
		}
		
		SpinnerRowHolder rowHolder = (SpinnerRowHolder)convertView.getTag();
		HashMap<String, Object> driver = items.get(position);
		
		String driverName = (String)driver.get("driverName");
		
		rowHolder.dropdownNameView.setText(driverName.toUpperCase());
		
		return convertView;
	}
	

	
	//
	// row holder
	//
	private static class SpinnerRowHolder {
		/**
		 * Set only by getDropDownView.
		 */
		public TextView dropdownNameView;
		/**
		 * Set only by getView.
		 */
		public TextView nameView;
	}
	
}
