/*
 * Renders auction listings. Each row shows a role, the driver name with a nationality flag, a
 * skill average, the current bid, a buy-now ticket cost, a favorite marker and the time left.
 * getView fills a tagged holder from the item map, resolves the role label through AppHelper and
 * looks up the flag drawable by resource name. It then turns "secondsToEnd" into an
 * hours-and-minutes countdown text. The time left is measured at the moment of binding, so the
 * countdown changes only when the row is bound again.
 */
package com.selvinex.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.util.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MarketAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Activity context;
	private ArrayList<HashMap<String, Object>> items;

	public MarketAdapter(Activity context, ArrayList<HashMap<String, Object>> items) {
		super(context, R.layout.market_row, items);
		this.context = context;
		this.items = items;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.market_row, null);
			
			MarketViewHolder viewHolder = new MarketViewHolder();
			viewHolder.role = (TextView) rowView.findViewById(R.id.marketrow_role);
			viewHolder.name = (TextView) rowView.findViewById(R.id.marketrow_name);
			viewHolder.skill = (TextView) rowView.findViewById(R.id.marketrow_skill);
			viewHolder.price = (TextView) rowView.findViewById(R.id.marketrow_price);			
			viewHolder.end = (TextView) rowView.findViewById(R.id.marketrow_end);
			viewHolder.buynowTickets = (TextView) rowView.findViewById(R.id.marketrow_buynow_tickets);
            viewHolder.favorite = (ImageView) rowView.findViewById(R.id.marketrow_favorite);
			
			rowView.setTag(viewHolder);
		}

		// fill data
		MarketViewHolder holder = (MarketViewHolder) rowView.getTag();
		HashMap<String, Object> item = this.items.get(position);

        // roleId and subroleId are passed to AppHelper.getRoleName, and its result, upper-cased,
        // is the role text shown. roleId also indexes a string array, so it must be within that
        // array's bounds.
        int roleId = (Integer)item.get("roleId");
        int subroleId = (Integer)item.get("subroleId");
        String role = context.getResources().getStringArray(R.array.editfilters_spinner_role)[roleId];
        String subrole = AppHelper.getRoleName(context, roleId, subroleId);

		String driverName = (String)item.get("name");
		String driverNationality = (String)item.get("countryCode");
		// "statsAverage" must be a Float, "isFavorite" a Boolean, and the other numbers Integers.
		// Unboxing a null from any of these keys throws NullPointerException.
		float skill = (Float)item.get("statsAverage");
		int price = (Integer)item.get("bidAmount");
		String offerEnd = (String)item.get("bidEnd");
        int secondsEnd = (Integer)item.get("secondsToEnd");
		int buynow = (Integer)item.get("buynowTickets");
        boolean favorite = (Boolean)item.get("isFavorite");

		holder.role.setText(subrole.toUpperCase());
        holder.name.setText(driverName.toUpperCase());

        // The name view's tag decides the flag: the string "no_drawable" clears the left drawable,
        // and anything else, including null, shows the flag.
        String oldDrawable = (String)holder.name.getTag();
        if (oldDrawable != null && oldDrawable.equals("no_drawable"))
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        else {
            Drawable flag;
            // From Lollipop the overload that takes a theme is called with a null theme; earlier
            // versions use the one-argument form. Either way, country code "IT" looks up
            // "flag_it".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                flag = context.getResources().getDrawable(context.getResources().getIdentifier("flag_" + driverNationality.toLowerCase(), "drawable", "com.selvinex"), null);
            else
                flag = context.getResources().getDrawable(context.getResources().getIdentifier("flag_" + driverNationality.toLowerCase(), "drawable", "com.selvinex"));
            holder.name.setCompoundDrawablesWithIntrinsicBounds(flag, null, null, null);
        }

		// One decimal place in the default locale, so 7.46 shows as "7.5" or "7,5" depending on
		// the device's decimal separator.
		holder.skill.setText(String.format("%.1f", skill));
		holder.price.setText(AppHelper.formatMillionsValue(price));

		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		
		Date currentTime = new Date();
        currentTime = Calendar.getInstance().getTime();

        // Both times read the clock back to back, so diff is about secondsEnd × 1000 ms; for
        // example 5430 s gives 5,430,000 ms.
        Calendar cal = Calendar.getInstance();                     
        cal.add(Calendar.SECOND, secondsEnd);
        Date endAt = cal.getTime();

        long diff = endAt.getTime() - currentTime.getTime();
        // Long division truncates before floor is applied. For 5,430,000 ms, hours is 1, minutes
        // is (5,430,000 − 3,600,000) / 60,000 = 30, and seconds is 5430 − 3600 − 1800 = 30.
        int hours = (int) Math.floor(diff / (1000 * 60 * 60));
        int minutes = (int) Math.floor((diff - (hours * 1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int)Math.floor(diff / (1000)) - (hours*60*60) - (minutes*60);

		if(minutes==60) {
			minutes = 0;
			hours++;
		}
		
		holder.buynowTickets.setText(Integer.toString(buynow));

        // INVISIBLE rather than GONE keeps the marker's space reserved whether or not the item is
        // a favorite.
        if (favorite)
            holder.favorite.setVisibility(View.VISIBLE);
        else
            holder.favorite.setVisibility(View.INVISIBLE);
		
		// Text cases: 1 h 30 min shows "1" plus the hour unit, then "30" plus the minute unit; 1 h
		// 5 min pads the minutes to "05"; 0 h 12 min shows only "12" plus the minute unit. With
		// under a minute but some seconds left it shows "< 1" plus the minute unit. Zero or
		// negative time, where seconds ≤ 0, shows the expired text.
		if( hours >= 1 && minutes >= 10 ){
			holder.end.setText(hours+context.getResources().getString(R.string.shortest_hour)+" "+minutes+context.getResources().getString(R.string.shortest_minute));	
		}
		else if( hours >= 1 && minutes < 10 ){
			holder.end.setText(hours+context.getResources().getString(R.string.shortest_hour)+" "+"0"+minutes+context.getResources().getString(R.string.shortest_minute));	
		}
		else if( hours == 0 && minutes > 0 ){
			holder.end.setText(Integer.toString(minutes)+context.getResources().getString(R.string.shortest_minute));
		}
		else if( seconds > 0 ){
			holder.end.setText("< 1"+context.getResources().getString(R.string.shortest_minute));
		}
		else {
			holder.end.setText(context.getResources().getString(R.string.auctiondetails_epired_short));
		}
		
		
		
		return rowView;
	}

	private static class MarketViewHolder {
        TextView role;
        TextView name;
		TextView skill;
		TextView price;
		TextView end;
		TextView buynowTickets;
        ImageView favorite;
	}
}
