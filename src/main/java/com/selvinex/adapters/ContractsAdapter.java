/*
 * Lists the available contracts, each with an icon, a name, a description and a sign button. The
 * icon is looked up by name from the contract code. The button starts SignContractTask for
 * selectedId and that row's contract id, with no confirmation step.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.api2.SignContractTask;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ContractsAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private Activity activity;
	private ArrayList<HashMap<String, Object>> items;
	private String selectedId;
	
	public ContractsAdapter(Activity activity, ArrayList<HashMap<String, Object>> items, String selectedId) {
		super(activity, R.layout.contracts_list_row, items);
		this.activity = activity;
		this.items = items;
		this.selectedId = selectedId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.contracts_list_row, null);
			ContractRowHolder holder = new ContractRowHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.contractlistName);
			holder.descriptionView = (TextView)convertView.findViewById(R.id.contractlistDescription);
			holder.signButton = (Button)convertView.findViewById(R.id.contractlistSign);
			holder.codeImageView = (ImageView)convertView.findViewById(R.id.contractlistCode);
			convertView.setTag(holder);
		}
		
		ContractRowHolder holder = (ContractRowHolder)convertView.getTag();
		HashMap<String, Object> contract = items.get(position);
		
		String name        = (String)  contract.get("name");
		String description = (String)  contract.get("description");
		// Must be a non-null Integer, because unboxing null throws NullPointerException; it is
		// final so the click listener can capture it.
		final int contractId = (Integer) contract.get("contractId");
		String contractCode= (String)  contract.get("contractCode");
		
		// The drawable is found by the lower-cased code, so a code "ABC" needs a drawable named
		// abc; getIdentifier returns 0 when no such drawable exists.
		holder.codeImageView.setImageResource(activity.getResources().getIdentifier(contractCode.toLowerCase(), "drawable", "com.selvinex"));
		holder.nameView.setText(name.toUpperCase());
		holder.descriptionView.setText(description.toUpperCase());
		// Replaced on every bind, so a recycled button signs the contract of the row it now shows.
		holder.signButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final SharedPreferences prefs = AppHelper.getPreferences(activity);
				// The auth token is read at click time, so a token stored after the adapter was
				// built is used; "dummy" is sent when none is stored.
				new SignContractTask(activity, prefs.getString("authToken", "dummy"), selectedId, contractId).execute();
			}
		});
		
		return convertView;
	}

	
	
	private static class ContractRowHolder {
		TextView nameView;
		TextView descriptionView;
		Button signButton;
		ImageView codeImageView;
	}
	
}
