/*
 * Backs a country spinner with the shared static list Countries.countries. The constructor hands
 * that list to ArrayAdapter, and getItem, getCountry, getView and getDropDownView all index
 * straight into it, so any change to that list shows up here. getView draws the closed spinner and
 * getDropDownView draws each open-list row. Both use the same row layout with a name and a flag,
 * and reuse a recycled row through the holder stored in its tag.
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
import com.selvinex.data.Country;
import com.selvinex.data.Countries;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends ArrayAdapter {
	private Activity activity;
	
	public CountrySpinnerAdapter(Activity activity) {
		super(activity, R.layout.signup_spinner_row, Countries.countries);
		this.activity = activity;
	}
	
	/**
	 * Returns the Country at this index, so callers get a Country object from the shared list. An
	 * index outside the list throws IndexOutOfBoundsException.
	 */
	@Override
	public Object getItem(int position) {
		return getCountry(position);
	}
	
	public Country getCountry(int position) {
		ArrayList<Country> countries = Countries.countries;
		return countries.get(position);
	}

	/**
	 * Caches a row's two child views so a recycled row skips findViewById; it is attached as the
	 * row's tag when the row is first inflated.
	 */
	static private class CountryRowHolder {
        public TextView countryName;
        public ImageView countryFlag;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CountryRowHolder holder = null;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means layout parameters declared on the row's root
            // element are not applied.
            row = inflater.inflate(R.layout.signup_spinner_row, null);
            holder = new CountryRowHolder();
            holder.countryName = (TextView) row.findViewById(R.id.countryName);
            holder.countryFlag = (ImageView) row.findViewById(R.id.countryFlag);
            row.setTag(holder);
        }else{
            // Only rows inflated by this adapter carry a CountryRowHolder tag, so this cast relies
            // on convertView having been made here.
            holder = (CountryRowHolder) row.getTag();
        }
        
        // The flag is found by its fully qualified name "com.selvinex:drawable/flag_<code>",
        // so type and package are passed as null. A missing flag resolves to 0.
        String countryName 			= Countries.countries.get(position).name;
        String countryCode 			= Countries.countries.get(position).code;
        holder.countryName.setText(countryName);
        holder.countryFlag.setImageResource(activity.getResources().getIdentifier("com.selvinex:drawable/flag_" + countryCode, null, null));
        return row;
	}
	
	/**
	 * Builds drop-down rows exactly as getView builds the closed spinner, with the same layout,
	 * holder and flag lookup.
	 */
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CountryRowHolder holder = null;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.signup_spinner_row, null);
            holder = new CountryRowHolder();
            holder.countryName = (TextView) row.findViewById(R.id.countryName);
            holder.countryFlag = (ImageView) row.findViewById(R.id.countryFlag);            
            row.setTag(holder);
        }else{
            holder = (CountryRowHolder) row.getTag();
        }
        
        String countryName 			= Countries.countries.get(position).name;
        String countryCode 			= Countries.countries.get(position).code;
        holder.countryName.setText(countryName);
        // Example: a country with code "fr" gets the drawable named flag_fr in package
        // com.selvinex.
        holder.countryFlag.setImageResource(activity.getResources().getIdentifier("com.selvinex:drawable/flag_" + countryCode, null, null));
        return row;
	}
}
