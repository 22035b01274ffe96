/*
 * Builds a two-column starting grid where each list row shows up to two entries, each with
 * position, driver, team, formatted qualifying time and a thumbnail named from the team's two
 * colors. Every call inflates a new row view, ignoring convertView, and picks one of three layouts
 * by whether the user's saved team name matches the left entry, then the right, ignoring case.
 * Tapping a column opens Stable when that entry's team id equals the user's, otherwise
 * ViewOtherTeam with the entry's teamId. The user's id is read from preferences at click time, not
 * at bind time.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.Stable;
import com.selvinex.ViewOtherTeam;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each item is one grid row holding two entries: index 0 fills the left column and index 1 the
 * right. The last row of an odd grid holds one entry: its right column stays empty.
 */
public class WaitRaceGridAdapter extends ArrayAdapter<ArrayList<HashMap<String, Object>>>{
    private Activity activity;
    private ArrayList<ArrayList<HashMap<String, Object>>> items;

    /**
     * The caller must already have grouped entries into inner lists of one or two.
     */
    public WaitRaceGridAdapter(Activity activity, ArrayList<ArrayList<HashMap<String, Object>>> items){
        super(activity, R.layout.waitrace_race_grid_row, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get(0) requires each inner list to be non-empty; an empty one throws
        // IndexOutOfBoundsException.
        HashMap<String, Object> leftData = items.get(position).get(0);
        // a lone entry also fills the right column's fields, which is then hidden
        HashMap<String, Object> rightData = items.get(position).get(items.get(position).size() - 1);

        // Example: colorPrimary "red" and colorSecondary "blue" give "red_blue", later looked up
        // as a drawable name.
        String leftThumbName = (String)leftData.get("colorPrimary") + "_" + leftData.get("colorSecondary");
        final int leftTeamId = (Integer)leftData.get("teamId");

        String rightThumbName = (String)rightData.get("colorPrimary") + "_" + rightData.get("colorSecondary");
        final int rightTeamId = (Integer)rightData.get("teamId");

        // With no saved name the default "dummy" is compared, so only a team of that name would
        // match.
        String userTeamName = AppHelper.getPreferences(activity).getString("teamName", "dummy");

        // Declared fresh per call; the layout depends on which column holds the user's team, so a
        // recycled view of another variant can't be reused.
        View rowView;

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String leftTeamName = (String)leftData.get("teamName");
        String rightTeamName = (String)rightData.get("teamName");

        // Left is tested first, so if both names matched the left layout wins. For a lone entry
        // rightData is leftData, so the right branch is never reached.
        if (leftTeamName.toUpperCase().equals(userTeamName.toUpperCase())) {
            rowView = inflater.inflate(R.layout.waitrace_race_grid_row_left, null);
        } else if (rightTeamName.toUpperCase().equals(userTeamName.toUpperCase())) {
            rowView = inflater.inflate(R.layout.waitrace_race_grid_row_right, null);
        } else {
            rowView = inflater.inflate(R.layout.waitrace_race_grid_row, null);
        }

        // Every one of the three layouts must contain all these ids; a missing one gives null and
        // the calls below throw.
        RelativeLayout leftContainer = (RelativeLayout)rowView.findViewById(R.id.gridListLeftColumn);
        TextView leftPosition = (TextView)rowView.findViewById(R.id.leftColumnPosition);
        TextView leftDriverName = (TextView)rowView.findViewById(R.id.leftDriverName);
        TextView leftTeamNameTextView = (TextView)rowView.findViewById(R.id.leftTeamName);
        TextView leftTimeView = (TextView)rowView.findViewById(R.id.leftTime);
        ImageView leftThumbImage = (ImageView)rowView.findViewById(R.id.leftThumb);

        RelativeLayout rightContainer = (RelativeLayout)rowView.findViewById(R.id.gridListRightColumn);
        TextView rightPosition = (TextView)rowView.findViewById(R.id.rightColumnPosition);
        TextView rightDriverName = (TextView)rowView.findViewById(R.id.rightDriverName);
        TextView rightTeamNameTextView = (TextView)rowView.findViewById(R.id.rightTeamName);
        TextView rightTimeView = (TextView)rowView.findViewById(R.id.rightTime);
        ImageView rightThumbImage = (ImageView)rowView.findViewById(R.id.rightThumb);

        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when tapped, so a team saved after binding is honoured; the default is 0.
                int userTeamId = AppHelper.getPreferences(activity).getInt("teamId", 0);
                Intent intent = null;
                // leftTeamId is final so the anonymous listener can capture it.
                if (leftTeamId != userTeamId) {
                    intent = new Intent(activity, ViewOtherTeam.class);
                    intent.putExtra("teamId", leftTeamId);
                } else {
                    intent = new Intent(activity, Stable.class);
                }
                activity.startActivity(intent);
            }
        });

        leftPosition.setText(Integer.toString((Integer)leftData.get("position")));
        leftDriverName.setText(((String)leftData.get("driverName")).toUpperCase());
        leftTeamNameTextView.setText(leftTeamName.toUpperCase());
        leftTimeView.setText(AppHelper.formatRaceTime((String)leftData.get("qualifyTime")));
        // The drawable is resolved by name in package com.selvinex at bind time.
        leftThumbImage.setImageResource(activity.getResources().getIdentifier(leftThumbName, "drawable", "com.selvinex"));

        // Mirrors the left listener, using rightTeamId.
        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userTeamId = AppHelper.getPreferences(activity).getInt("teamId", 0);
                Intent intent = null;
                if (rightTeamId != userTeamId) {
                    intent = new Intent(activity, ViewOtherTeam.class);
                    intent.putExtra("teamId", rightTeamId);
                } else {
                    intent = new Intent(activity, Stable.class);
                }
                activity.startActivity(intent);
            }
        });

        rightPosition.setText(Integer.toString((Integer)rightData.get("position")));
        rightDriverName.setText(((String)rightData.get("driverName")).toUpperCase());
        rightTeamNameTextView.setText(rightTeamName.toUpperCase());
        rightTimeView.setText(AppHelper.formatRaceTime((String)rightData.get("qualifyTime")));
        rightThumbImage.setImageResource(activity.getResources().getIdentifier(rightThumbName, "drawable", "com.selvinex"));
        // INVISIBLE keeps the right column's space, so a lone entry's left column sits where it
        // does in full rows.
        rightContainer.setVisibility(items.get(position).size() > 1 ? View.VISIBLE : View.INVISIBLE);

        return rowView;
	}
	
}
