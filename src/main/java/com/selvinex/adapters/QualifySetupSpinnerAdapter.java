/*
 * Feeds a spinner of plain string choices, one text per row. It uses one layout for the closed
 * face and another for the drop-down list. Each method caches its text view in a tagged holder,
 * and the holder keeps separate fields for the two uses.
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

public class QualifySetupSpinnerAdapter extends ArrayAdapter<String> {
	private Activity context;
	private String[] values;

	public QualifySetupSpinnerAdapter(Activity context, String[] values) {
		super(context, R.layout.launch_qualify_setup_spinner_row, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Both layouts inflated in this class must contain a view with id qualifySetupRowName,
			// because each holder looks up its text view by that id.
			rowView = inflater.inflate(R.layout.practice_session_setup_spinner_row_outer, null);
			
			QualifySetupViewHolder holder = new QualifySetupViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.qualifySetupRowName);
			
			rowView.setTag(holder);
		}
		
		// Views created by getView set only name, so dropDownName stays null on them. The reverse
		// holds for views created by getDropDownView.
		QualifySetupViewHolder holder = (QualifySetupViewHolder) rowView.getTag();
		holder.name.setText(values[position]);

		return rowView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.practice_session_setup_spinner_row, null);
			
			QualifySetupViewHolder holder = new QualifySetupViewHolder();
			holder.dropDownName = (TextView) rowView.findViewById(R.id.qualifySetupRowName);
			
			rowView.setTag(holder);
		}
		
		QualifySetupViewHolder holder = (QualifySetupViewHolder) rowView.getTag();
		holder.dropDownName.setText(values[position]);
		
		return rowView;
	}

	private static class QualifySetupViewHolder {
		public TextView name;
		public TextView dropDownName;
	}
}
