/*
 * Shows one practice track's setup screen: it requests the session data, fills the track, record,
 * lap-count and finance views from the reply, and lets the player buy more laps or run a lap with
 * the chosen setup. Each request is a task started with the auth token and track id, and each
 * reply comes back as a broadcast caught by one of three receivers, so a receiver must be
 * registered before its task answers. Buying laps triggers a fresh session request, whose receiver
 * redraws the screen and closes the shared loading dialog, while a finished lap opens the results
 * screen. Receivers are removed in onPause and added back in onResume.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.QualifySetupSpinnerAdapter;
import com.selvinex.api2.BuyPractiseLapsTask;
import com.selvinex.api2.PracticeLapTask;
import com.selvinex.api2.PractiseSessionTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.HashMap;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class PracticeSession extends Activity
{
	
	/**
	 * Holds this activity so the anonymous listeners and receivers can pass it as a Context; it is
	 * assigned in onCreate before anything reads it.
	 */
	private Activity activity;
	/**
	 * One loading dialog is shared by all requests: it is created in onCreate, shown again by the
	 * buy button, and dismissed by whichever receiver handles the reply.
	 */
	private ProgressDialog progressDialog;
	private TextView bestTime;
	private TextView bestDate;
	private ImageView thumb;
	private TextView trackName;
	private TextView trackDesc; 
	private TextView lapsLeft;
	private TextView finAmount;
	private TextView finTickets;
	private TextView priceAmount;
	private TextView priceTickets;
	private Button buyLapButton;
	
	private Spinner tyresSpinner;
	private Spinner wingSpinner;
	private Spinner suspensionsSpinner;
	private Spinner gearSpinner;
	private Button startButton;
	
    private TopActionbar topBar;
    /**
     * Read from preferences in onCreate and passed to every task; it is "dummy" when nothing is
     * stored.
     */
    private String authToken;
	/**
	 * Taken from the launching intent's "trackId" extra, and 0 when that extra is absent.
	 */
	private int trackId;
	
	private MenuDrawer menuDrawer;
	private ImageView openCloseButton;

	
	/**
	 * Handles the practice-session reply by filling every view and re-attaching the button
	 * listeners each time a session arrives, so a refresh after buying laps rebuilds the whole
	 * screen.
	 */
	private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			// 200 is the code this reply is handled against; the buy receiver passes 201 instead.
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent)
				{
					// Every key read below must be present, because a missing integer key would
					// throw when its null is unboxed to int.
					HashMap practiceSession = (HashMap) intent.getSerializableExtra("practiceSession");
					
					String name = (String)practiceSession.get("trackName");
					String description = (String)practiceSession.get("trackDescription");
					String trackThumb = (String)practiceSession.get("trackThumb");
					String recordDate = (String)practiceSession.get("trackTeamRecordDate");
					String recordTime = (String)practiceSession.get("trackTeamRecordTime");
					int practiceAmount = (Integer)practiceSession.get("trackPracticeAmount");
					int practiceTickets = (Integer)practiceSession.get("trackPracticeTickets");
					int practiceLaps = (Integer)practiceSession.get("practiceLaps");
					int financeAmount = (Integer)practiceSession.get("financeAmount");
					int financeTickets = (Integer)practiceSession.get("financeTickets");

						trackName.setText(name);
						trackDesc.setText(description);
						

					// isPrivateTrack is set in onCreate, which runs before any reply can arrive.
					// The private track uses a bundled image, and every other track decodes the
					// Base64 thumbnail sent in the reply.
					if ( isPrivateTrack )
					{
						thumb.setImageResource(R.drawable.practice_track_gamecat);
					}
					else
					{
						thumb.setImageBitmap(AppHelper.decodeBase64Bitmap(trackThumb));
					}
					

					// a zero date means the team has no record on this track yet
					if ( recordDate.equals("0000-00-00") == false )
					{
						// bestTime is made visible only here; the no-record branch leaves its
						// visibility as the layout set it and centres the message in bestDate
						// instead.
						bestTime.setVisibility(View.VISIBLE);
						bestTime.setText(AppHelper.formatRaceTime(recordTime));
						bestDate.setText(AppHelper.formatDate(recordDate));

					}
					else
					{
						bestDate.setText(getString(R.string.practicesession_no_records));
						bestDate.setGravity(Gravity.CENTER);
					}
					
					// Zero laps left is drawn in the rosso_nero colour, and any other count in
					// white.
					if ( practiceLaps == 0 )
					{
						lapsLeft.setTextColor(getResources().getColor(R.color.rosso_nero));
					}
					else
					{
						lapsLeft.setTextColor(getResources().getColor(R.color.white));
					}
					
					// Built from two string resources plus the count, so with 3 laps it reads the
					// laps word, the left word, then ": 3".
					lapsLeft.setText(getString(R.string.general_laps) + " " + getString(R.string.general_something_left) + ": " + practiceLaps);
					
					// One listener is shared by the amount and ticket views, so tapping either one
					// opens Finances.
					View.OnClickListener financesClickListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent financesIntent = new Intent(activity, Finances.class);
							startActivity(financesIntent);
						}
					}; 
					
					
					finAmount.setOnClickListener(financesClickListener);
					finTickets.setOnClickListener(financesClickListener);
					
					finAmount.setText(AppHelper.formatMillionsValue(financeAmount));
					finTickets.setText(Integer.toString(financeTickets) + " ");
					priceAmount.setText(AppHelper.formatMillionsValue(practiceAmount));
					priceTickets.setText(Integer.toString(practiceTickets));
					
					
					// The dialog shown here stays up through the purchase and the session reload
					// that follows. It is dismissed by the session receiver's onSuccess or by an
					// error handler.
					buyLapButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							progressDialog.show();
							BuyPractiseLapsTask task = new BuyPractiseLapsTask(activity, authToken, trackId);
							task.execute();
							
							// The analytics label tells the private track apart from the other
							// tracks.
							AppHelper.trackEvent("Setup Pratica", "User Input", "click", isPrivateTrack?"Compra Giri Privato":"Compra Giri Mondiale");

						}
					});
					
					startButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Spinner positions are passed in the order wing, suspensions, tyres,
							// gear, which differs from the order the spinners are declared in.
							// Each position indexes the string array its adapter was built from in
							// onCreate.
							PracticeLapTask task = new PracticeLapTask(activity, authToken, trackId, wingSpinner.getSelectedItemPosition(), suspensionsSpinner.getSelectedItemPosition(), tyresSpinner.getSelectedItemPosition(), gearSpinner.getSelectedItemPosition() );
							task.execute();
						}
					});
									
					// Dismissed only after all views and listeners are set, so the screen becomes
					// usable once it is filled.
					progressDialog.dismiss();
					
				}
				
				@Override
				public void onError(Context context, int error, AlertDialog.Builder alertDialogBuilder) 
				{
					// the error dialog shows instead of the loading one
					progressDialog.dismiss();
					// Only 404 gets its own message here; other codes leave the builder's message
					// unchanged.
					if ( error == 404 )
					{
						progressDialog.dismiss();
						alertDialogBuilder.setMessage(getString(R.string.practicesession_not_found));
					}		
				}
			});
			

		}
	};
	
	/**
	 * Handles the buy-laps reply. On success it shows a toast and starts a new session request,
	 * whose reply goes to sessionReceiver and redraws the lap count and finances.
	 */
	private BroadcastReceiver buyLapsReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Purchases are handled against 201, not 200.
			ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent)
				{
					
					Toast.makeText(activity, getString(R.string.practicesession_laps_bought), Toast.LENGTH_SHORT).show();
					PractiseSessionTask practiceTask = new PractiseSessionTask(activity, authToken, trackId);
					practiceTask.execute();			
				}
				
				@Override
				public void onError(Context context, int error, AlertDialog.Builder alertDialogBuilder) {
					
					// the error dialog shows instead of the loading one
					progressDialog.dismiss();
					// 403 sets the insufficient-funds message and 404 the not-found message; other
					// codes change nothing here.
					if ( error == 403 )
					{
						alertDialogBuilder.setMessage(getString(R.string.practicesession_insufficien_funds));
						progressDialog.dismiss();
					}
					else if ( error == 404 )
					{
						alertDialogBuilder.setMessage(getString(R.string.practicesession_not_found));
						progressDialog.dismiss();
					}
				}
			});
			

		}	
	};
	
	/**
	 * Handles the reply to a practice lap and hands the result map to PracticeResults.
	 */
	private BroadcastReceiver launchLapReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Context context, Intent intent)
				{
					progressDialog.dismiss();
					
					// The "practiceResult" extra is passed on unchanged under the key
					// "practiceResults"; this screen does not read it.
					HashMap results = (HashMap) intent.getSerializableExtra("practiceResult");
					
					Intent result = new Intent(activity, PracticeResults.class);
					result.putExtra("practiceResults", results);
					
					startActivity(result);
					
				}
				
				@Override
				public void onError(Context context, int error, AlertDialog.Builder alertDialogBuilder) {
					
					if ( error == 403 )
					{
						alertDialogBuilder.setMessage(getString(R.string.practicesession_insufficien_funds));
						progressDialog.dismiss();
					}
					else if ( error == 404 )
					{
						alertDialogBuilder.setMessage(getString(R.string.practicesession_not_found));
						progressDialog.dismiss();
					}
				}
			});
			

		}	
	};
	
	/**
	 * Set in onCreate from trackId and read by the session receiver and the buy listener's
	 * analytics label.
	 */
	private boolean isPrivateTrack = false;
	
	/**
	 * Becomes true on the first onPause and is never cleared, so every later onResume re-registers
	 * sessionReceiver.
	 */
	private boolean paused;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Core.applyLanguage();
		
		Core.getTracker();
		
		activity = this;
		
		// The drawer is attached before any findViewById because it installs the content layout
		// that holds all the views looked up below.
		menuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.RIGHT, 1);  
		menuDrawer.setContentView(R.layout.activity_practice_session);
		menuDrawer.setMenuView(R.layout.menu_practice_session);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// The touch bezel spans the full screen width, so a drag starting anywhere across the
		// screen can pull the drawer.
		menuDrawer.setTouchBezelSize(width);
		
		
		openCloseButton = (ImageView) findViewById(R.id.practicesession_openclose);
		openCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				menuDrawer.toggleMenu();
			}
		});
		
		// Swaps the arrow image on every state change so the button matches whether the menu is
		// visible.
		menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			
			@Override
			public void onDrawerStateChange(int oldState, int newState)
			{
				if (menuDrawer.isMenuVisible())
				{
					openCloseButton.setImageResource(R.drawable.arrow_close);
				}
				else
				{
					openCloseButton.setImageResource(R.drawable.arrow_open);
				}
				
				
			}
			
			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels)
			{
			}
		});
		

		// Made non-cancelable so the player cannot close it while a request is pending; only the
		// receivers dismiss it.
		progressDialog = LoadingDialog.showProgress(activity,getString(R.string.loading_progress));
		progressDialog.setCancelable(false);
		
		
		topBar = (TopActionbar)findViewById(R.id.practicesessionTopBar);
    	topBar.setViewVisibility(7, View.VISIBLE);
    	topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
    	topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
    	topBar.setViewVisibility(4, View.GONE);
    	topBar.setViewVisibility(5, View.VISIBLE);
    	topBar.setViewText(5, getString(R.string.practicesession_title));
    	topBar.setViewVisibility(8, View.VISIBLE);
    	topBar.setViewVisibility(3, View.VISIBLE);
    	topBar.setViewText(3, getString(R.string.practicetracks_title));
    	topBar.setTopInfoOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_practice));
			}
		});
		
		
		bestTime = (TextView) findViewById(R.id.practicesession_best_time);
		bestDate = (TextView) findViewById(R.id.practicesession_best_date);
		thumb = (ImageView) findViewById(R.id.practicesession_thumb);
		trackName = (TextView) findViewById(R.id.practicesession_track_name);
		trackDesc = (TextView) findViewById(R.id.practicesession_track_desc);
		lapsLeft = (TextView) findViewById (R.id.practicesession_laps_left);
		finAmount = (TextView) findViewById(R.id.practicesession_fin_amount);
		finTickets = (TextView) findViewById(R.id.practicesession_fin_tickets);
		priceAmount = (TextView) findViewById(R.id.practicesession_price_amount);
		priceTickets = (TextView) findViewById(R.id.practicesession_price_tickets);
		buyLapButton = (Button) findViewById(R.id.practicesession_buy_lap);
		
		tyresSpinner = (Spinner)findViewById(R.id.practicesession_spinner_tyres);
		wingSpinner = (Spinner)findViewById(R.id.practicesession_spinner_wing);
		suspensionsSpinner = (Spinner)findViewById(R.id.practicesession_spinner_suspensions);
		gearSpinner = (Spinner)findViewById(R.id.practicesession_spinner_gear);
		startButton = (Button)findViewById(R.id.practicesession_start);
		
		
		// These arrays define the spinner entries, so a selected position sent with a lap is an
		// index into the matching array.
		String[] tyreTypes = getResources().getStringArray(R.array.qualify_setup_tyre_types);
		String[] wingTypes = getResources().getStringArray(R.array.qualify_setup_wing_types);
		String[] suspensionsTypes = getResources().getStringArray(R.array.qualify_setup_suspension_types);
		String[] gearTypes = getResources().getStringArray(R.array.qualify_setup_gear_types);
		
		tyresSpinner.setAdapter(new QualifySetupSpinnerAdapter(activity, tyreTypes));
		wingSpinner.setAdapter(new QualifySetupSpinnerAdapter(activity, wingTypes));
		suspensionsSpinner.setAdapter(new QualifySetupSpinnerAdapter(activity, suspensionsTypes));
		gearSpinner.setAdapter(new QualifySetupSpinnerAdapter(activity, gearTypes));
		
        SharedPreferences preferences = AppHelper.getPreferences(activity);
        authToken = preferences.getString("authToken", "dummy");
        trackId = getIntent().getIntExtra("trackId", 0);
        
        Log.d("SelviNex", "trackId = " + trackId);
		
		// a track id of 0 stands for the private practice track
		if ( trackId == 0 )
		{
			isPrivateTrack = true;
		}
		else
		{
			isPrivateTrack = false;
		}

		
		// Only the session receiver is registered here, and onResume, which always follows, sends
		// the session request. On API 33 and above the receiver is not exported, so broadcasts
		// from other apps are not delivered to it.
		IntentFilter filter = new IntentFilter("com.selvinex.GET_PRACTICE_SESSION");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sessionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sessionReceiver, filter);
		}
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// All three receivers are removed together because onResume always runs before this and
		// registers all of them, so no reply updates the screen while it is in the background.
		unregisterReceiver(sessionReceiver);
		unregisterReceiver(buyLapsReceiver);
		unregisterReceiver(launchLapReceiver);		
		paused = true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		Core.applyLanguage();
		AppHelper.trackScreen("Setup Pratica");
		
		// onCreate registered the session receiver; it is registered again only after onPause removed it
		if ( paused )
		{
			IntentFilter filter = new IntentFilter("com.selvinex.GET_PRACTICE_SESSION");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(sessionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(sessionReceiver, filter);
			}
		}
		
		// The session request is sent after sessionReceiver is registered so its reply is not
		// missed. It runs on every resume, so returning from Finances or PracticeResults reloads
		// laps and money.
		PractiseSessionTask practiceTask = new PractiseSessionTask(activity, authToken, trackId);
		practiceTask.execute();
		
		// The buy and lap receivers are registered on every resume and removed on every pause, so
		// they are live only while the screen is in front.
		IntentFilter filter2 = new IntentFilter("com.selvinex.BUY_PRACTICE_LAPS");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(buyLapsReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(buyLapsReceiver, filter2);
		}
		
		IntentFilter filter3 = new IntentFilter("com.selvinex.LAUNCH_PRACTICE_LAP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(launchLapReceiver, filter3, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(launchLapReceiver, filter3);
		}
	}
	
	
}
