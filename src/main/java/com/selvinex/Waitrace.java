/*
 * Shows a race's starting grid, date and weather forecast, and lets the user pick and submit a car
 * setup for that race. onCreate wires up the views, a right-side menu drawer and six setup
 * spinners, registers two broadcast receivers and starts a RaceGridTask. That task's reply arrives
 * as a broadcast that gridReceiver turns into the screen's content and the spinners' preselected
 * values. Submitting the setup stores the chosen positions in preferences and starts a
 * SetRaceSetupTask, whose reply reaches setupReceiver; on success, setupReceiver requests the grid
 * again. The receivers are removed in onPause and added back in onResume, and one shared progress
 * dialog stays up from each request until the grid arrives or an error is handled.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.SetupSpinnerAdapter;
import com.selvinex.adapters.WaitRaceGridAdapter;
import com.selvinex.api2.RaceGridTask;
import com.selvinex.api2.SetRaceSetupTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class Waitrace extends Activity {

	/**
	 * Holds this activity so the anonymous listeners and receivers can pass it as a Context
	 * without writing Waitrace.this.
	 */
	private Activity activity;
	/**
	 * One dialog shared by the initial load, every setup submission and every grid reload. Only
	 * the grid receiver's success path or an error callback dismisses it, and onResume checks
	 * whether it is still showing.
	 */
	private ProgressDialog progressDialog;
	private TextView 	raceDay,
						raceMonth,
						raceName,
						raceTime,
						weatherText,
						weatherPercentage,
						weatherTextSecond;
	private Button 		showInfoButton,
						submitSetupButton;
	private ImageView 	weatherImage;
	private ListView 	gridList;
	private Spinner 	tyresSpinner,
						wingSpinner,
						suspensionsSpinner,
						gearSpinner,
						styleSpinner,
						pitstopSpinner;
	/**
	 * Read once in onCreate and reused by every task started from this screen.
	 */
	private String authToken;
	/**
	 * 0 when the launching intent carries no raceId extra.
	 */
	private int raceId;
	
	private TopActionbar topActionbar;
	
	private ImageView rightOpenImage;
	 
    private MenuDrawer menuDrawer;

	/**
	 * Set in onPause and never cleared, so it tells onResume that the receivers were removed at
	 * least once. The first onResume after onCreate sees false and skips registering them again.
	 */
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_waitrace);
		Core.getTracker();
		activity = this;

		// The drawer slides in from the right, behind the content, and its menu comes from
		// menu_waitrace.
		menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.RIGHT, 1);
		menuDrawer.setContentView(R.layout.activity_waitrace);
		menuDrawer.setMenuView(R.layout.menu_waitrace);
		 
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Touch bezel spans the full screen width
		int widthPixels = metrics.widthPixels;
		menuDrawer.setTouchBezelSize(widthPixels);
		
		topActionbar = (TopActionbar) findViewById(R.id.waitraceTopBar);
		topActionbar.setViewVisibility(7, View.VISIBLE);
		topActionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		topActionbar.setViewVisibility(4, View.GONE);
		topActionbar.setViewVisibility(5, View.VISIBLE);
		topActionbar.setViewText(5, getString(R.string.waitrace_title));
		topActionbar.setViewVisibility(8, View.VISIBLE);
		topActionbar.setViewVisibility(3, View.VISIBLE);
		
		topActionbar.setTopInfoOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_waitrace));
			}
		});

		// Not cancelable, so the user cannot dismiss the wait before the first grid result or
		// error arrives.
		progressDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		progressDialog.setCancelable(false);
		
		raceDay = (TextView) findViewById(R.id.waitraceRaceDay);
		raceMonth = (TextView) findViewById(R.id.waitraceRaceMonth);
		raceName = (TextView) findViewById(R.id.waitraceRaceName);
		raceTime = (TextView) findViewById(R.id.waitraceRaceTime);
		showInfoButton = (Button) findViewById(R.id.waitraceShowInfo);

		weatherText = (TextView) findViewById(R.id.waitraceWeatherText);
		weatherPercentage = (TextView) findViewById(R.id.waitraceWeatherPercentage);
		weatherTextSecond = (TextView) findViewById(R.id.waitraceWeatherTextSecond);
		weatherImage = (ImageView) findViewById(R.id.waitraceWeatherImage);
		
		gridList = (ListView) findViewById(R.id.waitraceGridList);
		
		tyresSpinner = (Spinner) findViewById(R.id.waitraceSetupTyresSpinner);
		wingSpinner = (Spinner) findViewById(R.id.waitraceSetupWingSpinner);
		suspensionsSpinner = (Spinner) findViewById(R.id.waitraceSetupSuspensionsSpinner);
		gearSpinner = (Spinner) findViewById(R.id.waitraceSetupGearSpinner);
		styleSpinner = (Spinner) findViewById(R.id.waitraceSetupStyleSpinner);
		pitstopSpinner = (Spinner) findViewById(R.id.waitraceSetupPitstopSpinner);

		submitSetupButton = (Button) findViewById(R.id.waitraceSubmitSetup);
		
		rightOpenImage = (ImageView) findViewById(R.id.waitrace_right_open);
		menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// Checked on every state change so the arrow image matches the menu's visibility,
				// including after swipes that bypass the arrow's own click.
				if (menuDrawer.isMenuVisible()) {
					rightOpenImage.setImageResource(R.drawable.arrow_close);
				} else {
					rightOpenImage.setImageResource(R.drawable.arrow_open);
				}
			}
			
			@Override
			public void onDrawerSlide(float arg0, int arg1) {
			}
		});
		
		rightOpenImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				menuDrawer.toggleMenu();
			}
		});

		AppHelper.logWarning("get tyres");
		// Each spinner's item position is the value sent to the setup task and the value the grid
		// reply selects, so the arrays' order matters.
		String[] tyreTypesArray = getResources().getStringArray(R.array.qualify_setup_tyre_types);
		AppHelper.logWarning("get wing");
		String[] wingTypesArray = getResources().getStringArray(R.array.qualify_setup_wing_types);
		AppHelper.logWarning("get suspensions");
		String[] suspensionsTypesArray = getResources().getStringArray(R.array.qualify_setup_suspension_types);
		AppHelper.logWarning("get gear");
		String[] gearTypesArray = getResources().getStringArray(R.array.qualify_setup_gear_types);
		AppHelper.logWarning("get style");
		String[] styleTypesArray = getResources().getStringArray(R.array.qualify_setup_driver_types);
		AppHelper.logWarning("get pitstops");
		String[] pitstopTypesArray = getResources().getStringArray(R.array.qualify_setup_pitstops);

		AppHelper.logWarning("set tyres");
		tyresSpinner.setAdapter(new SetupSpinnerAdapter(activity, tyreTypesArray));
		AppHelper.logWarning("set wing");
		wingSpinner.setAdapter(new SetupSpinnerAdapter(activity, wingTypesArray));
		AppHelper.logWarning("set suspensions");
		suspensionsSpinner.setAdapter(new SetupSpinnerAdapter(activity, suspensionsTypesArray));
		AppHelper.logWarning("set gear");
		gearSpinner.setAdapter(new SetupSpinnerAdapter(activity, gearTypesArray));
		AppHelper.logWarning("set style");
		styleSpinner.setAdapter(new SetupSpinnerAdapter(activity, styleTypesArray));
		AppHelper.logWarning("set pitstops");
		pitstopSpinner.setAdapter(new SetupSpinnerAdapter(activity, pitstopTypesArray));
		
		// If no token has been saved, a fixed placeholder string is used and the tasks still run
		// with it.
		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
		
		raceId = getIntent().getIntExtra("raceId", 0);

		// Registered before RaceGridTask starts at the end of onCreate, so the task's result
		// broadcast has a receiver. From API 33 on, RECEIVER_NOT_EXPORTED keeps out broadcasts
		// from other apps; older versions only offer the two-argument form.
		IntentFilter gridFilter = new IntentFilter("com.selvinex.GET_RACE_GRID");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(gridReceiver, gridFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(gridReceiver, gridFilter);
		}

		IntentFilter setupFilter = new IntentFilter("com.selvinex.SET_RACE_SETUP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(setupReceiver, setupFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(setupReceiver, setupFilter);
		}

        submitSetupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shown again here and dismissed when the grid reload that follows a successful
				// setup arrives, or by an error callback.
				progressDialog.show();

				int tyresSelected = tyresSpinner.getSelectedItemPosition();
				int wingSelected = wingSpinner.getSelectedItemPosition();
				int suspensionsSelected = suspensionsSpinner.getSelectedItemPosition();
				int gearSelected = gearSpinner.getSelectedItemPosition();
				int styleSelected = styleSpinner.getSelectedItemPosition();
				int pitstopsSelected = pitstopSpinner.getSelectedItemPosition();

				// commit writes the six positions synchronously before the task starts.
				SharedPreferences sp = AppHelper.getPreferences(activity);
				sp.edit()
				.putInt("waitraceTyres", tyresSelected)
				.putInt("waitraceWing", wingSelected)
				.putInt("waitraceSuspensions", suspensionsSelected)
				.putInt("waitraceGear", gearSelected)
				.putInt("waitraceStyle", styleSelected)
				.putInt("waitracePits", pitstopsSelected)
				.commit();
				
				// The argument order is wing, suspensions, tyres, style, gear, pitstops. This
				// differs from the spinner order above and has to follow the constructor's
				// parameters.
				new SetRaceSetupTask(
						activity, authToken, raceId, wingSelected, suspensionsSelected, tyresSelected, styleSelected, gearSelected, pitstopsSelected).execute();
			}
		});
		
		// First grid request; its reply is handled by gridReceiver.
		new RaceGridTask(activity, authToken, raceId).execute();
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
		// Both receivers are removed whenever the activity leaves the foreground, so broadcasts
		// sent while paused are dropped until onResume adds them back.
		unregisterReceiver(gridReceiver);
		unregisterReceiver(setupReceiver);
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Griglia Di Partenza");

		// onCreate registered both receivers; they are registered again only after onPause removed them
		if (paused) {
			IntentFilter gridFilter = new IntentFilter("com.selvinex.GET_RACE_GRID");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(gridReceiver, gridFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(gridReceiver, gridFilter);
			}

			IntentFilter setupFilter = new IntentFilter("com.selvinex.SET_RACE_SETUP");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(setupReceiver, setupFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(setupReceiver, setupFilter);
			}
			// a result sent while paused was missed: while the loading dialog still waits, the grid is asked for again
			if (progressDialog.isShowing()) new RaceGridTask(activity, authToken, raceId).execute();
		}
	}

	private BroadcastReceiver gridReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// ResultHandler chooses between onSuccess and onError for this intent; it is given
			// status 200 here, while the setup receiver passes 201.
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Context context, Intent intent) {
	    			// Every value is read by key and cast directly, so each key must be present
	    			// with the listed type; a missing Integer key fails when it is unboxed.
	    			HashMap<String, Object> gridHash = (HashMap<String, Object>) intent.getSerializableExtra("raceGrid");

	    			String raceNameText = (String) gridHash.get("raceName");
	    			String raceDateText = (String) gridHash.get("raceDate");
	    			String raceTimeText = (String) gridHash.get("raceTime");
	    			String weatherTypeText = (String) gridHash.get("weatherType");
	    			int weatherPercentageNumber = (Integer) gridHash.get("weatherAccuracy");
	    			int setupStyle = (Integer) gridHash.get("setupStyle");
	    			int setupTyres = (Integer) gridHash.get("setupTyres");
	    			int setupGear = (Integer) gridHash.get("setupGear");
	    			int setupSuspensions = (Integer) gridHash.get("setupSuspensions");
	    			int setupWing = (Integer) gridHash.get("setupWing");
	    			int setupPitstops = (Integer) gridHash.get("setupPitstops");

	    			topActionbar.setViewText(3, raceNameText.toUpperCase());
	    			raceName.setText(raceNameText.toUpperCase());
	    			// Takes characters 8 and 9 of the date text, which are the day when the date
	    			// is written year-month-day with a four-digit year.
	    			raceDay.setText(raceDateText.substring(8, 10));
	    			raceMonth.setText(AppHelper.getMonthName(raceDateText));
	    			raceTime.setText(raceTimeText);
	    			
	    			// Set only once a grid has loaded; it opens Future for the same raceId.
	    			showInfoButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent futureIntent = new Intent(activity, Future.class);
							futureIntent.putExtra("raceId", raceId);
							startActivity(futureIntent);
						}
					});
	    			
	    			// The lower-cased weather type picks both the text and the image by name. A
	    			// type of Sunny selects string meteo_sunny and drawable sunny in the
	    			// com.selvinex package.
	    			weatherText.setText(getResources().getIdentifier("meteo_"+weatherTypeText.toLowerCase(), "string", "com.selvinex"));
	    			weatherPercentage.setText(weatherPercentageNumber+"%");
	    			weatherImage.setImageResource(activity.getResources().getIdentifier("com.selvinex:drawable/"+weatherTypeText.toLowerCase(), null, null));
	    			
	    			// Each grid entry is a list of maps. A new adapter replaces the old one on
	    			// every reload rather than updating it.
	    			ArrayList<ArrayList<HashMap<String, Object>>> gridListArrayList = (ArrayList<ArrayList<HashMap<String, Object>>>) gridHash.get("grid");

	    			WaitRaceGridAdapter gridListAdapter = new WaitRaceGridAdapter(activity, gridListArrayList);
	    			gridList.setAdapter(gridListAdapter);

	    			// The server's stored setup overwrites whatever the spinners showed, so after
	    			// a submission they show what was saved. Each value is used as a position and
	    			// must fall within the matching array's range.
	    			tyresSpinner.setSelection(setupTyres);
					wingSpinner.setSelection(setupWing);
					suspensionsSpinner.setSelection(setupSuspensions);
					gearSpinner.setSelection(setupGear);
					styleSpinner.setSelection(setupStyle);
					pitstopSpinner.setSelection(setupPitstops);

	    			// Ends the wait started in onCreate, onResume or the submit button.
	    			progressDialog.dismiss();

				}

				@Override
				public void onError(Context context, int statusCode, AlertDialog.Builder dialogError) {
					// Dismissed for any status. Only 404 changes the error dialog's message; other
					// codes leave the builder's message unchanged here.
					progressDialog.dismiss();
					if(statusCode == 404) {
						progressDialog.dismiss();
						dialogError.setMessage(getString(R.string.waitrace_race_not_found));
					}
				}
			});
		}
	};
	
	private BroadcastReceiver setupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {
					// The dialog stays up on success: the grid is fetched again so the screen
					// shows the stored setup, and gridReceiver then dismisses the dialog.
					Toast.makeText(activity, getString(R.string.waitrace_setup_sent), Toast.LENGTH_SHORT).show();
					new RaceGridTask(activity, authToken, raceId).execute();
				}

				@Override
				public void onError(Context context, int statusCode, AlertDialog.Builder dialogError) {
					// 403 and 404 each get their own message; other statuses leave the builder's
					// message unchanged here.
					progressDialog.dismiss();
					if(statusCode == 403) {
						progressDialog.dismiss();
						dialogError.setMessage(getString(R.string.waitrace_setup_time_ended));
					} else if(statusCode == 404) {
						progressDialog.dismiss();
						dialogError.setMessage(getString(R.string.waitrace_race_not_found));
					}
				}
			});

		}
	};
}
