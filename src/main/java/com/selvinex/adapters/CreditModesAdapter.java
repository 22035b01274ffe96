/*
 * Renders a list of map-backed rows, each showing a remote image, a title and an amount. getView
 * inflates a row only when no recycled view is offered and stores the row's child views in a
 * holder attached as the view's tag. It then fills that holder from the map at the requested
 * position, so later binds skip repeated view lookups.
 */
package com.selvinex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvinex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each item map must hold String values under "image", "title" and "tickets"; a value of another
 * type makes the cast in getView throw ClassCastException.
 */
public class CreditModesAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Context context;
	/**
	 * getView reads rows from this same list that the superclass was built with, so a position
	 * given by the widget maps straight to an index here.
	 */
	private ArrayList<HashMap<String, Object>> items;

	public CreditModesAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		super(context, R.layout.row_finances_credit_modes, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_finances_credit_modes, null);
			// configure view holder
			CreditModesViewHolder viewHolder = new CreditModesViewHolder();
			viewHolder.image = (ImageView) rowView.findViewById(R.id.row_finances_credit_modes_image);			
			viewHolder.name = (TextView) rowView.findViewById(R.id.row_finances_credit_modes_name);
			viewHolder.amount = (TextView) rowView.findViewById(R.id.row_finances_credit_modes_amount);
			
			// The tag is what makes reuse work: a recycled convertView carries the holder set
			// here, and the cast below finds it.
			rowView.setTag(viewHolder);
		}

		// fill data
		CreditModesViewHolder holder = (CreditModesViewHolder) rowView.getTag();
		HashMap<String, Object> item = this.items.get(position);
		String image = (String)item.get("image");
		String name = (String)item.get("title");
		String amount = (String)item.get("tickets");
		
		// Both caches are off, so scrolling a row back into view loads its image from the URI
		// again rather than from a cache. The options object is rebuilt on every bind.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.build();
		ImageLoader.getInstance().displayImage(image, holder.image, options);
		
		holder.name.setText(name);
		holder.amount.setText(amount);

		return rowView;
	}

	private static class CreditModesViewHolder {
		ImageView image;
		TextView name;
		TextView amount;
	}
}
