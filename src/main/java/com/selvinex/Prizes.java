/*
 * Shows the prize amounts and race prize list for the player's tournament. onResume registers a
 * receiver for the data broadcast and then starts the prizes request. The receiver either fills
 * the top bar, the three prize amounts and the list, or shows an error dialog for the result code.
 * onPause removes the receiver, so a reply arriving in the background is dropped and the request
 * is repeated on the next resume.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.PrizesAdapter;
import com.selvinex.api2.PrizesTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Prizes extends Activity
{
	
	private Activity activity;
	private TextView driversChampsText;
	private TextView teamsChampsText;
	private TextView facebookPrizeText;
	private ListView prizesList;
	private TopActionbar topBar;
	private String authToken;
	
	private BroadcastReceiver prizesReceiver = new BroadcastReceiver() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Defaults to 0 when the extra is missing, which then leads to the unknown-error
			// dialog below.
			int resultCode = intent.getIntExtra("resultCode", 0);

			AppHelper.logInfo("SelviNex", "received");

			// Built for every broadcast but shown only for an error code; its single button just
			// closes it.
			AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(activity);
			errorDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(
						DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			// Codes not listed in this chain, such as 403, fall through with no dialog and no view
			// update.
			if ( resultCode == 200 )
			{
				HashMap results = (HashMap) intent.getSerializableExtra("prizes");
				
				AppHelper.logInfo("SelviNex", "read");
				
				String tournamentCode = (String)results.get("tournamentCode");
				int tournamentPrizeDrivers = (Integer)results.get("tournamentPrizeDrivers");
				int tournamentPrizeTeams = (Integer)results.get("tournamentPrizeTeams");
				int facebookInvitePrize = (Integer)results.get("facebookInvitePrize");
				// Passed as-is to PrizesAdapter, which builds the list rows.
				ArrayList racePrizes = (ArrayList)results.get("racePrizes");
				
				// Splits the code at its first dot and keeps the dot in the second part, so "3.12"
				// puts "3" after the level label and ".12" in the next slot. A code without a dot
				// makes indexOf return -1 and substring throw.
				String tournamentIdPart1 = tournamentCode.substring(0, tournamentCode.indexOf("."));
				String tournamentIdPart2 = tournamentCode.substring(tournamentCode.indexOf("."));
				
				topBar.setViewText(2, getString(R.string.level_short)+ " " + tournamentIdPart1);
				topBar.setViewText(3, tournamentIdPart2);
				
				// The two championship prizes go through the millions formatter, while the
				// Facebook invite prize is shown as a plain integer.
				driversChampsText.setText(AppHelper.formatMillionsValue(tournamentPrizeDrivers));
				teamsChampsText.setText(AppHelper.formatMillionsValue(tournamentPrizeTeams));
				facebookPrizeText.setText(Integer.toString(facebookInvitePrize));
				
				prizesList.setAdapter(new PrizesAdapter(activity, racePrizes));
				
			}
			else if ( resultCode == 400 )
			{
				errorDialogBuilder.setMessage(getString(R.string.unknown_error));
				AlertDialog errorDialog = errorDialogBuilder.create();
				errorDialog.show();
				return;
			}
			else if ( resultCode == 401 )
			{
				errorDialogBuilder.setMessage(getString(R.string.session_expired));
				AlertDialog errorDialog = errorDialogBuilder.create();
				errorDialog.show();
				return;
			}
			else if ( resultCode == 0 )
			{
				errorDialogBuilder.setMessage(getString(R.string.unknown_error));
				AlertDialog errorDialog = errorDialogBuilder.create();
				errorDialog.show();
				return;
			}
			else if ( resultCode == -1 )
			{
				errorDialogBuilder.setMessage(getString(R.string.unknown_error));
				AlertDialog errorDialog = errorDialogBuilder.create();
				errorDialog.show();
				return;
			}
			else if ( resultCode == -2 )
			{
				errorDialogBuilder.setMessage(getString(R.string.connection_timeout));
				AlertDialog errorDialog = errorDialogBuilder.create();
				errorDialog.show();
				return;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Core.applyLanguage();
		
		setContentView(R.layout.activity_prizes);
		
		Core.getTracker();
		
		activity = this;
		
		
		SharedPreferences preferences = AppHelper.getPreferences(activity);
        authToken = preferences.getString("authToken", "dummy");
		
		topBar = (TopActionbar)findViewById(R.id.prizes_topbar);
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
    	topBar.setViewText(5, getString(R.string.prizes_title));
    	topBar.setViewVisibility(8, View.VISIBLE);
    	topBar.setViewVisibility(3, View.VISIBLE);
    	topBar.setViewVisibility(2, View.VISIBLE);
    	topBar.setTopRightTextLGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    	topBar.setTopRightTextRGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    	topBar.setTopInfoOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_standings));
			}
		});
		
		driversChampsText = (TextView)findViewById(R.id.prizes_champs_drivers);
		teamsChampsText = (TextView)findViewById(R.id.prizes_champs_teams);
		facebookPrizeText = (TextView)findViewById(R.id.prizes_fb_friend);
		prizesList = (ListView)findViewById(R.id.prizes_list);
		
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
		AppHelper.trackScreen("Premi");
		// Matches the registration in onResume, which always runs before a pause.
		unregisterReceiver(prizesReceiver);
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		
		
		Core.applyLanguage();
		
		// The receiver is registered before the task starts so the reply is not missed. On API 33
		// and above it is not exported, so broadcasts from other apps are not delivered to it.
		IntentFilter filter = new IntentFilter("com.selvinex.GET_DATA");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(prizesReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(prizesReceiver, filter);
		}
		
		// Runs on every resume, so the prizes are fetched again each time the screen comes back to
		// the front.
		PrizesTask task = new PrizesTask(activity, authToken);
		task.execute();
	}
	
}
