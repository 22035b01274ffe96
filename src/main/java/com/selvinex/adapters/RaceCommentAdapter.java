/*
 * Shows the race commentary feed. Each entry map holds an Integer under "lap", a type string under
 * "comment" and display text under "commentStr". getView writes the lap with a degree sign and the
 * text, then maps the type to an icon drawable looked up by name, with related types sharing one
 * icon. Rows are recycled through a holder stored in the view tag.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RaceCommentAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Activity activity;
	private ArrayList<HashMap<String, Object>> comments;
	
	public RaceCommentAdapter(Activity activity, ArrayList<HashMap<String, Object>> comments) {
		super(activity, R.layout.race_comment_row, comments);
		this.activity = activity;
		this.comments = comments;
	}

	/**
	 * Caches the views of one row so a recycled row skips findViewById.
	 */
	static private class RaceCommentRowHolder {
		public TextView lap;
	    public TextView type;
	    public TextView text;
        public ImageView image;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RaceCommentRowHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.race_comment_row, null);
            holder = new RaceCommentRowHolder();
            holder.lap = (TextView) row.findViewById(R.id.raceCommentRowLap);
            holder.type = (TextView) row.findViewById(R.id.raceCommentRowType);
            holder.text = (TextView) row.findViewById(R.id.raceCommentRowText);
            holder.image = (ImageView) row.findViewById(R.id.raceCommentRowImage);
            row.setTag(holder);
        } else {
            holder = (RaceCommentRowHolder) row.getTag();
        }

        HashMap<String,Object> comment 	= comments.get(position);
        // A missing lap unboxes null and throws NullPointerException.
        int lap = (Integer) comment.get("lap");
        String type = (String) comment.get("comment");
        String text = (String) comment.get("commentStr");
        
        // Example: lap 12 shows as "12°".
        holder.lap.setText(Integer.toString(lap) + "°");
        holder.text.setText(text);
        
        // A switch on a String throws NullPointerException when type is null. Pit stops, forced
        // pits and low tyres share comment_pit. The three driver-error levels share comment_error.
        // The six overtake variants share comment_pass. Start, end and both fastest-lap types use
        // comment_flag.
        switch (type) {
	        case "RACE_COMMENT_PIT":
	        case "RACE_COMMENT_PIT_FORCED_RAIN":
			case "RACE_COMMENT_PIT_FORCED_SUNNY":
			case "RACE_COMMENT_TYRES_LOW":
				// Icons resolve by name in package "com.selvinex". getIdentifier returns 0
				// when no drawable has that name.
				holder.image.setImageResource(activity.getResources().getIdentifier("comment_pit", "drawable", "com.selvinex"));
				break;
	        case "RACE_COMMENT_ACCIDENT":
	        	holder.image.setImageResource(activity.getResources().getIdentifier("comment_accident", "drawable", "com.selvinex"));
	        	break;
	        case "RACE_COMMENT_DRIVER_ERROR_HIGH":
			case "RACE_COMMENT_DRIVER_ERROR_MEDIUM":
			case "RACE_COMMENT_DRIVER_ERROR_LOW":
	        	holder.image.setImageResource(activity.getResources().getIdentifier("comment_error", "drawable", "com.selvinex"));
	        	break;
	        case "RACE_COMMENT_OVERTAKE_DONE":
	        case "RACE_COMMENT_OVERTAKE_SUFFERED":
	        case "RACE_COMMENT_OVERTAKE_DONE_SINGLE":
			case "RACE_COMMENT_OVERTAKE_SUFFERED_SINGLE":
			case "RACE_COMMENT_OVERTAKE_SUFFERED_MULTIPLE":
			case "RACE_COMMENT_OVERTAKE_DONE_MULTIPLE":
	        	holder.image.setImageResource(activity.getResources().getIdentifier("comment_pass", "drawable", "com.selvinex"));
	        	break;
	        // A failure is the only type mapped to comment_fire.
	        case "RACE_COMMENT_FAILURE":
	        	holder.image.setImageResource(activity.getResources().getIdentifier("comment_fire", "drawable", "com.selvinex"));
	        	break;
	        case "RACE_COMMENT_START":
			case "RACE_COMMENT_END":
				holder.image.setImageResource(activity.getResources().getIdentifier("comment_flag", "drawable", "com.selvinex"));
				break;
	        case "RACE_COMMENT_FASTESTLAP":
			case "RACE_COMMENT_FASTESTLAP_LOST":
				holder.image.setImageResource(activity.getResources().getIdentifier("comment_flag", "drawable", "com.selvinex"));
				break;
        }
        
        return row;
    }
 }
