/*
 * Shows a finished race once its data arrives by broadcast. onCreate builds the right-side drawer
 * and the top bar, shows a non-cancellable loading dialog, registers raceLiveReceiver and starts
 * RaceLiveTask with the stored auth token and the raceId extra. The receiver fills the fastest-lap
 * fields, the standings and commentary lists and the row click handler, then dismisses the dialog.
 * onPause unregisters the receiver and sets paused. onResume registers it again only when paused
 * is set, and repeats the request if the loading dialog is still showing.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Shows a finished race: its standings, fastest lap and commentary. All data comes from the
 * RaceLiveTask result, broadcast with action "com.selvinex.GET_RACE_LIVE".
 */
public class Ended extends Activity {

	private Activity activity;
	private ProgressDialog loadingDialog;
	private int raceId;

	private ListView standingsList;
	private TextView fastestDriverView;
	private TextView fastestTeamView;
	private TextView fastestTimeView;
	private ListView commentList;

	private TopActionbar topBar;

	private ImageView openRightArrow;
	private MenuDrawer menuDrawer;

	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Core.applyLanguage();

		setContentView(R.layout.activity_ended);
		Core.getTracker();

		activity = this;
		// The drawer opens from the right with menu_ended as its panel, and the activity layout is
		// set again inside the drawer. Every findViewById below runs after that.
		menuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.RIGHT, 1);
		menuDrawer.setContentView(R.layout.activity_ended);
		menuDrawer.setMenuView(R.layout.menu_ended);

		// Setto l'area di trascinamento del menu laterale in base alla larghezza dello schermo del device
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		// Using the full pixel width as the bezel size lets a drag that starts anywhere across the
		// content pull the menu. For example, a 1080-pixel-wide screen gives a 1080-pixel bezel.
		menuDrawer.setTouchBezelSize(width);

		loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		// It cannot be cancelled by the user. The result dismisses it, on success or on any error.
		loadingDialog.setCancelable(false);

		// A missing raceId extra yields 0. That value is passed on to RaceLiveTask, to the Future
		// screen and to the repeated request in onResume.
		raceId = getIntent().getIntExtra("raceId", 0);
		final String authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");

		topBar = (TopActionbar) findViewById(R.id.endedTopBar);

		topBar.setViewVisibility(9, View.INVISIBLE);
		topBar.setViewVisibility(7, View.VISIBLE);
		topBar.setViewVisibility(4, View.GONE);
		topBar.setViewVisibility(5, View.VISIBLE);
		topBar.setViewVisibility(8, View.VISIBLE);
		topBar.setViewVisibility(3, View.VISIBLE);

		topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topBar.setTopLeftBtnOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		topBar.setViewText(5, getString(R.string.ended_title));

		// Opens Future for the same race. This screen stays on the back stack because finish() is
		// not called here.
		topBar.setTopRightClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent gameIntent = new Intent(activity, Future.class);
				gameIntent.putExtra("raceId", raceId);
				startActivity(gameIntent);
			}
		});

		standingsList = (ListView) findViewById(R.id.endedStandings);
		fastestDriverView = (TextView) findViewById(R.id.endedFastestDriverName);
		fastestTeamView = (TextView) findViewById(R.id.endedFastesTeamName);
		fastestTimeView = (TextView) findViewById(R.id.endedFastestTime);
		commentList = (ListView) findViewById(R.id.endedCommentList);

		openRightArrow = (ImageView) findViewById(R.id.ended_open_right);

		// Each state change asks isMenuVisible() rather than reading newState. The arrow shows
		// close while the menu is visible and open otherwise.
		menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			public void onDrawerStateChange(int oldState, int newState) {
				if (menuDrawer.isMenuVisible())
					openRightArrow.setImageResource(R.drawable.arrow_close);
				else
					openRightArrow.setImageResource(R.drawable.arrow_open);
			}

			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});

		openRightArrow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuDrawer.toggleMenu();
			}
		});

		// The receiver is registered before the task is started, so a result the task broadcasts
		// finds it already in place. On TIRAMISU and later, RECEIVER_NOT_EXPORTED limits it to
		// this app's own broadcasts.
		IntentFilter raceLiveFilter = new IntentFilter("com.selvinex.GET_RACE_LIVE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(raceLiveReceiver, raceLiveFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(raceLiveReceiver, raceLiveFilter);
		}
		new RaceLiveTask(activity, authToken, raceId).execute();
	}

	/**
	 * ResultHandler is given 200 as the code here. onSuccess fills every view from the serialized
	 * map. onError swaps the loading dialog for the error dialog and, for 404, sets the not-found
	 * message on the builder.
	 */
	private BroadcastReceiver raceLiveReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				@SuppressWarnings("unchecked")
				public void onSuccess(Context context, Intent intent) {
					// The map holds lists under standings and commentary, and strings under
					// raceName and the three fastestlap keys. Only fastestlapTime goes through
					// formatRaceTime before display.
					HashMap<String, Object> raceLiveInfo = (HashMap<String, Object>) intent.getSerializableExtra("raceLiveInfo");

					final ArrayList<HashMap<String, Object>> standings = (ArrayList<HashMap<String, Object>>) raceLiveInfo.get("standings");
					final ArrayList<HashMap<String, Object>> comments = (ArrayList<HashMap<String, Object>>) raceLiveInfo.get("commentary");

					String raceName = (String) raceLiveInfo.get("raceName");
					final String fastestlapTime = (String) raceLiveInfo.get("fastestlapTime");
					String fastestlapDriverName = (String) raceLiveInfo.get("fastestlapDriverName");
					String fastestlapTeamName = (String) raceLiveInfo.get("fastestlapTeamName");

					topBar.setViewText(3, raceName.toUpperCase());
					fastestDriverView.setText(fastestlapDriverName);
					fastestTeamView.setText(fastestlapTeamName);
					fastestTimeView.setText(AppHelper.formatRaceTime(fastestlapTime));

					// Inizializzo la classifica della gara con le informazioni
					// ottenute dalla chiamata all'api
					standingsList.setAdapter(new RaceLiveStandingsAdapter(activity, standings));

					// Inizializzo il commentatore della gara con le
					// informazioni ottenute dalla
					// chiamata all'api
					commentList.setAdapter(new RaceCommentAdapter(activity, comments));

					// Debug output only: each commentary entry is logged with its lap, comment and
					// commentStr values between separator lines.
					for (HashMap<String, Object> comment : comments) {
						AppHelper.logDebug("------------------------------------------------------------------");
						AppHelper.logDebug("lap = " + comment.get("lap"));
						AppHelper.logDebug("type = " + comment.get("comment"));
						AppHelper.logDebug("message = " + comment.get("commentStr"));
						AppHelper.logDebug("------------------------------------------------------------------");
					}
					
					// The click position indexes the same standings list given to the adapter, so
					// row order must match list order. A teamId equal to the stored one (default
					// 0) opens Stable with no extra; any other opens ViewOtherTeam with that
					// teamId.
					standingsList.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent;
							int teamId = (Integer) standings.get(position).get("teamId");
							if (teamId != AppHelper.getPreferences(activity).getInt("teamId", 0)) {
								intent = new Intent(activity, ViewOtherTeam.class);
								intent.putExtra("teamId", teamId);
							} else {
								intent = new Intent(activity, Stable.class);
							}

							startActivity(intent);
						}
					});

					// Dismissed only after the lists and the click handler are in place.
					loadingDialog.dismiss();
				}

				public void onError(Context context, int errorCode, AlertDialog.Builder builder) {
					// The error dialog replaces the loading one.
					loadingDialog.dismiss();
					// Errori specifici di questa Activity
					if (errorCode == 404) {
						loadingDialog.dismiss();
						builder.setMessage(getString(R.string.future_race_not_found));
					}
				}
			});
		}
	};

	// Registra l'activity presso il servizio gms
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// Deregistra l'activity dal servizio gms
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the registration in onResume. Broadcasts sent while the activity is
		// paused are not received; onResume asks again for a result still loading.
		unregisterReceiver(raceLiveReceiver);
		// Tells onResume that the receiver must be registered again.
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Core.applyLanguage();

		AppHelper.trackScreen("Gara Terminata");

		// onCreate registered the receiver; it is registered again only after onPause removed it.
		if (paused) {
			IntentFilter raceLiveFilter = new IntentFilter("com.selvinex.GET_RACE_LIVE");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(raceLiveReceiver, raceLiveFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(raceLiveReceiver, raceLiveFilter);
			}
			// A showing dialog means neither onSuccess nor onError has run, so the race is
			// requested again with the token read afresh from preferences.
			if (loadingDialog.isShowing()) new RaceLiveTask(activity, AppHelper.getPreferences(activity).getString("authToken", "dummy"), raceId).execute();
		}
	}

}
