/*
 * Shows the world standings in a list and opens a team screen when a row is tapped. Each onResume
 * registers the data receiver, shows a non-cancelable progress dialog and starts
 * WorldStandingsTask. The receiver then fills the list from the broadcast extra and dismisses the
 * dialog. The refresh button repeats the same request. The receiver is unregistered in onPause, so
 * a result that arrives while the screen is paused reaches nobody here.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.WorldStandingsAdapter;
import com.selvinex.api2.WorldStandingsTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;
import com.selvinex.util.ResultHandler.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryStandings extends Activity {
	
	/**
	 * Set at construction, so the receiver and listeners below can use it before onCreate runs.
	 */
	private Activity activity = this;
	private ListView standingsList;
	private Button refreshButton;
	private ProgressDialog loadingDialog;
	
	/**
	 * Dismisses the dialog on both success and error, so a failed request never leaves the
	 * non-cancelable dialog on screen.
	 */
	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {			
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 200, new ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {
					// The extra must be a serialized list of maps, each with an Integer under
					// "teamId"; the unchecked cast is why the warning is suppressed.
					standings = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("worldStandings");
					standingsList.setAdapter(new WorldStandingsAdapter(activity, standings));
					// Replaces the listener set in onCreate with one that has the same behavior.
					standingsList.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							int teamId = (Integer) standings.get(position).get("teamId");
							Intent intent = null;
							// A row whose teamId differs from the saved one (default 0) opens
							// ViewOtherTeam with that id; the user's own team opens Stable without
							// extras.
							if (teamId != AppHelper.getPreferences(activity).getInt("teamId", 0)) {
								intent = new Intent(activity, ViewOtherTeam.class);
								intent.putExtra("teamId", teamId);
							}
							else
								intent = new Intent(activity, Stable.class);
							startActivity(intent);
						}
					});
					
					loadingDialog.dismiss();
				}
				
				@Override
				public void onError(Context context, int errorCode, AlertDialog.Builder errorDialog) {
					loadingDialog.dismiss();
				}
			});
		}
	};
	
	private String authToken;
	private ArrayList<HashMap<String, Object>> standings;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Core.applyLanguage();
        setContentView(R.layout.activity_country_standings);
        
        Core.getTracker();
        
        // An empty token is used when none is saved and is passed as is to every
        // WorldStandingsTask.
        authToken = AppHelper.getPreferences(activity).getString("authToken", "");
        
        TopActionbar topbar = (TopActionbar) findViewById(R.id.country_topbar);
        
        topbar.setViewVisibility(7, View.VISIBLE);
        topbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
        topbar.setTopLeftBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        topbar.setViewVisibility(4, View.GONE);
        topbar.setViewVisibility(5, View.VISIBLE);
        topbar.setViewText(5, getString(R.string.standings_country_title));
        topbar.setViewVisibility(8, View.VISIBLE);
        topbar.setViewVisibility(1, View.VISIBLE);
        topbar.setTopInfoOnClickListener(new View.OnClickListener() {
			
            @Override
			public void onClick(View v) {
            	LoadingDialog.showInfoDialog(activity, getString(R.string.info_standings));
            }
		});
        
        standingsList = (ListView) findViewById(R.id.country_standings_list);
        refreshButton = (Button) findViewById(R.id.country_standings_refresh_list);
        
        standingsList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from standings, which the receiver fills; position indexes the same list
				// given to the adapter.
				int teamId = (Integer) standings.get(position).get("teamId");
				Intent intent = null;
				if (teamId != AppHelper.getPreferences(activity).getInt("teamId", 0)) {
					intent = new Intent(activity, ViewOtherTeam.class);
					intent.putExtra("teamId", teamId);
				}
				else
					intent = new Intent(activity, Stable.class);
				startActivity(intent);
			}
		});
        
        refreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap replaces loadingDialog with a new dialog, and the receiver dismisses
				// only the one referenced last.
				loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
				loadingDialog.setCancelable(false);
				new WorldStandingsTask(activity, authToken).execute();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the registration made in onResume; the two must stay paired, since every resume
		// registers again.
		activity.unregisterReceiver(dataReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Classifica Paese");
		
		// The same GET_DATA action is registered on Android 13 and above as not exported, so only
		// broadcasts from within the app reach it.
		IntentFilter intentFilter = new IntentFilter("com.selvinex.GET_DATA");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(dataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(dataReceiver, intentFilter);
		}
		
		// a dialog still up from before a pause waits for this request's answer too
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
			loadingDialog.setCancelable(false);
		}
		// The standings are fetched on every resume, so coming back from a team screen reloads the
		// list.
		new WorldStandingsTask(activity, authToken).execute();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
