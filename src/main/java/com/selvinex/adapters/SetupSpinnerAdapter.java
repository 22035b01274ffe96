/*
 * Supplies a spinner with one string per entry, drawing the closed spinner from an outer row
 * layout and each open-list entry from the plain row layout, both holding a text view with the
 * same id. Each method inflates its layout only when no recycled view is passed in, tags that view
 * with a holder, and on every call reads the holder back to set the text for the requested
 * position.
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

public class SetupSpinnerAdapter extends ArrayAdapter<String>{
	private Activity activity;
	/**
	 * Kept so both overrides index the same array that super received.
	 */
	private String[] items;

	private static class SetupRowHolder{
		public TextView nameView;
		public TextView dropDownNameView;
	}

	public SetupSpinnerAdapter(Activity activity, String[] items){
		// Super keeps the array to answer getCount, so the spinner shows exactly items.length
		// entries; both overrides inflate their own layouts.
		super(activity, R.layout.launch_waitrace_setup_spinner_row, items);
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.launch_waitrace_setup_spinner_row_outer, null);
			
			// Only nameView is set here. getDropDownView fills dropDownNameView from its own
			// layout, and each method reads only the field it set.
			SetupRowHolder holder = new SetupRowHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.qualifySetupRowName);
			
			convertView.setTag(holder);
		}
		// On reuse the holder tagged at inflation is read back instead of repeating findViewById.
		SetupRowHolder holder = (SetupRowHolder)convertView.getTag();
		if (position <= items.length) {
			String data = items[position];
			holder.nameView.setText(data);
		}
		
		return convertView;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.launch_waitrace_setup_spinner_row, null);

            SetupRowHolder holder = new SetupRowHolder();
            holder.dropDownNameView = (TextView) convertView.findViewById(R.id.qualifySetupRowName);

            convertView.setTag(holder);
        }
        // Read back from the tag for both fresh and recycled views.
        SetupRowHolder holder = (SetupRowHolder)convertView.getTag();
        // Indexes the array with no bound check, so position must be below items.length.
        String data = items[position];
        holder.dropDownNameView.setText(data);

        return convertView;
    }

}
