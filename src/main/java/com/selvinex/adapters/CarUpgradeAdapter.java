/*
 * Lists car upgrade levels with only the first entry shown as buyable; later rows are drawn at 70%
 * alpha with gray text and no purchase button. Pressing the button opens a confirmation dialog.
 * Confirming starts BuyCarUpgradeTask for selectedId at that row's level, using the auth token
 * read from preferences at that moment, and then records an analytics event.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.selvinex.R;
import com.selvinex.api2.BuyCarUpgradeTask;
import com.selvinex.data.CarUpgrade;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;

public class CarUpgradeAdapter extends ArrayAdapter<CarUpgrade> {

	/**
	 * selectedId names the target of every upgrade request from this adapter; each row contributes
	 * only its level.
	 */
	public CarUpgradeAdapter(Activity activity, ArrayList<CarUpgrade> upgrades, String selectedId) {
		super(activity, R.layout.upgrade_car_item_row, upgrades);
		this.activity = activity;
		this.upgrades = upgrades;
		this.selectedId = selectedId;
	}


	Activity activity;
	ArrayList<CarUpgrade> upgrades;
	String selectedId;

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.upgrade_car_item_row, null);
			CarUpgradeRowHolder holder = new CarUpgradeRowHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.itemupgradePurchaseName);
			holder.levelView = (TextView)convertView.findViewById(R.id.itemupgradePurchaseLevel);
			holder.priceMoneyView = (TextView)convertView.findViewById(R.id.itemupgradePriceMoney);
			holder.priceTicketsView = (TextView)convertView.findViewById(R.id.itemupgradePriceTickets);
			holder.purchaseButton = (Button)convertView.findViewById(R.id.itemupgradePurchase);
			convertView.setTag(holder);
		}
		
		CarUpgradeRowHolder holder = (CarUpgradeRowHolder)convertView.getTag();
		final CarUpgrade upgrade = upgrades.get(position);
		
		String upgradeName = upgrade.getName();
		// Final because the click listener captures it; the listener is replaced on every bind, so
		// a recycled button buys the level of the row it now shows.
		final int level = upgrade.getLevel();
		int priceAmount = upgrade.getPriceAmount();
		int priceTickets = upgrade.getPriceTickets();
		
		
		//
		// se non e' il primo elemento 
		// allora rendi la riga semi-trasparente
		// e nascondi il bottone di compra
		//
		if (position > 0) {
			// Besides being dimmed, later rows force the name onto one line and cut it with an end
			// ellipsis, while the first row's name may wrap.
			ViewHelper.setAlpha(convertView, 0.7f);
			holder.nameView.setTextColor(activity.getResources().getColor(R.color.gray_20));
			holder.levelView.setTextColor(activity.getResources().getColor(R.color.gray_20));
			holder.priceMoneyView.setTextColor(activity.getResources().getColor(R.color.gray_20));
			holder.priceTicketsView.setTextColor(activity.getResources().getColor(R.color.gray_20));
			holder.purchaseButton.setVisibility(View.GONE);
			holder.nameView.setSingleLine();
			holder.nameView.setEllipsize(TruncateAt.END);
		}
		else {
			// Both branches set alpha, colours, the button, line mode and ellipsize, so a recycled
			// row does not keep the other row's state.
			ViewHelper.setAlpha(convertView, 1f);
			holder.nameView.setTextColor(activity.getResources().getColor(R.color.white));
			holder.levelView.setTextColor(activity.getResources().getColor(R.color.white));
			holder.priceMoneyView.setTextColor(activity.getResources().getColor(R.color.white));
			holder.priceTicketsView.setTextColor(activity.getResources().getColor(R.color.white));
			holder.purchaseButton.setVisibility(View.VISIBLE);
			// setSingleLine(false) reverses the single-line mode that a recycled dimmed row may
			// carry, so the first row's name can wrap again.
			holder.nameView.setSingleLine(false);
			holder.nameView.setEllipsize(TruncateAt.END);
		}
		
		holder.nameView.setText(upgradeName.toUpperCase());
		holder.levelView.setText(Integer.toString(level));
		// The money price is passed to AppHelper.formatMillions as a string; the ticket price is
		// shown as the plain integer.
		holder.priceMoneyView.setText(AppHelper.formatMillions(Integer.toString(priceAmount)));
		holder.priceTicketsView.setText(Integer.toString(priceTickets));
		
		
		
		//
		// al click sul bottone di compra, lancia BuyCarUpgradeTask
		//
		holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is bought on the first tap; the purchase runs only from the dialog's
				// positive button.
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			    dialog.setMessage(activity.getString(R.string.itemupgrade_alert_message));
			    dialog.setPositiveButton(activity.getResources().getString(R.string.yup), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	final SharedPreferences prefs = AppHelper.getPreferences(activity);
			        	// The token is read when the user confirms, so the latest stored token is
			        	// sent, or "dummy" if none is stored.
			        	new BuyCarUpgradeTask(activity, prefs.getString("authToken", "dummy"), selectedId, level).execute();
			        	
			        	// track event
			        	AppHelper.trackEvent("Potenziamento Vettura", "User Input", "click", "Compra " + selectedId);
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
	private static class CarUpgradeRowHolder {
		/**
		 * One row's child views, kept in the row tag for reuse.
		 */
		TextView nameView;
		TextView levelView;
		TextView priceMoneyView;
		TextView priceTicketsView;
		Button purchaseButton;
	}
	
}
