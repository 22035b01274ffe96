/*
 * Shows the details of one upcoming race: circuit picture, name, laps, length, description, the
 * qualifying and race day and time, and the track record. onCreate wraps the layout in a
 * right-side sliding menu, sets up the top bar, shows a non-cancelable progress dialog, registers
 * raceInfoReceiver and then starts a RaceInfoTask for the raceId in the launching intent. The
 * result comes back as a GET_RACE_INFO broadcast, which the receiver unpacks into the views before
 * it dismisses the progress. onPause removes the receiver and onResume adds it back, asking for
 * the data again if the progress is still up, because a broadcast sent while no receiver is
 * registered is not delivered.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.RaceInfoTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.HashMap;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class Future extends Activity {

	/**
	 * Holds this activity so the anonymous listeners and receivers can pass it to the helpers.
	 */
	private Activity activity;
    private ImageView raceImage;
    private TextView raceName;
    private TextView raceLaps;
    private TextView raceLength;
    private TextView raceTexts;
    private TextView qualifyDateNum;
    private TextView qualifyDateMonth;
    private TextView qualifyHour;
    private TextView raceDateNum;
    private TextView raceDateMonth;
    private TextView raceHour;
    private TextView bestLapDate;
    private TextView bestLapDriver;
    private TextView bestLapTeam;
    private TextView bestLapTime;
    
	private TopActionbar topActionbar;
	
	/**
	 * Whether it is still showing is how onResume tells that the race data has not been handled
	 * yet; only the receiver's callbacks dismiss it.
	 */
	private ProgressDialog progressDialog;
	
	private MenuDrawer menuDrawer;
	private ImageView openCloseButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//applico la lingua salvata
		Core.applyLanguage();
		
		//avvio il tracker per l'app
		Core.getTracker();
		
		//setto l'activity
		activity = this;
		
		//inizializzo il menu drawer
		menuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.RIGHT, 1);
        // The layout is set through the drawer instead of Activity.setContentView, so every
        // findViewById below depends on this call having run first.
        menuDrawer.setContentView(R.layout.activity_future);
        menuDrawer.setMenuView(R.layout.menu_future);
        
        //setto la dimensione di trascinamento del menu a tutta larghezza
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Using the full display width in pixels as the bezel lets a drag start anywhere on the
        // screen; on a display 1080 pixels wide the bezel is 1080.
        menuDrawer.setTouchBezelSize(width);
        
        //ad ogni cambio di stato del drawer
        menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// Swaps the arrow to match the menu after each state change; openCloseButton is
				// read when the listener fires, so assigning it a few lines below is enough as
				// long as no state change happens before then.
				if(menuDrawer.isMenuVisible()){
					openCloseButton.setImageResource(R.drawable.arrow_close);
				} else {
					openCloseButton.setImageResource(R.drawable.arrow_open);
				}
			}
		});
        openCloseButton = (ImageView) findViewById(R.id.futureOpenClose);
        
		//inizializzo la topbar (visibilità degli elementi per indice)
		this.topActionbar = (TopActionbar) findViewById(R.id.futureTopBar);
		// Index 3 is made visible here and later gets the race name in onSuccess, while index 5
		// takes the screen title set just below.
		topActionbar.setViewVisibility(9, View.INVISIBLE);
		topActionbar.setViewVisibility(7, View.VISIBLE);
		topActionbar.setViewVisibility(8, View.VISIBLE);
		topActionbar.setViewVisibility(3, View.VISIBLE);
		topActionbar.setViewVisibility(4, View.GONE);
		topActionbar.setViewVisibility(5, View.VISIBLE);
		
		//setto la stringa
		topActionbar.setViewText(5, getString(R.string.future_title));
		
		//setto l'action sul bottone indietro
		topActionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        //mostro il loading dialog
        this.progressDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
        // Not cancelable, so the user cannot close it before the data arrives, and onResume can
        // rely on it still showing to mean no answer has been handled.
        progressDialog.setCancelable(false);
        
        //prendo le variabili
        raceImage = (ImageView)findViewById(R.id.futureRaceImage);
        raceName = (TextView)findViewById(R.id.futureRaceName);
        raceLaps = (TextView)findViewById(R.id.futureRaceLaps);
        raceLength = (TextView)findViewById(R.id.futureRaceLenght);
        raceTexts = (TextView)findViewById(R.id.futureRaceTexts);
        qualifyDateNum = (TextView)findViewById(R.id.futureQualifyDateNum);
        qualifyDateMonth = (TextView)findViewById(R.id.futureQualifyDateMon);
        qualifyHour = (TextView)findViewById(R.id.futureQualifyHour);
        raceDateNum = (TextView)findViewById(R.id.futureRaceDateNum);
        raceDateMonth = (TextView)findViewById(R.id.futureRaceDateMon);
        raceHour = (TextView)findViewById(R.id.futureRaceHour);
        bestLapDate = (TextView)findViewById(R.id.futureBestLapDate);
        bestLapDriver = (TextView)findViewById(R.id.futureBestLapDriver);
        bestLapTeam = (TextView)findViewById(R.id.futureBestLapTeam);
        bestLapTime = (TextView)findViewById(R.id.futureBestLapTime);
        
        //aggiungo il listener per il bottone apri chiudi
        openCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDrawer.toggleMenu();
			}
		});

        //recupero il token di auth
  		SharedPreferences preferences = AppHelper.getPreferences(activity);
  		// Falls back to the literal "dummy" when no token is stored; the value goes to
  		// RaceInfoTask unchanged.
  		String authToken = preferences.getString("authToken", "dummy");
  		
  		// Defaults to 0 when the launching intent carries no raceId.
  		int raceId = (getIntent().getIntExtra("raceId", 0));
  		
  		//faccio partire il receiver del recupero info gara
  		IntentFilter raceInfoIntentFilter = new IntentFilter("com.selvinex.GET_RACE_INFO");
  		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
  		// are not delivered to it; older versions have no such flag and use the two-argument call.
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
  			this.registerReceiver(raceInfoReceiver, raceInfoIntentFilter, Context.RECEIVER_NOT_EXPORTED);
  		} else {
  			this.registerReceiver(raceInfoReceiver, raceInfoIntentFilter);
  		}
  		
  		// The task starts only after the receiver is registered, so its result broadcast has
  		// someone listening.
  		RaceInfoTask raceInfoTask = new RaceInfoTask(activity, authToken, raceId);
  		raceInfoTask.execute(); 
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with reportActivityStop in onStop so Google Analytics sees when this screen starts
		// and stops.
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
		
		//rimuovo i receivers
		this.unregisterReceiver(raceInfoReceiver);
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//applico la lingua salvata
		Core.applyLanguage();
		
		//Setto il tracker locale
		AppHelper.trackScreen("Gara Futura");
		
		//riagiungo i receivers tolti in onPause (al primo resume è ancora registrato quello di onCreate)
		if (paused) {
			// Same filter and API-level branch as in onCreate; a task started again here reads the
			// token and raceId afresh from preferences and the intent, with the same fallbacks.
			IntentFilter raceInfoIntentFilter = new IntentFilter("com.selvinex.GET_RACE_INFO");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				this.registerReceiver(raceInfoReceiver, raceInfoIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.registerReceiver(raceInfoReceiver, raceInfoIntentFilter);
			}
			//il risultato arrivato in pausa è perso: se il progress è ancora aperto lo richiedo di nuovo
			if (progressDialog.isShowing()) new RaceInfoTask(activity, AppHelper.getPreferences(activity).getString("authToken", "dummy"), getIntent().getIntExtra("raceId", 0)).execute();
		}
	}
	
	//handlers
	private BroadcastReceiver raceInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ResultHandler gets 200 as the expected code and calls onSuccess or onError;
			// onSuccess reads the raceInfo extra from the intent it is given.
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Context context, Intent intent) {

					//prendo l'array
					HashMap<String, Object> raceInfo = (HashMap<String, Object>) intent.getSerializableExtra("raceInfo");
					
					//scompongo
					String raceNamePrev = (String)raceInfo.get("raceName");
					String raceDate = (String)raceInfo.get("raceDate");
					String raceTime = (String)raceInfo.get("raceTime");
					// Every value is cast to its expected type before any view changes; a missing
					// raceLaps or trackLength makes the Integer unboxing throw
					// NullPointerException, and a value of another type throws ClassCastException.
					int numLapsRacePrev = (Integer)raceInfo.get("raceLaps");
					String qualifyDate = (String)raceInfo.get("qualifyDate");
					String qualifyTime = (String)raceInfo.get("qualifyTime");
					String circuitName = (String)raceInfo.get("trackName");
					String circuitDescription = (String)raceInfo.get("trackDesc");
					int circuitLenght = (Integer)raceInfo.get("trackLength");
					String circuitThumb = (String)raceInfo.get("trackThumb");
					String bestLapDateString = (String)raceInfo.get("trackRecordDate");
					String bestLapDriverString = (String)raceInfo.get("trackRecordDriverName");
					String bestLapTeamString = (String)raceInfo.get("trackRecordTeamName");
					String bestLapTimeString = (String)raceInfo.get("trackRecordTime");
					
					//setto il nome della gara
					topActionbar.setViewText(3, raceNamePrev.toUpperCase());
					
					//carico l'immagine
					raceImage.setImageBitmap(AppHelper.decodeBase64Bitmap(circuitThumb));
					
					//setto i dati
					raceName.setText(circuitName.toUpperCase());
					// Numbers get a leading space and the length an "m" suffix: 58 laps show as "
					// 58" and a length of 5412 as " 5412m".
					raceLaps.setText(" " + Integer.toString(numLapsRacePrev));
					raceLength.setText(" " + Integer.toString(circuitLenght) + "m");
					raceTexts.setText( circuitDescription );
					
					//setto parti qualy
					String qualifyDateNumText = qualifyDate.substring(8);
					// The day number above is everything from index 8 on, so a ten-character date
					// string gives its last two characters, and one shorter than 8 characters
					// throws StringIndexOutOfBoundsException; the month name comes from the whole
					// string.
					String qualifyDateMonthText = AppHelper.getMonthName(qualifyDate);
					qualifyDateNum.setText(qualifyDateNumText);
					qualifyDateMonth.setText(qualifyDateMonthText);
					qualifyHour.setText(qualifyTime);
					
					//setto parti gara
					String raceDateNumString = raceDate.substring(8);
					String raceDateMonthString = AppHelper.getMonthName(raceDate);
					raceDateNum.setText(raceDateNumString);
					raceDateMonth.setText(raceDateMonthString);
					raceHour.setText(raceTime);
					
					//formatto la data
					String bestLapDataOut = AppHelper.formatDate(bestLapDateString);
					// The track record date and time go through the AppHelper formatters, while
					// the driver and team are upper-cased like the other names.
					bestLapDate.setText(bestLapDataOut);
					bestLapDriver.setText(bestLapDriverString.toUpperCase());
					bestLapTeam.setText(bestLapTeamString.toUpperCase());
					bestLapTime.setText(AppHelper.formatRaceTime(bestLapTimeString));
					
					//dismetto il progress
					progressDialog.dismiss();
				}
				
				@Override
				public void onError(Context context, int errorCode, AlertDialog.Builder simpleAlert) {
					//chiudo il progress per ogni errore (il dialog d'errore resta)
					progressDialog.dismiss();
					// Only a 404 replaces the alert text with the race-not-found message; for
					// other codes the builder keeps whatever ResultHandler put in it.
					if(errorCode == 404){
						//chiudo il progress
						progressDialog.dismiss();
						
						simpleAlert.setMessage(getString(R.string.future_race_not_found));
					}
				}
			});
		}
	};
	
	private boolean hasData = false;
	
	/**
	 * False until the first onPause and true from then on; it tells onResume whether the receiver
	 * from onCreate is still registered or must be registered again.
	 */
	private boolean paused;
	
	
	
}
