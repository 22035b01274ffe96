/*
 * Supplies a spinner of fixed names from the array given to the constructor. getView builds the
 * closed spinner from an outer row layout, and getDropDownView builds each open-list entry from a
 * separate row layout. Both find a text view with the same id and show names[position], reusing
 * recycled rows through a holder kept in the view tag.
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

public class QualifySetupSpinnerAdapter2 extends ArrayAdapter<String> {
	private Activity activity;
	private String[] names;
	
	public QualifySetupSpinnerAdapter2(Activity activity, String[] names) {
		super(activity, R.layout.launch_qualify_setup_spinner_row, names);
		this.activity = activity;
		this.names = names;
	}
	
	/**
	 * getView fills only name and getDropDownView fills only dropDownName, so each holder has just
	 * the one field that matches the kind of row it was made for.
	 */
	static private class QualifySetupRowHolder {
        public TextView name;
        public TextView dropDownName;
    }
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		View row = convertView;
		QualifySetupRowHolder holder = null;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The closed spinner shows this outer layout, not the row layout passed to super.
            row = inflater.inflate(R.layout.launch_qualify_setup_spinner_row_outer, null);
            holder = new QualifySetupRowHolder();
            holder.name = (TextView) row.findViewById(R.id.qualifySetupRowName);
            row.setTag(holder);
        }else{
            holder = (QualifySetupRowHolder) row.getTag();
        }
        
        // Reads the array held by this adapter, so position must be below names.length.
        String name = names[position];
        holder.name.setText(name);
        return row;
	}
	
	@Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
		View row = convertView;
		QualifySetupRowHolder holder = null;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.launch_qualify_setup_spinner_row, null);
            holder = new QualifySetupRowHolder();
            holder.dropDownName = (TextView) row.findViewById(R.id.qualifySetupRowName);
            row.setTag(holder);
        }else{
            holder = (QualifySetupRowHolder) row.getTag();
        }
        
        String name = names[position];
        holder.dropDownName.setText(name);
        return row;
	}
}
