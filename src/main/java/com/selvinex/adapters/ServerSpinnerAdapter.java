/*
 * Feeds a server-picker spinner from the list of names passed in. The list is held by reference,
 * so getView and getDropDownView read its current contents. The closed spinner uses
 * server_spinner_row_outer and the open list uses server_spinner_row. Each finds a serverName text
 * view and shows serverNames.get(position), with recycled rows reusing the holder from their tag.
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

import java.util.ArrayList;

public class ServerSpinnerAdapter extends ArrayAdapter<String> {
	private Activity activity;
	private ArrayList<String> serverNames;
	
	public ServerSpinnerAdapter(Activity activity, ArrayList<String> serverNames) {
		super(activity, R.layout.launch_qualify_setup_spinner_row, serverNames);
		this.activity = activity;
		this.serverNames = serverNames;
	}

	/**
	 * Each holder gets only the field its method fills: name from getView, dropDownName from
	 * getDropDownView.
	 */
	static private class ServerRowHolder {
        public TextView name;
        public TextView dropDownName;
    }
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ServerRowHolder holder = null;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.server_spinner_row_outer, null);
            holder = new ServerRowHolder();
            holder.name = (TextView) row.findViewById(R.id.serverName);
            row.setTag(holder);
        }else{
            holder = (ServerRowHolder) row.getTag();
        }
        
        // A position outside the list throws IndexOutOfBoundsException.
        String serverName = serverNames.get(position);
        holder.name.setText(serverName);
        return row;
	}
	
	@Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ServerRowHolder holder = null;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The open list uses its own row layout, so its look can differ from the closed
            // spinner's outer row.
            row = inflater.inflate(R.layout.server_spinner_row, null);
            holder = new ServerRowHolder();
            holder.dropDownName = (TextView) row.findViewById(R.id.serverName);
            row.setTag(holder);
        }else{
            holder = (ServerRowHolder) row.getTag();
        }
        
        String serverName = serverNames.get(position);
        holder.dropDownName.setText(serverName);
        return row;
	}
}
