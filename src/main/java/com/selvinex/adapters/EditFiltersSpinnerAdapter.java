/*
 * Renders a spinner of string choices. Position 0 is a single centered label, and each later entry
 * is a range split at its first dash into two texts with an arrow between them. getView builds the
 * closed spinner face from an outer layout, and getDropDownView builds the list entries from
 * another layout. Both methods cache their child views in the same holder type, but each fills
 * only its own set of fields. On every call both methods set the visibility and gravity for
 * whichever case applies, because a recycled row may last have shown the other case.
 */
package com.selvinex.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinex.R;

public class EditFiltersSpinnerAdapter extends ArrayAdapter<String> {
	private Context context;
	/**
	 * This is the same array given to the superclass, and positions index into it directly.
	 */
	private String[] values;

	public EditFiltersSpinnerAdapter(Context context, String[] values) {
		super(context, R.layout.editfilters_spinner_row_double, values);
		this.context = context;
		this.values = values;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.editfilters_spinner_row_double_outer, null);
			
			EditFiltersViewHolder viewHolder = new EditFiltersViewHolder();
			viewHolder.firstText = (TextView) rowView.findViewById(R.id.editfilters_spinner_row_double_first);
			viewHolder.secondText = (TextView) rowView.findViewById(R.id.editfilters_spinner_row_double_second);
			viewHolder.arrow = (ImageView) rowView.findViewById(R.id.editfilters_spinner_row_double_arrow);			
			
			rowView.setTag(viewHolder);
		}

		// Holders created by this method have only firstText, secondText and arrow set; the drop
		// fields stay null on them.
		EditFiltersViewHolder holder = (EditFiltersViewHolder) rowView.getTag();
		String value = values[position];
		
        // Every entry after position 0 must contain "-". Without one, indexOf returns -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        if (position != 0) {
        	// The part before the dash goes into the first view, so "10-20" shows "10" then "20".
        	String first = value.substring(0,value.indexOf("-"));
        	// Only the first dash splits the entry, so "10-20-30" gives "10" and "20-30".
        	String second = value.substring(value.indexOf("-") + 1);
            
        	// Gravity is set again here and the second text and arrow are made visible, undoing
        	// what the position 0 branch may have left on a recycled row.
        	holder.firstText.setGravity(Gravity.RIGHT);            
            holder.secondText.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);                	
            
            holder.firstText.setText(first);
            holder.secondText.setText(second);
        } else {
        	// GONE rather than INVISIBLE means the hidden views take no space, which leaves the
        	// lone label free to center in the row.
        	holder.secondText.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
                                    	
            holder.firstText.setText(value);
            holder.firstText.setGravity(Gravity.CENTER);
        }
		
		return rowView;
	}

	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.editfilters_spinner_row_double, null);
			
			EditFiltersViewHolder viewHolder = new EditFiltersViewHolder();
			viewHolder.dropFirstText = (TextView) rowView.findViewById(R.id.editfilters_spinner_row_double_first);
			viewHolder.dropSecondText = (TextView) rowView.findViewById(R.id.editfilters_spinner_row_double_second);
			viewHolder.dropArrow = (ImageView) rowView.findViewById(R.id.editfilters_spinner_row_double_arrow);			
			
			rowView.setTag(viewHolder);
		}

		// Holders created here fill only the drop fields, so firstText, secondText and arrow stay
		// null on drop-down rows.
		EditFiltersViewHolder holder = (EditFiltersViewHolder) rowView.getTag();
		String value = values[position];
		
        if (position != 0) {
        	String first = value.substring(0,value.indexOf("-"));
        	String second = value.substring(value.indexOf("-") + 1);
            
        	// END follows the layout direction, while getView uses the fixed RIGHT; in
        	// left-to-right layouts the two give the same placement.
        	holder.dropFirstText.setGravity(Gravity.END);            
        	holder.dropSecondText.setVisibility(View.VISIBLE);
        	holder.dropArrow.setVisibility(View.VISIBLE);                	
            
        	holder.dropFirstText.setText(first);
        	holder.dropSecondText.setText(second);
        } else {
        	holder.dropSecondText.setVisibility(View.GONE);
        	holder.dropArrow.setVisibility(View.GONE);
                                    	
        	holder.dropFirstText.setText(value);
        	holder.dropFirstText.setGravity(Gravity.CENTER);
        }
		
		return rowView;
	}
	
	private static class EditFiltersViewHolder {
		TextView firstText;
		TextView secondText;
		ImageView arrow;
		TextView dropFirstText;
		TextView dropSecondText;
		ImageView dropArrow;
	}
}
