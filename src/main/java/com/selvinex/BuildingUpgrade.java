/*
 * Shows the upgrade screen for one headquarters building, chosen by the "upgradeType" extra of the
 * launching intent. That type picks the label, the image and description resources and the
 * argument of each HqUpgradesTask. Results come back as broadcasts. GET_DATA fills the level,
 * money, tickets and a one-row list, POST_DATA follows an upgrade by refetching, and
 * GET_BASIC_DATA stores basic data and passes it to showImportantNews. The receivers are
 * registered in onCreate or onResume and dropped in onPause, with the paused flag preventing a
 * second registration. loadingDialog is shared by all of them and marks an answer still pending.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.UpgradeBuildingAdapter;
import com.selvinex.api2.BasicDataTask;
import com.selvinex.api2.HqUpgradesTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class BuildingUpgrade extends Activity {

	/**
	 * Holds this Activity so the anonymous listeners and receivers can reach it, since inside them
	 * this names the inner object.
	 */
	private Activity activity;

	/**
	 * Falls back to "dummy" when no token is stored, and is passed to every task started here.
	 */
	private String authToken;
	private String upgradeType;
	private String upgradeName;
	
	private ImageView image;
	private TextView nameText;
	private TextView levelText;
	private TextView teamNameText;
	private LinearLayout piggyContainer;
	private TextView moneyText;
	private TextView ticketsText;
	private ListView itemListView;
	
	/**
	 * Not cancelable, so only code closes it: the GET_DATA result dismisses it and a successful
	 * upgrade shows it again.
	 */
	public ProgressDialog loadingDialog;
	
	private HashMap<String, Object> basicData;
	/**
	 * Stays false until the first onPause, and tells onResume whether the receivers from onCreate
	 * are still registered.
	 */
	private boolean paused;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();

		setContentView(R.layout.activity_building_upgrade);
		Core.getTracker();

		activity = this;
		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
		
		loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		loadingDialog.setCancelable(false);
		
		TopActionbar topbar = (TopActionbar) findViewById(R.id.itemupgradeTopBar);
		topbar.setViewVisibility(7, View.VISIBLE);
		topbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topbar.setViewVisibility(4, View.GONE);
		topbar.setViewVisibility(5, View.VISIBLE);
		topbar.setViewVisibility(8, View.VISIBLE);
		topbar.setViewVisibility(3, View.VISIBLE);
		topbar.setViewText(3, getString(R.string.general_upgrade));
		topbar.setTopInfoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_autodrome));
			}
		});
		
		upgradeType = getIntent().getStringExtra("upgradeType");
		
		// upgradeType must be one of the seven keys below, because upgradeName is set only in
		// those cases and is upper-cased for the title right after.
		switch (upgradeType) {
			case "wellness":
				upgradeName = getString(R.string.autodrome_spa_label);
				break;
			case "wind":
				upgradeName = getString(R.string.autodrome_wind_tunnel_label);
				break;
			case "test":
				upgradeName = getString(R.string.autodrome_test_center_label);
				break;
			case "private":
				upgradeName = getString(R.string.autodrome_circuit_label);
				break;
			case "museum":
				upgradeName = getString(R.string.autodrome_museum_label);
				break;
			case "factory":
				upgradeName = getString(R.string.autodrome_factory_label);
				break;
			case "research":
				upgradeName = getString(R.string.autodrome_research_center_label);
				break;
			default:
				break;
		}
		
		topbar.setViewText(5, upgradeName.toUpperCase());
		
		image = (ImageView) findViewById(R.id.itemupgradeImage);
		nameText = (TextView) findViewById(R.id.itemupgradeName);
		levelText = (TextView) findViewById(R.id.itemupgradeLevel);
		teamNameText = (TextView) findViewById(R.id.itemupgradeTeamName);
		
		// Resources are found by name, so "wind" looks up drawable img_wind and string
		// building_upgrade_desc_wind, and getIdentifier gives 0 when a name is absent.
		int id = activity.getResources().getIdentifier("com.selvinex:drawable/img_" + upgradeType, null, null);
		image.setImageResource(id);
		id = getResources().getIdentifier("building_upgrade_desc_" + upgradeType, "string", "com.selvinex");
		nameText.setText(id);
		
		String teamName = AppHelper.getPreferences(activity).getString("teamName", "dummy");
		teamNameText.setText(teamName.toUpperCase());
		
		piggyContainer = (LinearLayout) findViewById(R.id.itemupgradePiggyContainer);
		moneyText = (TextView) findViewById(R.id.itemupgradeCurrentMoney);
		ticketsText = (TextView) findViewById(R.id.itemupgradeCurrentTickets);
		
		IntentFilter filterGetData = new IntentFilter("com.selvinex.GET_DATA");
		// Both receivers are registered before the task starts, so its result broadcast has a
		// listener.
		registerAppReceiver(getDataReceiver, filterGetData);
		IntentFilter filterPostData = new IntentFilter("com.selvinex.POST_DATA");
		registerAppReceiver(postDataReceiver, filterPostData);
		
		// The first fetch of the building's data, later handled by getDataReceiver.
		new HqUpgradesTask(activity, authToken, upgradeType).execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this); 
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registrations in onCreate (until the first pause) and onResume, which
		// also adds basicDataReceiver.
		activity.unregisterReceiver(getDataReceiver);
		activity.unregisterReceiver(postDataReceiver);
		// basicDataReceiver is registered only in onResume, which always runs after onCreate and
		// before any pause.
		activity.unregisterReceiver(basicDataReceiver);
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Potenziamento Struttura");
		
		// onCreate's registrations stand until the first pause.
		if (paused) {
			IntentFilter filterGetData = new IntentFilter("com.selvinex.GET_DATA");
			registerAppReceiver(getDataReceiver, filterGetData);
			IntentFilter filterPostData = new IntentFilter("com.selvinex.POST_DATA");
			registerAppReceiver(postDataReceiver, filterPostData);
			// An answer that came while paused was missed: the dialog still up, ask again.
			if (loadingDialog.isShowing()) {
				new HqUpgradesTask(activity, authToken, upgradeType).execute();
			}
		}
		// Registered on every resume without the paused check, since onPause always unregisters
		// it.
		IntentFilter filterBasicData = new IntentFilter("com.selvinex.GET_BASIC_DATA");
		registerAppReceiver(basicDataReceiver, filterBasicData);
	}

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other
	 * apps are not delivered, while older versions use the call without flags.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}

	private BroadcastReceiver getDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes 200 to handleResult as the success status for a read.
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Context context, Intent intent) {
					// The map must hold Integer values under financeAmount, financeTickets and
					// hqLevel, because the int casts unbox them and a null entry would throw.
					HashMap<String, Object> item = (HashMap<String, Object>) intent.getSerializableExtra("hqUpgrade");
					
					int financeAmount = (int) item.get("financeAmount");
					int financeTickets = (int) item.get("financeTickets");
					int level = (int) item.get("hqLevel");
					
					// With level 3 the text reads as the upper-cased level_long string, a space,
					// then 3.
					levelText.setText(getString(R.string.level_long).toUpperCase() + " " + level);

					moneyText.setText(AppHelper.formatMillionsValue(financeAmount));
					ticketsText.setText(Integer.toString(financeTickets));
					
					// The listener is set again on each result and replaces the earlier one,
					// opening the finances screen.
					piggyContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent finance = new Intent(activity, Finances.class);
							startActivity(finance);
						}
					});
					
					// Adds the localized label to the server map so the adapter can show it, and
					// the list always holds this single row.
					item.put("upgradeName", upgradeName);
					
					ArrayList<HashMap<String, Object>> items = new ArrayList<>();
					items.add(item);
					
					// A new adapter is built on every result, so after an upgrade the row shows
					// the refetched values.
					itemListView = (ListView) findViewById(R.id.itemupgradeListView);
					itemListView.setAdapter(new UpgradeBuildingAdapter(activity, items, upgradeType));
					
					// Closing the dialog here ends the pending state that onResume checks.
					loadingDialog.dismiss();
				}

				@Override
				public void onError(Context context, int statusCodeResult, AlertDialog.Builder dialogBuilder) {
					// Every code closes the loading dialog. Only 403 gets its own message; other
					// codes keep the builder as ResultHandler passed it.
					loadingDialog.dismiss();
					if (statusCodeResult == 403) {
						dialogBuilder.setMessage(getString(R.string.building_upgrade_notallowed));
					}
				}
			});
		}
	};
	
	private BroadcastReceiver postDataReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// 201 is the success status for the upgrade request, which is different from the 200
			// of the reads.
			ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
				@Override
				public void onSuccess(Context context, Intent intent) {
					// item upgraded
					Toast.makeText(activity, getString(R.string.building_upgrade_gz), Toast.LENGTH_SHORT).show();
					// Shows the dialog again so the refetch below dismisses it, and so a pause
					// before that answer makes onResume ask once more.
					loadingDialog.show();
					// Refreshes the player's basic data, whose answer is read by
					// basicDataReceiver.
					new BasicDataTask(activity, authToken).execute();
					// update list
					new HqUpgradesTask(activity, authToken, upgradeType).execute();
				}
				
				@Override
				public void onError(Context context, int statusCodeResult, AlertDialog.Builder dialogBuilder) {
					// Lack of funds (403) and a missing building (404) get their own messages,
					// while other codes keep the builder unchanged.
					if (statusCodeResult == 403) {
						dialogBuilder.setMessage(getString(R.string.building_upgrade_not_enough_funds));
					} else if (statusCodeResult == 404) {
						dialogBuilder.setMessage(getString(R.string.building_upgrade_not_found));
					}
				}
			});
		}
	};

	private BroadcastReceiver basicDataReceiver = new BroadcastReceiver() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				@Override
				public void onSuccess(Context context, Intent intent) {
					// Kept in a field after being passed to showImportantNews.
					basicData = (HashMap<String, Object>) intent.getSerializableExtra("basicData");
					// important news
					AppHelper.showImportantNews(activity, basicData);
				}
				
				@Override
				public void onError(Context context, int statusCodeResult,	AlertDialog.Builder dialogBuilder) {
					
				}
			});
		}
	};
}
