/*
 * Shows the result of one practice lap as a timed reveal. The first sector row appears at once,
 * sectors two and three after 2 and 4 seconds, the lap verdict after 6 and the laps-left line
 * after 7. The practiceResults extra supplies the three sector times and the lap time (formatted
 * by AppHelper.formatRaceTime), the laps remaining and whether this is the best lap. When
 * general_audio_pref is on (default true), each reveal except the last plays a beep: bip1 for
 * sectors, bip2 for the verdict.
 */
package com.selvinex;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.application.Core;
import com.selvinex.util.AppHelper;

import java.util.HashMap;

public class PracticeResults extends Activity {
	
	private Activity activity;
	private LinearLayout row1;
	private LinearLayout row2;
	private LinearLayout row3;
	private LinearLayout whiteBlock;
	private TextView timeView;
	private TextView bestLapView;
	private TextView lapsLeftView;
	private boolean isBestLap;
	private MediaPlayer beepPlayer1, beepPlayer2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.popup_practicesession_result);
		
		activity = this;
		
		row1 = (LinearLayout)findViewById(R.id.practiceresult_row_t1);
		row2 = (LinearLayout)findViewById(R.id.practiceresult_row_t2);
		row3 = (LinearLayout)findViewById(R.id.practiceresult_row_t3);
		whiteBlock = (LinearLayout)findViewById(R.id.practiceresult_whiteblock);
		
		TextView timeView1 = (TextView)findViewById(R.id.practiceresult_row_time1);
		TextView timeView2 = (TextView)findViewById(R.id.practiceresult_row_time2);
		TextView timeView3 = (TextView)findViewById(R.id.practiceresult_row_time3);
		timeView = (TextView)findViewById(R.id.practiceresult_time);
		bestLapView = (TextView)findViewById(R.id.practiceresult_isbest);
		lapsLeftView = (TextView)findViewById(R.id.practiceresult_laps_left);
		
		Intent intent = getIntent();
		// All keys must be present with these types: lapRemaining as Integer and isBestLap as
		// Boolean, otherwise the unboxing below throws.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> result = 
				(HashMap<String, Object>)intent.getSerializableExtra("practiceResults");
		
		String t1Time = (String)result.get("t1Time");
		String t2Time = (String)result.get("t2Time");
		String t3Time = (String)result.get("t3Time");
		String lapTime = (String)result.get("lapTime");
		int lapsRemaining = (Integer)result.get("lapRemaining");
		isBestLap = (Boolean)result.get("isBestLap");
		
		timeView1.setText(AppHelper.formatRaceTime(t1Time));
		timeView2.setText(AppHelper.formatRaceTime(t2Time));
		timeView3.setText(AppHelper.formatRaceTime(t3Time));
		timeView.setText(AppHelper.formatRaceTime(lapTime));
		
		// Read once into a final local so the delayed runnables all see the same value.
		final boolean audioEnabled = AppHelper
				.getPreferences(activity)
				.getBoolean("general_audio_pref", true);
		
		// The players are created only when audio is on. The checks in the runnables and in
		// onPause rely on that.
		if(audioEnabled) {
			beepPlayer1 = MediaPlayer.create(activity, R.raw.bip1);
			beepPlayer2 = MediaPlayer.create(activity, R.raw.bip2);
			beepPlayer1.start();
		}
		
		// Reveal the sector rows one after another, then the lap result
		Handler handler = new Handler();
		row1.setVisibility(View.VISIBLE);
		// The Handler is created on the main thread, so these runnables already run there.
		// runOnUiThread then executes each body directly.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The same bip1 player is restarted for each sector reveal, at 0, 2 and 4 seconds.
				if(audioEnabled)
					beepPlayer1.start();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						row2.setVisibility(View.VISIBLE);
					}
				});
			}
		}, 2000);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(audioEnabled)
					beepPlayer1.start();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						row3.setVisibility(View.VISIBLE);
					}
				});
			}
		}, 4000);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(audioEnabled)
					beepPlayer2.start();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// isBestLap chooses between the improved and worse texts, and the verdict
						// block appears in the same step.
						if(isBestLap)
							bestLapView.setText(getString(R.string.launchqualify_improved));
						else
							bestLapView.setText(getString(R.string.launchqualify_worse));
						whiteBlock.setVisibility(View.VISIBLE);
					}
				});
			}
		}, 6000);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						lapsLeftView.setVisibility(View.VISIBLE);
					}
				});
			}
		}, 7000);
		
		// The laps-left text is set now, although the view is only shown at 7 seconds. For
		// lapsRemaining 3 it ends in ": 3" after the two string resources.
		lapsLeftView.setText(getString(R.string.general_laps) + " " + getString(R.string.general_something_left) + ": " + lapsRemaining);
		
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
		// The null checks cover the audio-off case, where neither player was created.
		if(beepPlayer1 != null)
			beepPlayer1.stop();
		if(beepPlayer2 != null)
			beepPlayer2.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
	}
}
