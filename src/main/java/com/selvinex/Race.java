/*
 * Shows a live race: fastest lap, laps completed out of the total, a standings list and a
 * commentary list, refreshed by RaceLiveTask. The screen sits inside a MenuDrawer attached on the
 * right, and an arrow icon toggles the drawer and follows its state. onResume registers the
 * receiver and replaces any timer with one that fetches at once and then every minute; onPause
 * cancels that timer and unregisters the receiver. Each result broadcast rebuilds both adapters. A
 * touch scroll of the commentary reschedules polling so the next fetch comes after 10 s.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.RaceCommentAdapter;
import com.selvinex.adapters.RaceLiveStandingsAdapter;
import com.selvinex.api2.RaceLiveTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class Race extends Activity{
	private enum DrawerState {OPEN, CLOSE}

	private Activity activity;
	private ProgressDialog progressDialog;
	private String authToken;
	private int raceId;
	private TextView speedRunDriverView, speedRunTeamView, speedRunTimeView, currentLapView, totalLapsView;
	private ListView standingsList, commentaryList;
	/**
	 * Replaced in onResume and in the commentary scroll listener. Both cancel the previous timer
	 * before creating a new one, so only one polling schedule runs at a time.
	 */
	private Timer timer;
	private TopActionbar topBar;

	// Menu drawer
	private MenuDrawer menuDrawer;
	private DrawerState drawerState = DrawerState.OPEN;
	private ImageView closeRightImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_race);
		Core.getTracker();
		
		activity = this;
		// The content layout is set through the drawer rather than on the activity, with the menu
		// layout behind it on the right.
		menuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.RIGHT, 1);
		
		menuDrawer.setContentView(R.layout.activity_race);
		menuDrawer.setMenuView(R.layout.menu_race);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		// A touch bezel as wide as the screen lets a swipe that starts anywhere open the drawer.
		menuDrawer.setTouchBezelSize(widthPixels);
	
		topBar = (TopActionbar) findViewById(R.id.raceTopBar);
		topBar.setViewVisibility(9, View.INVISIBLE);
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
		topBar.setViewText(5, getString(R.string.race_title));
		topBar.setViewVisibility(8, View.VISIBLE);
		topBar.setViewVisibility(3, View.VISIBLE);
		topBar.setTopRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, Future.class);
				i.putExtra("raceId", raceId);
				startActivity(i);
			}
		});
		
		standingsList = (ListView) findViewById(R.id.raceLiveStandingsView);
		commentaryList = (ListView) findViewById(R.id.raceLiveCommentaryListView);
		speedRunDriverView = (TextView) findViewById(R.id.raceSpeedRunDriver);
		speedRunTeamView = (TextView) findViewById(R.id.raceSpeedRunTeam);
		speedRunTimeView = (TextView) findViewById(R.id.raceSpeedRunTime);
		currentLapView = (TextView) findViewById(R.id.raceCurrentLap);
		totalLapsView = (TextView) findViewById(R.id.raceTotalLaps);
		
		// Shown only here. Each result or error dismisses it, and later polls run without it.
		progressDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		progressDialog.setCancelable(false);
		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
		// Defaults to 0 when the extra is missing.
		raceId = getIntent().getIntExtra("raceId", 0);
		
		closeRightImage = (ImageView) findViewById(R.id.race_close_right);

		menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// The icon follows menu visibility rather than the old or new state values:
				// arrow_close while the menu shows, arrow_open otherwise.
				if(menuDrawer.isMenuVisible()) {
					closeRightImage.setImageResource(R.drawable.arrow_close);
				}
				else {
					closeRightImage.setImageResource(R.drawable.arrow_open);
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {

			}
		});

		closeRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDrawer.toggleMenu();
			}
		});

		// Registered once at creation; onResume adds the live-race filter for the same receiver.
		IntentFilter iff = new IntentFilter("RACE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, iff, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, iff);
		}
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
	
	@Override
	protected void onPause() {
		super.onPause();
		if(timer != null) timer.cancel();
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		// Screen tracking
		AppHelper.trackScreen("Gara In Corso");
		IntentFilter iff = new IntentFilter("com.selvinex.GET_RACE_LIVE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, iff, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, iff);
		}
		// Any schedule left from before, including one started by the scroll listener, is
		// cancelled first. The new schedule fetches at once and then every 60000 ms.
		if (timer != null) timer.cancel(); 
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Each tick starts a new task, and its result comes back as a broadcast to the
				// receiver below.
				new RaceLiveTask(activity, authToken, raceId).execute();
			}
		}, 0, 60000L);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent i) {
			ResultHandler.handleResult(activity, i, 200, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, final Intent intent) {
					// The map supplies the race name, the fastest lap's time, driver and team,
					// laps completed and total, and the standings and commentary lists.
					final HashMap<String, Object> raceLiveInfo = (HashMap<String, Object>) intent.getSerializableExtra("raceLiveInfo");
					String raceName = (String) raceLiveInfo.get("raceName");
					String fastestTime = (String) raceLiveInfo.get("fastestlapTime");
					String fastestDriver = (String) raceLiveInfo.get("fastestlapDriverName");
					String fastestTeam = (String) raceLiveInfo.get("fastestlapTeamName");
					int lapsCompleted = (Integer) raceLiveInfo.get("lapsCompleted");
					int lapsTotal = (Integer) raceLiveInfo.get("lapsTotal");
					
					final ArrayList<HashMap<String,Object>> standings = (ArrayList<HashMap<String, Object>>) raceLiveInfo.get("standings");
					ArrayList<HashMap<String,Object>> commentary = (ArrayList<HashMap<String, Object>>) raceLiveInfo.get("commentary");
					
					topBar.setViewText(3, raceName.toUpperCase());
					
					speedRunDriverView.setText(fastestDriver);
					speedRunTeamView.setText(fastestTeam);
					speedRunTimeView.setText(AppHelper.formatRaceTime(fastestTime));
					
					// With 12 of 50 laps done, the two views show 12 and /50.
					currentLapView.setText(Integer.toString(lapsCompleted));
					totalLapsView.setText("/" + Integer.toString(lapsTotal));
					
					// New adapters are built from each poll's lists, so every result replaces both
					// lists in full.
					standingsList.setAdapter(new RaceLiveStandingsAdapter(activity, standings));
					commentaryList.setAdapter(new RaceCommentAdapter(activity, commentary));
					
					commentaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						// Set when the user touches the list to scroll it, cleared by the restart below.
						private boolean touched;
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							touched = scrollState == SCROLL_STATE_TOUCH_SCROLL;
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							// Each scroll by the user's touch restarts polling once: the next fetch
							// comes 10 s later, then every 60 s. The callbacks of a layout (each poll
							// result sets new adapters) and the rest of the scroll leave the timer as it is.
							if(!touched) return;
							touched = false;
							if(timer != null) timer.cancel();
							timer = new Timer();
							timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									new RaceLiveTask(activity, authToken, raceId).execute();
								}
							}, 10000L, 60000);
						}
					});
					
					standingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// Same routing as on the qualifying screen: the user's own team,
							// matched against the saved teamId (0 if absent), opens Stable, and
							// any other team opens ViewOtherTeam.
							int teamId = (Integer) standings.get(position).get("teamId");
							Intent i;
							if(teamId != AppHelper.getPreferences(activity).getInt("teamId", 0)) {
								i = new Intent(activity, ViewOtherTeam.class);
								i.putExtra("teamId", teamId);
							}
							else {
								i = new Intent(activity, Stable.class);
							}
							startActivity(i);
						}
					});
					
					progressDialog.dismiss();
				}
				
				@Override
				public void onError(Context context, int errorCode,
						AlertDialog.Builder errorDialog) {
					// The dialog is dismissed for any code. 404 and 500 get their own messages
					// here, and 500 also gets an empty title. Other codes leave the builder as
					// ResultHandler passed it.
					progressDialog.dismiss();
					switch (errorCode) {
					case 404:
						errorDialog.setMessage(getString(R.string.future_race_not_found));
						break;
					case 500:
						errorDialog.setTitle("");
						errorDialog.setMessage(getString(R.string.general_error_500));
						break;
					}				
				}
			});
		}
	};
}
