/*
 * Shows the transfer market screen: a list of auctions narrowed by price, role, skill, subrole,
 * favorite and sort settings, plus the team's money and ticket counts. Filter settings come from
 * shared preferences in onCreate, or from the EditFilters result. They are turned into the
 * priceMin to subroleIds fields and passed to an AuctionsTask. Its result reaches auctionsReceiver
 * as a broadcast, which fills the list from the shared Core.values map and dismisses the progress
 * dialog. Returning from AuctionDetails reloads basic data and auctions, and basicDataReceiver
 * shows important news taken from the basic data. Both receivers are registered in onResume and
 * unregistered in onPause.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.MarketAdapter;
import com.selvinex.api2.AuctionsTask;
import com.selvinex.api2.BasicDataTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Market extends Activity {
	
	/**
	 * Last basic data delivered to basicDataReceiver, as deserialized from the broadcast extra.
	 */
	private HashMap<String, Object> basicData;
	/**
	 * Kept so the anonymous listeners and receivers can pass the activity where a Context or
	 * Activity is needed.
	 */
	private Activity activity = this;

	/**
	 * Read from shared preferences in onCreate and passed to every AuctionsTask and BasicDataTask
	 * built in this class.
	 */
	private String authToken;
	
	private TopActionbar topBar;
	private TextView financesAmount;
	private TextView financesTickets;
	private Button editFiltersButton;
	private ListView auctionsList;
	private ImageView favoriteIcon;
	private TextView filtersText;
	private ProgressDialog loadingDialog;
	
	/**
	 * Set from the ordering index: 0 gives price, 1 stats and 2 bidEnd; any other index leaves the
	 * previous value, which is null before the first assignment.
	 */
	private String sortKey;
	/**
	 * Comma-separated indices of the selected subroles, such as 0,2, or empty when none is
	 * selected.
	 */
	private String subroleIds;

	/**
	 * Registered for GET_DATA in onCreate and for GET_AUCTIONS in each onResume;
	 * unregisterReceiver in onPause removes the receiver with all its filters, so after the first
	 * pause only GET_AUCTIONS reaches it.
	 */
	private BroadcastReceiver auctionsReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			AppHelper.logWarning("onReceive");

			// The callback's onSuccess fills the whole screen, while onError only closes the
			// progress dialog.
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {
					// These values are read from the static Core.values map, not from the intent;
					// the casts need financeAmount and financeTickets to be present Integers and
					// auctions a list of maps.
					int amount = (Integer) Core.values.get("financeAmount");
					int tickets = (Integer) Core.values.get("financeTickets");
					final ArrayList<HashMap<String, Object>> auctions = (ArrayList<HashMap<String, Object>>) Core.values.get("auctions");
					
					// Cleared once read, so a later result cannot find entries left over from this
					// one.
					Core.values.clear();
					
					AppHelper.logWarning("elements: " + auctions.size());

					financesAmount.setText(AppHelper.formatMillionsValue(amount));
					financesTickets.setText(Integer.toString(tickets));
					
					// The filter button gets its listener only here, so it does nothing until the
					// first successful result; request code 3 routes the EditFilters answer to the
					// filter branch of onActivityResult.
					editFiltersButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent editIntent = new Intent(activity, com.selvinex.EditFilters.class);
							startActivityForResult(editIntent, 3);
						}
					});
					
					// Each result installs a new adapter; the click listener below reads rows from
					// the same auctions list captured by the closure.
					auctionsList.setAdapter(new MarketAdapter(activity, auctions));
					auctionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
							HashMap<String, Object> element = auctions.get(index);
							
							// staffId must be an Integer and bidEnd a String in the element map;
							// both are forwarded as extras.
							int staffId = (Integer) element.get("staffId");
							String expiration = (String) element.get("bidEnd");
							
							Intent auctionDetails = new Intent(activity, com.selvinex.AuctionDetails.class);
							auctionDetails.putExtra("staffId", staffId);
							auctionDetails.putExtra("expiration", expiration);
							// Request code 4 makes onActivityResult reload basic data and auctions
							// when the details screen returns RESULT_OK.
							startActivityForResult(auctionDetails, 4);
						}
						
					});
					
					loadingDialog.dismiss();
				}
				
				@Override
				public void onError(Context context, int code, AlertDialog.Builder alertDialog) {
					// Only the dialog is closed; the list, finance texts and listeners from any
					// earlier result stay as they were.
					loadingDialog.dismiss();
				}
			});
		}
	};
	/**
	 * Filter state sent with every AuctionsTask; 0 in a price, skill or role field means that
	 * filter is off, as the index-0 branches below set it.
	 */
	private boolean favorited = false;
	private int roleId = 0;
	private int priceMin = 0;
	private int priceMax = 0;
	private int skillMin = 0;
	private int skillMax = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_market);
		Core.getTracker();
		// Non-cancelable progress dialog, dismissed by auctionsReceiver and shown again by the
		// favorite toggle before its reload.
		loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		loadingDialog.setCancelable(false);
		
		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
		
		topBar = (TopActionbar) findViewById(R.id.market_topBar);

		// top bar views are addressed by numeric id
		topBar.setViewVisibility(7, View.VISIBLE);
		topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topBar.setViewVisibility(4, View.GONE);

		topBar.setViewVisibility(5, View.VISIBLE);
		topBar.setViewText(5, getString(R.string.market_transfers_text));

		topBar.setViewVisibility(8, View.VISIBLE);
		topBar.setViewVisibility(3, View.VISIBLE);
		topBar.setViewText(3, getString(R.string.market_title));
		
		topBar.setTopInfoOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_market));
				AppHelper.trackEvent("Mercato", "User Input", "click", "Tutorial");
			}
		});
		financesAmount = (TextView) findViewById(R.id.market_finances_amount);
		financesTickets = (TextView) findViewById(R.id.market_finances_tickets);
		
		// One listener shared by both finance views, so tapping either the amount or the tickets
		// opens Finances.
		View.OnClickListener financeClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent finances = new Intent(activity, com.selvinex.Finances.class);
				startActivity(finances);
			}
		};
		
		financesAmount.setOnClickListener(financeClick);
		financesTickets.setOnClickListener(financeClick);
		
		editFiltersButton = (Button) findViewById(R.id.market_edit_filters);
		filtersText = (TextView) findViewById(R.id.market_enabled_filters);
		
		favoriteIcon = (ImageView) findViewById(R.id.market_favorite);
		// Each tap flips favorited, swaps the icon and reloads auctions with the other filters
		// unchanged.
		favoriteIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				favorited = !favorited;
				
				if (favorited){
					favoriteIcon.setImageResource(R.drawable.ico_favorite);
				} else {
					favoriteIcon.setImageResource(R.drawable.ico_favorite_gray);					
				}
				loadingDialog.show();
				new AuctionsTask(activity, authToken, favorited, roleId, priceMin, priceMax, skillMin, skillMax, sortKey, subroleIds).execute();
			}
		});
		
		auctionsList = (ListView) findViewById(R.id.market_auctions_list);
		
		IntentFilter auctionIntentFilter = new IntentFilter("com.selvinex.GET_DATA");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app reach it; older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(auctionsReceiver, auctionIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(auctionsReceiver, auctionIntentFilter);
		}
		
		// Missing keys default to 0 or false, which means no filter and sorting by price.
		int orderingIndex = AppHelper.getPreferences(activity).getInt("selectedOrdering", 0);
		int roleIndex = AppHelper.getPreferences(activity).getInt("filterRole", 0);
		int priceIndex = AppHelper.getPreferences(activity).getInt("filterPrice", 0);
		int skillIndex = AppHelper.getPreferences(activity).getInt("filterSkill", 0);
		boolean subrole0 = AppHelper.getPreferences(activity).getBoolean("filterSubrole0", false);
		boolean subrole1 = AppHelper.getPreferences(activity).getBoolean("filterSubrole1", false);
		boolean subrole2 = AppHelper.getPreferences(activity).getBoolean("filterSubrole2", false);
		
		// Built as ,a,b and then stripped of its first comma: with subrole1 and subrole2 set, ,1,2
		// becomes 1,2; with none set it stays empty.
		subroleIds = "";
		
		if (subrole0){
			subroleIds = ",0";
		}
		if (subrole1){
			subroleIds += ",1";
		}
		if (subrole2){
			subroleIds += ",2";
		}
		
		if (subrole0 || subrole1 || subrole2){
			subroleIds = subroleIds.replaceFirst(",", "");
		}
		
		// The price entry is split at its first hyphen: the text before it becomes the minimum and
		// the text after it the maximum, each converted by AppHelper.parseMillions. This branch
		// also resets filtersText, so the role and skill labels below are appended after it.
		if (priceIndex != 0){
			String priceFilters = getResources().getStringArray(R.array.editfilters_spinner_price)[priceIndex];
			String priceMinText = priceFilters.substring(0, priceFilters.indexOf("-"));
			String priceMaxText = priceFilters.substring(priceFilters.indexOf("-")+1);
			priceMin = AppHelper.parseMillions(priceMinText);
			priceMax = AppHelper.parseMillions(priceMaxText);
			filtersText.setText(getString(R.string.price) + ": " + priceMin +"-" + priceMax);
		} else {
			priceMin = 0;
			priceMax = 0;
			filtersText.setText("");
		}
		
		// The role index is sent unchanged; index 0 means no role filter and adds no label.
		roleId = roleIndex;
		
		if (roleId != 0){
			// A comma and space are added only when text is already present, so the label never
			// starts with a separator.
			if (!filtersText.getText().toString().equals("")){
				filtersText.setText(filtersText.getText().toString() + ", " + getResources().getStringArray(R.array.editfilters_spinner_role)[roleId]);
			} else {
				filtersText.setText(getResources().getStringArray(R.array.editfilters_spinner_role)[roleId]);
			}
		}
		
		if (skillIndex != 0){
			String skillFilters = getResources().getStringArray(R.array.editfilters_spinner_skill)[skillIndex];
			// The skill entry is read by position: one character for the minimum and everything
			// from the third character on for the maximum, so an entry such as 6-8 gives 6 and 8.
			// Integer.parseInt throws if these parts are not digits.
			String skillMinText = skillFilters.substring(0, 1);
			String skillMaxText = skillFilters.substring(2);
			skillMin = Integer.parseInt(skillMinText);
			skillMax = Integer.parseInt(skillMaxText);
			
			if (!filtersText.getText().toString().equals("")){
				filtersText.setText(filtersText.getText().toString() + ", " + getString(R.string.average_short) + ": " + skillMin +"-" + skillMax);
			} else {
				filtersText.setText(getString(R.string.average_short) + ": " + skillMin +"-" + skillMax);
			}
		} else {
			skillMin = 0;
			skillMax = 0;
		}
		
		// No request is made in onCreate; onResume, which follows it, starts the first
		// AuctionsTask with these values.
		switch(orderingIndex){
		case 0:
			sortKey = "price";
			break;
		case 1:
			sortKey = "stats";
			break;
		case 2:
			sortKey = "bidEnd";
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports screen start to Google Analytics, paired with the stop report in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK answers are handled; a cancelled EditFilters or AuctionDetails screen
		// leaves the filters and the list as they are.
		if (resultCode == Activity.RESULT_OK){
			// Request 3 comes from EditFilters: the new indices arrive as intent extras instead of
			// preferences and are converted the same way as in onCreate.
			if (requestCode == 3){
				int orderingIndex = data.getIntExtra("ordering", 0);				
				int roleIndex = data.getIntExtra("role", 0);
				int priceIndex = data.getIntExtra("price", 0);
				int skillIndex = data.getIntExtra("skill", 0);
				boolean subrole0 = data.getBooleanExtra("subrole0", false);
				boolean subrole1 = data.getBooleanExtra("subrole1", false);
				boolean subrole2 = data.getBooleanExtra("subrole2", false);
				
				if (priceIndex != 0){
					String priceFilters = getResources().getStringArray(R.array.editfilters_spinner_price)[priceIndex];
					String priceMinText = priceFilters.substring(0, priceFilters.indexOf("-"));
					String priceMaxText = priceFilters.substring(priceFilters.indexOf("-")+1);
					priceMin = AppHelper.parseMillions(priceMinText);
					priceMax = AppHelper.parseMillions(priceMaxText);
					filtersText.setText(getString(R.string.price) + ": " + priceMin +"-" + priceMax);
				} else {
					priceMin = 0;
					priceMax = 0;
					filtersText.setText("");
				}
				
				roleId = roleIndex;
				
				if (roleId != 0){
					if (!filtersText.getText().toString().equals("")){
						filtersText.setText(filtersText.getText().toString() + ", " + getResources().getStringArray(R.array.editfilters_spinner_role)[roleId]);
					} else {
						filtersText.setText(getResources().getStringArray(R.array.editfilters_spinner_role)[roleId]);
					}
				}
				
				if (skillIndex != 0){
					String skillFilters = getResources().getStringArray(R.array.editfilters_spinner_skill)[skillIndex];
					String skillMinText = skillFilters.substring(0, 1);
					String skillMaxText = skillFilters.substring(2);
					skillMin = Integer.parseInt(skillMinText);
					skillMax = Integer.parseInt(skillMaxText);
					
					if (!filtersText.getText().toString().equals("")){
						filtersText.setText(filtersText.getText().toString() + ", " + getString(R.string.average_short) + ": " + skillMin +"-" + skillMax);
					} else {
						filtersText.setText(getString(R.string.average_short) + ": " + skillMin +"-" + skillMax);
					}
				} else {
					skillMin = 0;
					skillMax = 0;
				}
				
				switch(orderingIndex){
				case 0:
					sortKey = "price";
					break;
				case 1:
					sortKey = "stats";
					break;
				case 2:
					sortKey = "bidEnd";
					break;
				}
				
				subroleIds = "";
				
				if (subrole0){
					subroleIds = ",0";
				}
				if (subrole1){
					subroleIds += ",1";
				}
				if (subrole2){
					subroleIds += ",2";
				}
				
				if (subrole0 || subrole1 || subrole2){
					subroleIds = subroleIds.replaceFirst(",", "");
				}
				
				// favorited keeps its value from the toggle; all other filters are the ones just
				// parsed.
				new AuctionsTask(activity, authToken, favorited, roleId, priceMin, priceMax, skillMin, skillMax, sortKey, subroleIds).execute();
			} else if (requestCode == 4){			
				new BasicDataTask(activity, authToken).execute();
				
				int orderingIndex = AppHelper.getPreferences(activity).getInt("selectedOrdering", 0);
				int roleIndex = AppHelper.getPreferences(activity).getInt("filterRole", 0);
				int priceIndex = AppHelper.getPreferences(activity).getInt("filterPrice", 0);
				int skillIndex = AppHelper.getPreferences(activity).getInt("filterSkill", 0);
				boolean subrole0 = AppHelper.getPreferences(activity).getBoolean("filterSubrole0", false);
				boolean subrole1 = AppHelper.getPreferences(activity).getBoolean("filterSubrole1", false);
				boolean subrole2 = AppHelper.getPreferences(activity).getBoolean("filterSubrole2", false);
				
				if (priceIndex != 0){
					String priceFilters = getResources().getStringArray(R.array.editfilters_spinner_price)[priceIndex];
					String priceMinText = priceFilters.substring(0, priceFilters.indexOf("-"));
					String priceMaxText = priceFilters.substring(priceFilters.indexOf("-")+1);
					priceMin = AppHelper.parseMillions(priceMinText);
					priceMax = AppHelper.parseMillions(priceMaxText);
					filtersText.setText(getString(R.string.price) + ": " + priceMin +"-" + priceMax);
				} else {
					priceMin = 0;
					priceMax = 0;
					filtersText.setText("");
				}
				
				roleId = roleIndex;
				
				if (roleId != 0){
					if (!filtersText.getText().toString().equals("")){
						filtersText.setText(filtersText.getText().toString() + ", " + getResources().getStringArray(R.array.editfilters_spinner_role)[roleId]);
					} else {
						filtersText.setText(getResources().getStringArray(R.array.editfilters_spinner_role)[roleId]);
					}
				}
				
				if (skillIndex != 0){
					String skillFilters = getResources().getStringArray(R.array.editfilters_spinner_skill)[skillIndex];
					String skillMinText = skillFilters.substring(0, 1);
					String skillMaxText = skillFilters.substring(2);
					skillMin = Integer.parseInt(skillMinText);
					skillMax = Integer.parseInt(skillMaxText);
					
					if (!filtersText.getText().toString().equals("")){
						filtersText.setText(filtersText.getText().toString() + ", " + getString(R.string.average_short) + ": " + skillMin +"-" + skillMax);
					} else {
						filtersText.setText(getString(R.string.average_short) + ": " + skillMin +"-" + skillMax);
					}
				} else {
					skillMin = 0;
					skillMax = 0;
				}
				
				switch(orderingIndex){
				case 0:
					sortKey = "price";
					break;
				case 1:
					sortKey = "stats";
					break;
				case 2:
					sortKey = "bidEnd";
					break;
				}
				
				subroleIds = "";
				
				if (subrole0){
					subroleIds = ",0";
				}
				if (subrole1){
					subroleIds += ",1";
				}
				if (subrole2){
					subroleIds += ",2";
				}
				
				if (subrole0 || subrole1 || subrole2){
					subroleIds = subroleIds.replaceFirst(",", "");
				}
				new AuctionsTask(activity, authToken, favorited, roleId, priceMin, priceMax, skillMin, skillMax, sortKey, subroleIds).execute();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both receivers are dropped while paused, and onResume registers them again.
		unregisterReceiver(auctionsReceiver);
		unregisterReceiver(basicDataReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		// The screen name is sent to analytics on every resume, not only the first.
		AppHelper.trackScreen("Mercato");
		// basicDataReceiver is registered only while the screen is resumed; it answers the
		// BasicDataTask started for request 4.
		IntentFilter intentFilter = new IntentFilter("com.selvinex.GET_BASIC_DATA");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(basicDataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(basicDataReceiver, intentFilter);
		}
		
		IntentFilter auctionIntentFilter = new IntentFilter("com.selvinex.GET_AUCTIONS");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(auctionsReceiver, auctionIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(auctionsReceiver, auctionIntentFilter);
		}
		
		// Auctions are reloaded on every resume, including the first one after onCreate, using the
		// current filter fields.
		new AuctionsTask(activity, authToken, favorited, roleId, priceMin, priceMax, skillMin, skillMax, sortKey, subroleIds).execute();

	}

	/**
	 * Although it is declared after the lifecycle methods, a field initializer runs when the
	 * activity is constructed, so the receiver exists before onResume registers it.
	 */
	private BroadcastReceiver basicDataReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {
					// Unlike the auctions result, basic data arrives in the intent extra; it is
					// kept in basicData before important news is shown from it.
					basicData = (HashMap<String, Object>) intent.getSerializableExtra("basicData");
					AppHelper.showImportantNews(activity, basicData);
				}
				
				// Nothing on this screen changes when basic data fails to load.
				@Override
				public void onError(Context context, int code, AlertDialog.Builder alertDialog) {					
				}
			});
		}
	};
}
