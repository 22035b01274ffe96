/*
 * Lists the practice tracks of the player's team and opens PracticeSession for the tapped one.
 * onResume registers a receiver for com.selvinex.GET_PRACTICE_TRACKS and then starts
 * PractiseTracksTask with the stored authToken. ResultHandler passes a broadcast to onSuccess only
 * for result code 200. onSuccess fills the title and the list from the practiceTracks map and
 * dismisses the loading dialog shown in onCreate. Because the task runs on every resume, the list
 * reloads each time the screen returns.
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
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.PracticeTracksAdapter;
import com.selvinex.api2.PractiseTracksTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Practice extends Activity {
	
	private ProgressDialog loadingDialog;
	private Activity activity;
	private TopActionbar actionbar;
	private ListView trackList;
	private String authToken;
	
	/**
	 * Receives only while the activity is between onResume and onPause, the window in which the
	 * task it started is expected to answer.
	 */
	private BroadcastReceiver practiceTracksReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Context context, Intent intent) {
					
					// The extra is a map holding teamName as a String and tracks as a list of
					// maps, each with an Integer trackId. These casts throw if the task sends
					// other types.
					HashMap<String, Object> extras = (HashMap<String, Object>)intent.getSerializableExtra("practiceTracks");
					
					final String teamName = (String)extras.get("teamName");
					final ArrayList<HashMap<String, Object>> tracks = 
							(ArrayList<HashMap<String, Object>>)extras.get("tracks");
					
					// The team name is shown upper-cased in the action bar title slot that
					// onCreate made visible.
					actionbar.setViewText(3, teamName.toUpperCase());
					
					PracticeTracksAdapter adapter = new PracticeTracksAdapter(activity, tracks);
					trackList.setAdapter(adapter);
					trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							// The final tracks list is the same one the adapter shows, so the
							// tapped row position indexes the matching track.
							HashMap<String, Object> track = tracks.get(position);
							// trackId is unboxed from Integer, so a track map without that key
							// throws here before PracticeSession is started.
							final int trackId = (Integer)track.get("trackId");
							Intent intent = new Intent(activity, PracticeSession.class);
							intent.putExtra("trackId", trackId);
							startActivity(intent);
						
						}
						
					});
					
					// The dialog is dismissed only after the adapter and click listener are set,
					// so it covers the whole load.
					loadingDialog.dismiss();
					
				}
				
				@Override
				public void onError(Context context, int resultCode, AlertDialog.Builder builder) {
					// the error dialog shows instead of the loading one
					loadingDialog.dismiss();
				}
			});
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		
		setContentView(R.layout.activity_practice_tracks);
		
		Core.getTracker();
		
		activity = this;
		// The loading dialog is not cancelable and only the receiver callbacks dismiss it, so it
		// stays up until a result broadcast arrives.
		loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		loadingDialog.setCancelable(false);
		
		actionbar = (TopActionbar)findViewById(R.id.practicetracksTopBar);
		actionbar.setAutoscroll(true);
		actionbar.setViewVisibility(7, View.VISIBLE);
		actionbar.setViewVisibility(4, View.GONE);
		actionbar.setViewVisibility(5, View.VISIBLE);
		actionbar.setViewVisibility(8, View.VISIBLE);
		actionbar.setViewVisibility(3, View.VISIBLE);
		actionbar.setViewText(5, getString(R.string.practicetracks_title));
		actionbar.setTopInfoOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_practice));
				AppHelper.trackEvent("Circuiti Pratica", "User Input", "click", "Tutorial");
			}
			
		});
		actionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		
		trackList = (ListView)findViewById(R.id.practicetracksList);
		
		// Falls back to "dummy" when no token is stored; the task is started with whatever value
		// this returns.
		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop reports are paired with onStart and onStop.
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
		// This must stay paired with the registration in onResume, because unregistering a
		// receiver that is not registered throws.
		unregisterReceiver(practiceTracksReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Circuiti Pratica");
		IntentFilter intFil = new IntentFilter("com.selvinex.GET_PRACTICE_TRACKS");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(practiceTracksReceiver, intFil, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(practiceTracksReceiver, intFil);
		}
		// The task starts after the receiver is registered, so its result broadcast cannot arrive
		// before there is a receiver for it.
		new PractiseTracksTask(activity, authToken).execute();
	}
	
}
