/*
 * Shows a race's qualifying session: it fetches the session data, fills the standings list and the
 * user's position, time, gap and weather, and runs a once-a-second countdown to the session's
 * close time. onResume registers the broadcast receiver, creates a Timer and starts
 * GetRaceQualifyTask. The task's result arrives as a broadcast, and onSuccess builds the screen
 * and schedules the countdown on that timer. onPause cancels the timer and unregisters the
 * receiver, so each resume starts a fresh fetch and timer. A qualifying lap is launched in
 * LaunchQualifyLap with request code 1, and a result that reports a launched lap triggers a
 * refetch.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.QualifySideListAdapter;
import com.selvinex.api2.GetRaceQualifyTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Qualify extends Activity{

	private Activity activity;
	private int raceId;
	private String authToken;
	private ProgressDialog progressDialog;
	private TextView timeLeftView, lapsLeftView, poleTimeView, positionView, userTimeView, delayView, weatherTextView;
	private ImageView weatherImage, openCloseImage;
	private Button startLapButton, raceInfoButton;
	private ListView standingsList;
	/**
	 * Last result map from the task. The start-lap click handler reads it at click time, so after
	 * a refetch the lap screen gets the newest values.
	 */
	private HashMap<String, Object> qualifyData;
	/**
	 * Created in onResume and cancelled in onPause and close(). The countdown task runs on this
	 * timer's background thread, which is why it posts its view changes with runOnUiThread.
	 */
	private Timer timer;
	/**
	 * Written on the timer thread and read by the UI-thread runnable posted right after each tick.
	 */
	private String countdownText;
	private TopActionbar topBar;
	
	// Open standings variables
	private boolean standingsHidden = false;
	private LinearLayout standingsContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Core.applyLanguage();
		setContentView(R.layout.activity_qualify);
		Core.getTracker();
		
		activity = this;
		// The dialog is shown at creation and cannot be cancelled, so it stays up until a result
		// arrives; onSuccess and onError both dismiss it.
		progressDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		progressDialog.setCancelable(false);
		// "dummy" is the fallback when no token is stored, the same value SecondSplash treats as
		// not registered. Below, -1 marks a missing race id.
		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
		raceId = getIntent().getIntExtra("raceId", -1);
		
		topBar = (TopActionbar) findViewById(R.id.qualifyTopBar);
		topBar.setViewVisibility(7, View.VISIBLE);
		topBar.setViewVisibility(4, View.GONE);
		topBar.setViewVisibility(5, View.VISIBLE);
		topBar.setViewVisibility(8, View.VISIBLE);
		topBar.setViewVisibility(3, View.VISIBLE);
		topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topBar.setViewText(5, getString(R.string.qualify_title));
		topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		topBar.setTopRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, Future.class);
				i.putExtra("raceId", raceId);
				startActivity(i);
			}
		});
		topBar.setTopInfoOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_qualify));
				AppHelper.trackEvent("Qualifica", "User Input", "click", "Tutorial");
			}
		});
		
		poleTimeView = (TextView) findViewById(R.id.qualifyPolePosition);
		positionView = (TextView) findViewById(R.id.qualifyPositionBig);
		userTimeView = (TextView) findViewById(R.id.qualifyPositionTime);
		delayView = (TextView) findViewById(R.id.qualifyPositionDelay);
		weatherTextView = (TextView) findViewById(R.id.qualifyMeteoText);
		weatherImage = (ImageView) findViewById(R.id.qualifyMeteoImage);
		startLapButton = (Button) findViewById(R.id.qualifyStartLapBtn);
		timeLeftView = (TextView) findViewById(R.id.qualifyTimeLeft);
		lapsLeftView = (TextView) findViewById(R.id.qualifyLapsLeft);
		raceInfoButton = (Button) findViewById(R.id.qualifyRaceInfo);
		standingsList = (ListView) findViewById(R.id.qualifyStandingsListView);
		raceInfoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, Future.class);
				i.putExtra("raceId", raceId);
				startActivity(i);
			}
		});
		
		openCloseImage = (ImageView) findViewById(R.id.qualifyOpenClose);
		standingsContainer = (LinearLayout) findViewById(R.id.qualifyStandingsContainer);
		
		// standingsHidden is read before it is flipped. A tap while hidden shows the container and
		// sets arrow_open, and a tap while shown hides it and sets arrow_close.
		openCloseImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(standingsHidden) {
					standingsContainer.setVisibility(View.VISIBLE);
					openCloseImage.setImageResource(R.drawable.arrow_open);
				}
				else {
					standingsContainer.setVisibility(View.GONE);
					openCloseImage.setImageResource(R.drawable.arrow_close);
				}
				
				standingsHidden = !standingsHidden;
			}
		});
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
		timer.cancel();
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		// Screen tracking
		AppHelper.trackScreen("Qualifica");
		IntentFilter iff= new IntentFilter("com.selvinex.GET_RACE_QUALIFY");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a receiver registered at runtime must declare whether it is
			// exported; NOT_EXPORTED keeps other apps' broadcasts out.
			registerReceiver(receiver, iff, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, iff);
		}
		// A fresh Timer is needed on every resume because onPause cancelled the old one, and a
		// cancelled java.util.Timer rejects new tasks.
		timer = new Timer();
		// The fetch result comes back as a broadcast on the filter above, which is why the
		// receiver is registered before the task starts.
		new GetRaceQualifyTask(activity, authToken, raceId).execute();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context ctx, Intent i) {
			ResultHandler.handleResult(activity, i, 200, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {
					// The map supplies standingsList, userPosition, remainingLaps, the user's time
					// and delay, the close time, the weather, the race name and four setup values.
					qualifyData = (HashMap<String, Object>) intent.getSerializableExtra("qualifyData");
					final ArrayList<HashMap<String,Object>> standings = (ArrayList<HashMap<String, Object>>) qualifyData.get("standingsList");
					// The first entry's time fills the pole view below, so this code relies on the
					// list arriving in qualifying order.
					HashMap<String, Object> standing = standings.get(0);
					
					// Set standings adapter
					standingsList.setAdapter(new QualifySideListAdapter(activity, standings));
					
					// Set dynamic variables
					String raceName = (String) qualifyData.get("raceName");
					final int userPosition = (Integer) qualifyData.get("userPosition");
					int remainingLaps = (Integer) qualifyData.get("remainingLaps");
					String userTime = (String) qualifyData.get("userQualifyTime");
					String userDelay = (String) qualifyData.get("userQualifyDelay");
					final String closeTime = (String) qualifyData.get("qualifyCloseTime");
					String weather = (String) qualifyData.get("qualifyWeather");

					topBar.setViewText(3, raceName.toUpperCase());
					
					// userPosition is 1-based and list rows are 0-based, so position 3 scrolls to
					// row 2.
					standingsList.setSelection(userPosition - 1);
					standingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// The tapped row's team is compared with the teamId saved in
							// preferences, which is 0 if absent. The user's own team opens Stable,
							// and any other team opens ViewOtherTeam with that id.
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
					
					// With laps left, the button opens LaunchQualifyLap. With none, it is greyed
					// out, emptied and made inert, the same treatment the countdown applies when
					// the session ends.
					if(remainingLaps > 0) {
						startLapButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Values are read from qualifyData when the button is tapped, not
								// captured now. The four setup values are unboxed with intValue,
								// so they travel as int extras. Request code 1 is the one
								// onActivityResult checks.
								Intent i = new Intent(activity, LaunchQualifyLap.class);
								i.putExtra("raceId", raceId);
								i.putExtra("raceName", (String) qualifyData.get("raceName"));
								i.putExtra("userTime", (String) qualifyData.get("userQualifyTime"));
								i.putExtra("userPosition", (Integer) qualifyData.get("userPosition"));
								i.putExtra("userDelay", (String) qualifyData.get("userQualifyDelay"));
								i.putExtra("weather", (String) qualifyData.get("qualifyWeather"));
								i.putExtra("remainingLaps", (Integer) qualifyData.get("remainingLaps"));
								i.putExtra("setupWing", ((Integer) qualifyData.get("setupWing")).intValue());
								i.putExtra("setupSuspensions", ((Integer) qualifyData.get("setupSuspensions")).intValue());
								i.putExtra("setupGear", ((Integer) qualifyData.get("setupGear")).intValue());
								i.putExtra("setupTyres", ((Integer) qualifyData.get("setupTyres")).intValue());
								startActivityForResult(i, 1);
							}
						});
					}
					else {
						startLapButton.setBackgroundResource(R.drawable.trm_nine_half_light_gray_img);
						startLapButton.setText("");
						startLapButton.setCompoundDrawables(null, null, null, null);
						startLapButton.setOnClickListener(null);
					}
					
					String poleTime = (String) standing.get("standingQualifyTime");
					poleTimeView.setText(AppHelper.formatRaceTime(poleTime));
					// Appends a degree sign, so position 3 shows as 3°.
					positionView.setText(userPosition + "\u00b0");
					userTimeView.setText(AppHelper.formatRaceTime(userTime));
					// A delay of exactly "0" means the user holds pole, so the pole label is shown
					// in place of a zero gap.
					if(userDelay.equals("0")) {
						delayView.setText(getString(R.string.qualify_pole_position));
					}
					else {
						delayView.setText(AppHelper.formatRaceTime(userDelay));
					}

					// The weather string selects resources by name: the text comes from the string
					// meteo_ plus the lowercased weather, and the image from the drawable with the
					// lowercased weather as its name.
					weatherTextView.setText(getResources().getIdentifier("meteo_" + weather.toLowerCase(), "string", "com.selvinex"));
					weatherImage.setImageResource(activity.getResources().getIdentifier("com.selvinex:drawable/" + weather.toLowerCase(), null, null));
					
					// Runs at once and then every 1000 ms on the timer's thread.
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// closeTime is parsed in the device's default time zone, since no zone
							// is set on the format.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date startTime = new Date();
							Date nowDate = Calendar.getInstance().getTime();
							// If parsing fails, startTime keeps the Date created just before
							// nowDate. The difference is then zero or negative, and the session
							// shows as ended.
							try {
								startTime = sdf.parse(closeTime);
							} catch (ParseException e) {
								Log.e("SelviNex", "Error while parsing date (qualify).");
								e.printStackTrace();
							}
							
							// Worked example: 3725000 ms gives 3725 s, 62 min and 1 h before the
							// subtractions. Minutes become 62 − 60 = 2 and seconds 3725 − 3600 −
							// 120 = 5, so the text is 01:02:05. The divisions are integer
							// divisions on long, so Math.floor only converts an already truncated
							// value.
							long difference = startTime.getTime() - nowDate.getTime();
							int discreteDifferenceSec = (int) Math.floor( difference / 1000 );
							int discreteDifferenceMin = (int) Math.floor( difference / ( 60 * 1000 ));
							int discreteDifferenceH = (int) Math.floor( difference / ( 60 * 60 * 1000 ));

							discreteDifferenceMin = discreteDifferenceMin - 60*discreteDifferenceH;
							discreteDifferenceSec = discreteDifferenceSec - 3600*discreteDifferenceH - 60*discreteDifferenceMin;
							
							String convertedDifferenceH = discreteDifferenceH < 10 ? "0" + discreteDifferenceH : Integer.toString(discreteDifferenceH);
							String convertedDifferenceMin = discreteDifferenceMin < 10 ? "0" + discreteDifferenceMin : Integer.toString(discreteDifferenceMin);
							String convertedDifferenceSec = discreteDifferenceSec < 10 ? "0" + discreteDifferenceSec : Integer.toString(discreteDifferenceSec);
							
							countdownText = convertedDifferenceH + ":"
									+ convertedDifferenceMin + ":"
									+ convertedDifferenceSec;
							// Anything under one second left counts as ended. The button is
							// disabled inside runOnUiThread because this code runs on the timer
							// thread.
							if (difference < 1000) {
								countdownText = getString(R.string.status_ended);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {		
										startLapButton.setBackgroundResource(R.drawable.trm_nine_half_light_gray_img);
										startLapButton.setText("");
										startLapButton.setCompoundDrawables(null, null, null, null);
										startLapButton.setOnClickListener(null);
									}
								});
							}
							// Trim leading zeros and empty hour/minute parts
							else if (discreteDifferenceH < 10){
								// Each step drops characters from the front of HH:MM:SS. 01:02:05
								// becomes 1:02:05. 00:02:05 goes to 0:02:05, then 02:05, then
								// 2:05. 00:00:05 ends as 5. Ten or more hours keeps the full text.
								countdownText = countdownText.substring(1);
								if(discreteDifferenceH < 1){
									countdownText = countdownText.substring(2);
									if(discreteDifferenceMin < 10){
										countdownText = countdownText.substring(1);
										if(discreteDifferenceMin < 1){
											countdownText = countdownText.substring(2);
											if(discreteDifferenceSec < 10){
												countdownText = countdownText.substring(1);
											}
										}
									}
								}
							}
							// Views may only be changed on the UI thread, so each tick posts its
							// latest text there.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									timeLeftView.setText(countdownText);
								}
							});
						}
					}, 0, 1000);
					
					// For 3 laps this reads 3 followed by the localized words for laps and left.
					lapsLeftView.setText(remainingLaps + " " + getString(R.string.general_laps) + " " + getString(R.string.general_something_left));
					
					progressDialog.dismiss();
				}
				
				@Override
				public void onError(Context context, int errorCode,
						AlertDialog.Builder errorDialog) {
					// Every error dismisses the progress dialog; only 404 sets a specific message here.
					progressDialog.dismiss();
					switch (errorCode) {
					case 404:
						progressDialog.dismiss();
						errorDialog.setMessage(getString(R.string.qualify_race_not_found));
						break;
					}
				}
			});
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the start-lap request with a result that reports launchedLap reloads. The progress
		// dialog is shown again until the new broadcast dismisses it.
		if(resultCode == RESULT_OK && requestCode == 1) {
			if(data.getBooleanExtra("launchedLap", false)) {
				progressDialog.show();
				new GetRaceQualifyTask(activity, authToken, raceId).execute();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; close() is still needed to cancel the
		// countdown timer.
		super.onBackPressed();
		close();
	}
	
	/**
	 * Shared by the top bar's back button and onBackPressed, so both paths cancel the timer.
	 */
	private void close() {
		timer.cancel();
		finish();
	}
}
