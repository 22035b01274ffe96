/*
 * Renders the drivers' championship table from maps keyed teamName, position, driverName, points,
 * wins, podiums and helmet. Each call inflates a new row without reusing convertView. A row whose
 * team matches the "teamName" preference, ignoring case, uses a highlight layout; any other row
 * uses a general layout whose position label is coloured by list index. Both layouts expose the
 * same view ids, so after the branch one shared path fills position, a three-letter driver code,
 * team, points, win and podium counts. It also passes the helmet string to HelmetRenderer.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.helmet.render.HelmetRenderer;
import com.selvinex.R;
import com.selvinex.customcomponents.QualifySideListLabel;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class StandingsDriversAdapter extends ArrayAdapter<HashMap<String, Object>> {
    private Activity activity;
    private ArrayList<HashMap<String, Object>> standings;

    public StandingsDriversAdapter(Activity activity, ArrayList<HashMap<String, Object>> standings) {
        super(activity, R.layout.standings_drivers_row_general, standings);
        this.activity = activity;
        this.standings = standings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        
        SharedPreferences prefs = AppHelper.getPreferences(activity);
        // With nothing stored, the default "dummy" is what each team name is compared against.
        String userTeam = prefs.getString("teamName", "dummy");
        
        HashMap<String, Object> standing = standings.get(position);
        String teamName = (String) standing.get("teamName");
        
        // Set to null so both layout branches assign the same variables; each branch assigns every
        // one of them.
        TextView standingPositionTV	= null;
        ImageView standingHelmetIV 	= null;
        TextView standingNameTV		= null;
        TextView standingTeamTV 	= null;
        TextView standingPointsTV	= null;
        TextView winTV				= null;
        TextView podiumsTV			= null;
        View rowView				= null;
        
        // The comparison uppercases both sides, so "Red" and "RED" both select the highlight
        // layout.
        if (teamName.toUpperCase().equals(userTeam.toUpperCase())) {
        	rowView = inflater.inflate(R.layout.standings_drivers_row_highlight, null);
        	standingPositionTV	= (TextView) rowView.findViewById(R.id.standingsrow_driver_position);
        	standingHelmetIV 	= (ImageView) rowView.findViewById(R.id.standingsrow_driver_helmet);
        	standingNameTV 		= (TextView) rowView.findViewById(R.id.standingsrow_driver_name);
        	standingTeamTV 		= (TextView) rowView.findViewById(R.id.standingsrow_driver_team);
        	standingPointsTV	= (TextView) rowView.findViewById(R.id.standingsrow_driver_points);
        	winTV				= (TextView) rowView.findViewById(R.id.standingsrow_driver_won);
        	podiumsTV			= (TextView) rowView.findViewById(R.id.standingsrow_driver_podium);
        }else{
        	rowView = inflater.inflate(R.layout.standings_drivers_row_general, null);
        	// Only the general layout's position label is looked up, so highlighted rows get no
        	// index colour.
        	QualifySideListLabel standingsrowPositionBg = (QualifySideListLabel) rowView.findViewById(R.id.standingsrow_driver_position_bg);
        	standingPositionTV	= (TextView) rowView.findViewById(R.id.standingsrow_driver_position);
        	standingHelmetIV 	= (ImageView) rowView.findViewById(R.id.standingsrow_driver_helmet);
        	standingNameTV 		= (TextView) rowView.findViewById(R.id.standingsrow_driver_name);
        	standingTeamTV 		= (TextView) rowView.findViewById(R.id.standingsrow_driver_team);
        	standingPointsTV	= (TextView) rowView.findViewById(R.id.standingsrow_driver_points);
        	winTV				= (TextView) rowView.findViewById(R.id.standingsrow_driver_won);
        	podiumsTV			= (TextView) rowView.findViewById(R.id.standingsrow_driver_podium);
        	
        	// Colours follow the list index, not the "position" value. Index 0 is gold, indexes 1
        	// to 4 are trm_car_green, 15 to 19 are trm_car_red, and any other index is black.
        	// Example: the seventeenth entry, index 16, is red, while index 10 is black.
        	switch (position) {
		        case 0:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.gold));
		        	break;
		        case 1:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.trm_car_green));
		        	break;
		        case 2:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.trm_car_green));
		        	break;
		        case 3:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.trm_car_green));
		        	break;
		        case 4:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.trm_car_green));
		        	break;
		        case 15:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.trm_car_red));
		        	break;
		        case 16:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.trm_car_red));
		        	break;
		        case 17:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.trm_car_red));
		        	break;
		        case 18:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.trm_car_red));
		        	break;
		        case 19:
		        	standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.trm_car_red));
		        	break;
	        	default:
	        		standingsrowPositionBg.setBgColor(activity.getResources().getColor(R.color.black));
	        		break;
	        }
        }
        
        // Unboxing casts: a missing position, points, wins or podiums value throws
        // NullPointerException.
        int standingPosition      = (Integer) standing.get("position");
        String driverName 			= (String) standing.get("driverName");
        int standingPoints 		= (Integer) standing.get("points");
        int standingWin 			= (Integer) standing.get("wins");
        int standingPodiums 		= (Integer) standing.get("podiums");

    	// A missing helmet key yields null here, and that null is what HelmetRenderer receives.
    	String helmet				= (String) standing.get("helmet");
    	// Draws the driver's helmet into the image view
    	HelmetRenderer.render(standingHelmetIV, helmet);

        standingPositionTV.setText(Integer.toString(standingPosition));
        // Example: "Rossi" shows "ROS" and "Li" shows "LI"; both paths uppercase.
        if(driverName.length() > 3) {
        	standingNameTV.setText(driverName.toUpperCase().substring(0, 3));
        } else {
        	standingNameTV.setText(driverName.toUpperCase());
        }
        standingTeamTV.setText(teamName.toUpperCase());
        standingPointsTV.setText(Integer.toString(standingPoints));

        // A positive win count shows the number with the cup icon on the right at its intrinsic
        // size. Zero or less shows empty text and removes any icon.
        if (standingWin > 0) {
        	winTV.setText(Integer.toString(standingWin));
        	winTV.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ico_cup), null);
        } else {
        	winTV.setText("");
        	winTV.setCompoundDrawables(null, null, null, null);
        }
        // Podiums follow the same rule with the podium icon: shown only when the count is above
        // zero.
        if (standingPodiums > 0) {
        	podiumsTV.setText(Integer.toString(standingPodiums));
        	podiumsTV.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ico_podium), null);
        } else {
        	podiumsTV.setText("");
        	podiumsTV.setCompoundDrawables(null, null, null, null);
        }
        return rowView;
    }
}
