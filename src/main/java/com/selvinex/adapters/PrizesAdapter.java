/*
 * Lists prize tiers two to a row. Each list entry is a map with Integer values under positionLeft,
 * amountLeft, positionRight and amountRight. getView writes each position with a degree sign and
 * each amount through AppHelper.formatMillionsValue. Rows are recycled through a holder kept in
 * the view tag, and the left position's background is chosen by the row's index so the first three
 * rows stand out.
 */
package com.selvinex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PrizesAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Context context;
	/**
	 * The same list handed to ArrayAdapter; getView reads it directly by index.
	 */
	private ArrayList<HashMap<String, Object>> prizes;

    public PrizesAdapter(Context context, ArrayList<HashMap<String,Object>> prizes) {
        super(context, R.layout.prizes_row, prizes);
        this.context = context;
        this.prizes = prizes;
    }

    /**
     * Holds the four text views of one row so a recycled row skips findViewById.
     */
    static private class PrizesRowHolder {
    	TextView leftPosition;
        TextView leftPrize;
        TextView rightPosition;
        TextView rightPrize;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PrizesRowHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.prizes_row, null);
            holder = new PrizesRowHolder();
            holder.leftPosition = (TextView) row.findViewById(R.id.prizes_row_position_left);
            holder.leftPrize = (TextView) row.findViewById(R.id.prizes_row_prize_left);
            holder.rightPosition = (TextView) row.findViewById(R.id.prizes_row_position_right);
            holder.rightPrize = (TextView) row.findViewById(R.id.prizes_row_prize_right);
            row.setTag(holder);
        } else {
            holder = (PrizesRowHolder) row.getTag();
        }

        HashMap<String,Object> prize = prizes.get(position);
        // Each cast unboxes, so a missing key throws NullPointerException and a non-Integer value
        // throws ClassCastException.
        int positionLeft 	= (Integer) prize.get("positionLeft");
        int prizeLeft 		= (Integer) prize.get("amountLeft");
        int positionRight 	= (Integer) prize.get("positionRight");
        int prizeRight 		= (Integer) prize.get("amountRight");
        
        // Example: positionLeft 4 shows as "4°".
        holder.leftPosition.setText(positionLeft + "°");
        holder.leftPrize.setText(AppHelper.formatMillionsValue(prizeLeft));
        holder.rightPosition.setText(positionRight + "°");
        holder.rightPrize.setText(AppHelper.formatMillionsValue(prizeRight));
        
        // Every branch sets a background, so a recycled row never keeps the gold, silver or bronze
        // from an earlier index. Index 0 gets gold, 1 silver, 2 bronze, and every other index
        // black. Only the left position view is styled.
        switch (position) {
        	case 0:
        		holder.leftPosition.setBackgroundResource(R.drawable.gold_white_stroke);
        		break;
        	case 1:
        		holder.leftPosition.setBackgroundResource(R.drawable.silver_white_stroke);
        		break;
        	case 2:
        		holder.leftPosition.setBackgroundResource(R.drawable.bronze_white_stroke);
        		break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				holder.leftPosition.setBackgroundResource(R.drawable.black_white_stroke);
				break;
        	default:
        		holder.leftPosition.setBackgroundResource(R.drawable.black_white_stroke);
        		break;
        }
        
        return row;
    }
}
