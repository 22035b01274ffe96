/*
 * Lists building upgrade levels from item maps, with only the first row shown as buyable; later
 * rows are dimmed, given gray text and lose their purchase button. Pressing the button opens a
 * confirmation dialog. Confirming starts BuyHqUpgradeTask for selectedId at that row's level,
 * using the auth token read at that moment, and records an analytics event.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.selvinex.R;
import com.selvinex.api2.BuyHqUpgradeTask;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class UpgradeBuildingAdapter extends ArrayAdapter<HashMap<String, Object>> {

	Activity activity;
	ArrayList<HashMap<String, Object>> upgrades;
	String selectedId;
	
	/**
	 * selectedId is shared by all rows and names the target of every upgrade request.
	 */
	public UpgradeBuildingAdapter(Activity activity, ArrayList<HashMap<String, Object>> upgrades, String selectedId) {
		super(activity, R.layout.upgrade_building_row, upgrades);
		this.activity = activity;
		this.upgrades = upgrades;
		this.selectedId = selectedId;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.upgrade_building_row, null);
			UpgradeRowHolder holder = new UpgradeRowHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.itemupgradePurchaseName);
			holder.levelView = (TextView)convertView.findViewById(R.id.itemupgradePurchaseLevel);
			holder.priceMoneyView = (TextView)convertView.findViewById(R.id.itemupgradePriceMoney);
			holder.priceTicketsView = (TextView)convertView.findViewById(R.id.itemupgradePriceTickets);
			holder.purchaseButton = (Button)convertView.findViewById(R.id.itemupgradePurchase);

			convertView.setTag(holder);
		}
		
		UpgradeRowHolder holder = (UpgradeRowHolder)convertView.getTag();
		final HashMap<String, Object> upgrade = upgrades.get(position);

		final String upgradeName    = (String) upgrade.get("upgradeName");
		// Each map needs non-null Integer values under "upgradeLevel", "upgradeAmount" and
		// "upgradeTickets", since unboxing null throws NullPointerException; upgradeName must also
		// be non-null for toUpperCase.
		final int    upgradeLevel   = (Integer) upgrade.get("upgradeLevel");
		final int    upgradeAmount  = (Integer) upgrade.get("upgradeAmount");
		final int    upgradeTickets = (Integer) upgrade.get("upgradeTickets");
		
		//
		// se non e' il primo elemento 
		// allora rendi la riga semi-trasparente
		// e nascondi il bottone di compra
		//
		if (position > 0) {
			// Dimmed rows change only alpha, text colour and the button; the name keeps the line
			// settings from the layout.
			ViewHelper.setAlpha(convertView, 0.7f);
			holder.nameView.setTextColor(activity.getResources().getColor(R.color.gray_20));
			holder.levelView.setTextColor(activity.getResources().getColor(R.color.gray_20));
			holder.priceMoneyView.setTextColor(activity.getResources().getColor(R.color.gray_20));
			holder.priceTicketsView.setTextColor(activity.getResources().getColor(R.color.gray_20));
			holder.purchaseButton.setVisibility(View.GONE);
		}
		else {
			// A recycled row from a later level is made buyable again, as the layout draws it.
			ViewHelper.setAlpha(convertView, 1f);
			holder.nameView.setTextColor(activity.getResources().getColor(R.color.white));
			holder.levelView.setTextColor(activity.getResources().getColor(R.color.white));
			holder.priceMoneyView.setTextColor(activity.getResources().getColor(R.color.white));
			holder.priceTicketsView.setTextColor(activity.getResources().getColor(R.color.white));
			holder.purchaseButton.setVisibility(View.VISIBLE);
		}
		
		//
		// riempi la riga con i valori
		//
		holder.nameView.setText(upgradeName.toUpperCase());
		holder.levelView.setText(Integer.toString(upgradeLevel));
		// The money amount goes through AppHelper.formatMillions as a string; the ticket price is
		// shown as the plain integer.
		holder.priceMoneyView.setText(AppHelper.formatMillions(Integer.toString(upgradeAmount)));
		holder.priceTicketsView.setText(Integer.toString(upgradeTickets));
		
		
		//
		// al click sul bottone di compra, lancia BuyHqUpgradeTask
		//
		holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set on every bind, so a recycled button confirms and buys the
				// upgradeLevel of the row it now shows.
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			    dialog.setMessage(activity.getString(R.string.itemupgrade_alert_message));
			    dialog.setPositiveButton(activity.getResources().getString(R.string.yup), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	final SharedPreferences prefs = AppHelper.getPreferences(activity);
			        	// Nothing is sent until the positive button is pressed; the token is
			        	// fetched at that point and defaults to "dummy" when absent.
			        	new BuyHqUpgradeTask(activity, prefs.getString("authToken", "dummy"), selectedId, upgradeLevel).execute();
			        	
			        	// track event
			        	AppHelper.trackEvent("Potenziamento Struttura", "User Input", "click", "Compra " + selectedId);
			        }
			    });
			    dialog.setNegativeButton(activity.getResources().getString(R.string.nope), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        }
			    });
			    dialog.create().show();
			}
		});
		
		
		
		return convertView;
	}

	
	
	
	//
	// row holder
	//
	private static class UpgradeRowHolder {
		/**
		 * One row's child views, kept in its tag for reuse.
		 */
		TextView nameView;
		TextView levelView;
		TextView priceMoneyView;
		TextView priceTicketsView;
		Button purchaseButton;
	}

	
	
	
}
