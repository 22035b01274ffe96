/*
 * Lists investments, each with a ticket count, a formatted amount and a convert button. The button
 * asks for confirmation before starting a conversion. getView fills each row from its item map and
 * binds a fresh click listener that captures that row's tickets, amount and id. Confirming reads
 * the stored auth token, starts InvestmentTask with the investment id and records a tracking event
 * through AppHelper. Declining only dismisses the dialog.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.api2.InvestmentTask;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class InvestmentsAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Activity context;
	private ArrayList<HashMap<String, Object>> items;

	public InvestmentsAdapter(Activity context, ArrayList<HashMap<String, Object>> items) {
		super(context, R.layout.investments_list_row, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.investments_list_row, null);
			
			// configure view holder
			InvestmentsViewHolder viewHolder = new InvestmentsViewHolder();
			viewHolder.tickets = (TextView) rowView.findViewById(R.id.investmentsrowTickets);
			viewHolder.amount = (TextView) rowView.findViewById(R.id.investmentsrowAmount);
			viewHolder.convertButton = (Button) rowView.findViewById(R.id.investmentsrowConvert);
			
			rowView.setTag(viewHolder);
		}

		// fill data
		InvestmentsViewHolder holder = (InvestmentsViewHolder) rowView.getTag();
		HashMap<String, Object> item = this.items.get(position);
		// These are copied to final locals so the anonymous listeners below can capture them. The
		// map must hold Integer values under all three keys, or unboxing throws.
		final int tickets = (Integer)item.get("tickets");
		final int amount = (Integer)item.get("amount");
		final int investmentId = (Integer)item.get("investmentId");
		
		holder.tickets.setText(Integer.toString(tickets));
		holder.amount.setText(AppHelper.formatMillionsValue(amount));
		// The listener is replaced on every bind. Without that, a recycled row's button would keep
		// acting on the item it showed before.
		holder.convertButton.setOnClickListener(new View.OnClickListener() {
			// handle clicks
			@Override
			public void onClick(View v) {					
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// The format string receives the ticket count as an int and the amount as
				// AppHelper's formatted text, in that order.
				builder.setMessage(String.format(context.getString(R.string.investments_are_you_sure), tickets, AppHelper.formatMillionsValue(amount)));

	   			builder.setNegativeButton(context.getString(R.string.nope),
	   					new DialogInterface.OnClickListener() {
           				public void onClick(DialogInterface dialog, int which) {
           					dialog.dismiss();
           				}
           			});

           			builder.setPositiveButton(context.getString(R.string.yup),
           					new DialogInterface.OnClickListener() {
           				public void onClick(DialogInterface dialog, int which) {
           					// If no token has been stored, the task receives the literal default
           					// "dummy".
           					String authToken = AppHelper.getPreferences(context).getString("authToken", "dummy");
           					// The task starts before the event is tracked, and neither happens
           					// unless the positive button is pressed.
           					new InvestmentTask(context, authToken, investmentId).execute();
           					AppHelper.trackEvent("Investimenti", "User Input", "click", String.format("Converti %s tickets in %s", Integer.toString(tickets), AppHelper.formatMillionsValue(amount)));
           				}
           			});
           			
           			AlertDialog dialog = builder.create();
           			dialog.show();
			}
		});

		return rowView;
	}

	private static class InvestmentsViewHolder {
		TextView tickets;
		TextView amount;
		Button convertButton;
	}
}
