/*
 * Shows another team's profile. On each resume it registers two broadcast receivers and starts
 * TeamInfoTask, whose broadcast fills the car image, driver card, results and an affiliation
 * panel. The panel's buttons start AffiliateRequestTask or AffiliateAnswerTask. Their broadcast
 * reaches affiliationReceiver, which shows a toast and reloads the team info so the panel is
 * rebuilt from the new status. The receivers live only between onResume and onPause, and authToken
 * and teamId are read once in onCreate and shared by every task started here.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.AffiliateAnswerTask;
import com.selvinex.api2.AffiliateRequestTask;
import com.selvinex.api2.TeamInfoTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.Team;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

/**
 * Screen for the team named by the teamId extra. It can open another copy of itself for an
 * affiliated team, and uses the root extra so that at most one such copy is stacked on top of the
 * first.
 */
public class ViewOtherTeam extends Activity {

	/**
	 * STANDARD
	 */
	private Activity activity;
	/**
	 * Custom bar whose parts are addressed by integer index: index 3 gets the stable title here,
	 * and index 5 gets the team name once data arrives.
	 */
	private TopActionbar topBar;
	
	/**
	 * SPECIFIC
	 */

	// CAR
	private ImageView carImage;

	// DRIVER CARD
	private TextView driverName;
	/**
	 * Filled with a drawable whose name is built from the truncated driver average.
	 */
	private ImageView driverSkill;
	/**
	 * Filled the same way from the truncated staff average; the field is shadowed by a local of
	 * the same name inside the receiver.
	 */
	private ImageView teamAverage;
	/**
	 * Shows the HQ average as text with one decimal, not as an icon.
	 */
	private TextView buildingsAverage;
	
	// RESULTS
	private TextView driverChampions;
	private TextView builderChampions;
	private TextView racesWon;
	private TextView racesSecond;
	private TextView racesThird;
	private TextView poles;
	private TextView driverPosition;
	private TextView teamPosition;
	
	// AFFILIATION
	private LinearLayout affiliationBlock; 
	private TextView affiliationText1;
	private TextView affiliationText2;
	private TextView affiliationText3;
	private TextView affiliationText4;
	private Button sendRequestButton;
	private Button confirmButton;
	private Button declineButton;
	
	/**
	 * Read from preferences in onCreate, with "dummy" when the key is absent, and passed unchanged
	 * to every task this screen starts.
	 */
	private String authToken;
	/**
	 * Team shown here, 0 when the extra is missing. It is also the target of the affiliation
	 * request and answer tasks, so those always act on the team being viewed.
	 */
	private int teamId;
	/**
	 * Defaults to true when the extra is absent, so a screen opened from elsewhere counts as root;
	 * copies opened from the affiliation panel are given false.
	 */
	private boolean isRoot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Language is applied before setContentView, so the layout is inflated only after that
		// call; onResume applies it again each time the screen returns.
		super.onCreate(savedInstanceState);

		// APPLY LANGUAGE SETTINGS
		Core.applyLanguage();

		// LOAD VIEW
		setContentView(R.layout.activity_other_team);

		// SETUP TRACKER
		Core.getTracker();

		// SETUP ACTIVITY REF
		activity = this;
		
		/**
		 * TOP BAR SETUP
		 */
		topBar = (TopActionbar) findViewById(R.id.otherteam_topbar);
		topBar.setViewVisibility(9, View.INVISIBLE);
		// - left button
		topBar.setViewVisibility(7, View.VISIBLE);
		topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		// The back button only finishes this activity, returning to whatever screen started it,
		// including a root copy of this same screen.
		topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// - remaining elements and title
		topBar.setViewVisibility(4, View.GONE);
		topBar.setViewVisibility(5, View.VISIBLE);
		topBar.setViewVisibility(8, View.VISIBLE);
		topBar.setViewVisibility(3, View.VISIBLE); 
		topBar.setViewText(3, getString(R.string.stable_title));
		
		/**
		 * FIND AND DEFINE VIEWS 
		 */
		carImage = (ImageView) findViewById(R.id.otherteam_car_image);
		// Every id must exist in activity_other_team. findViewById returns null for a missing id,
		// and the receiver would then fail on first use.
		driverName = (TextView) findViewById(R.id.otherteam_driver_name);
		driverSkill = (ImageView) findViewById(R.id.otherteam_driver_skill);
		teamAverage = (ImageView) findViewById(R.id.otherteam_team_average);
		buildingsAverage = (TextView) findViewById(R.id.otherteam_buildings_average);
		driverChampions = (TextView) findViewById(R.id.otherteam_drivrer_champions);
		builderChampions = (TextView) findViewById(R.id.otherteam_builders_champions);
		racesWon = (TextView) findViewById(R.id.otherteam_races_won);
		racesSecond = (TextView) findViewById(R.id.otherteam_races_second);
		racesThird = (TextView) findViewById(R.id.otherteam_races_third);
		poles = (TextView) findViewById(R.id.otherteam_poles);
		driverPosition = (TextView) findViewById(R.id.otherteam_driver_position);
		teamPosition = (TextView) findViewById(R.id.otherteam_team_position);
		affiliationBlock = (LinearLayout) findViewById(R.id.otherteam_affiliation_block); 
		affiliationText1 = (TextView) findViewById(R.id.otherteam_affiliation_text_1); 
		affiliationText2 = (TextView) findViewById(R.id.otherteam_affiliation_text_2); 
		affiliationText3 = (TextView) findViewById(R.id.otherteam_affiliation_text_3); 
		affiliationText4 = (TextView) findViewById(R.id.otherteam_affiliation_text_4); 
		sendRequestButton = (Button) findViewById(R.id.otherteam_affiliation_send_request); 
		confirmButton = (Button) findViewById(R.id.otherteam_affiliation_confirm); 
		declineButton = (Button) findViewById(R.id.otherteam_affiliation_decline); 
		
		/**
		 * RETRIEVE DATA
		 */
		// AUTH TOKEN
		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
		// TEAM ID
		teamId = getIntent().getIntExtra("teamId", 0);
		// ROOT MODE
		isRoot = getIntent().getBooleanExtra("root", true);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so the analytics session spans exactly the
        // visible lifetime.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    /**
     * Must mirror the registrations in onResume: unregistering a receiver that is not registered
     * throws IllegalArgumentException. Broadcasts sent while paused are not received here.
     */
    @Override
	protected void onPause() {
		super.onPause();
		// UNREGISTER RECEIVERS
		unregisterReceiver(teamInfoReceiver);
		unregisterReceiver(affiliationReceiver);
	}
    
    @Override
	protected void onResume() {
		// Receivers are registered before TeamInfoTask starts, so its result broadcast cannot
		// arrive before anything is listening. The reload on every resume also picks up changes
		// made on other screens.
		super.onResume();
		// APPLY LANGUAGE SETTINGS
		Core.applyLanguage();
		// TRACK SCREEN VIEW
        AppHelper.trackScreen("Altra Scuderia");
		// DEFINE RECEIVER FILTER
		IntentFilter receiverFilter = new IntentFilter("com.selvinex.GET_TEAM_INFO");
		// REGISTER RECEIVER
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the not-exported flag limits delivery to broadcasts from this app; older
			// versions use the two-argument form.
			registerReceiver(teamInfoReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(teamInfoReceiver, receiverFilter);
		}
		// DEFINE RECEIVER FILTER
		IntentFilter receiverFilter2 = new IntentFilter("com.selvinex.POST_DATA");
		// REGISTER RECEIVER
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(affiliationReceiver, receiverFilter2, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(affiliationReceiver, receiverFilter2);
		}
		// START TEAM INFO LOADING ASYNC TASK
		new TeamInfoTask(activity, authToken, teamId).execute();
	}
	
	/**
	 * RECEIVERS
	 */
	private BroadcastReceiver teamInfoReceiver = new BroadcastReceiver() {
		// Hands 200 to ResultHandler.handleResult together with a callback. The screen is filled
		// only in onSuccess; onError leaves the views as they were.
		@Override
		public void onReceive(Context context, Intent intent) {
			// CHECK IF WE HAVE HAD A RESULT FROM THE API DESIRED OR ERROR
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				@Override
				public void onSuccess(Context context, Intent intent) {
					// The team arrives as a Parcelable under "teamInfo" and is read only inside
					// this callback.
					final Team team = intent.getParcelableExtra("teamInfo");
					// SET TEAM VALUES
					String teamName = team.getTeamName();
					String driverName = team.getDriverName();
					// The casts truncate rather than round: a driver average of 4.8 becomes 4 and
					// selects the icon named "ico_4_7".
					int driverAverage = (int) team.getDriverAverage();
					int teamAverage = (int) team.getStaffAverage();
					// Kept as a float and formatted with %.1f in the default locale, so 3.25 shows
					// as "3.3", or "3,3" where a comma is the decimal separator.
					float hqAverage = team.getHqAverage();
					int champions = team.getResultsTournamentDriver();
					int teamChampions = team.getResultsTournamentTeam();
					int posPole = team.getResultsRacesPoles();
					int posFirst = team.getResultsRacesWins();
					int posSecond = team.getResultsRacesSeconds();
					int posThird = team.getResultsRacesThirds();
					String colorCode1 = team.getPrimaryColor();
					String colorCode2 = team.getSecondaryColor();
					int affiliateStatus = team.getAffiliateStatus();
					String affiliateName = team.getAffiliateTeamName();
					final int affiliateId = team.getAffiliateTeamId();
					int position = team.getTournamentPositionDriver();
					int teamPosition = team.getTournamentPositionTeam();
					/**
					 * APPLY VALUES 
					 */
					// - set team name
					topBar.setViewText(5, teamName.toUpperCase());
					// - set car resources
					carImage.setImageResource(
							getResources().getIdentifier(
									"car_"+colorCode1+"_"+colorCode2+"_big",
									"drawable", 
									"com.selvinex"
							)
					);
					// Qualified with ViewOtherTeam.this because the local String driverName
					// shadows the field; teamAverage and teamPosition below need the same care.
					ViewOtherTeam.this.driverName.setText(driverName.toUpperCase());
					// Drawables are resolved by name at run time. The car uses the same scheme, so
					// colors "red" and "blue" would give "car_red_blue_big". getIdentifier returns
					// 0 when no drawable has that name.
					driverSkill.setImageResource(getResources().getIdentifier(
							"ico_" + driverAverage + "_" + 7,
							"drawable",
							"com.selvinex"
					));
					ViewOtherTeam.this.teamAverage.setImageResource(getResources().getIdentifier(
							"ico_" + teamAverage + "_" + 7,
							"drawable",
							"com.selvinex"
					));
					buildingsAverage.setText(String.format("%.1f", hqAverage));
					driverChampions.setText(Integer.toString(champions));
					builderChampions.setText(Integer.toString(teamChampions));
					racesWon.setText(Integer.toString(posFirst));
					racesSecond.setText(Integer.toString(posSecond));
					racesThird.setText(Integer.toString(posThird));
					poles.setText(Integer.toString(posPole));
					// Positions get a degree-sign ordinal suffix, so position 3 shows as "3°".
					driverPosition.setText(Integer.toString(position)+"°");
					ViewOtherTeam.this.teamPosition.setText(Integer.toString(teamPosition)+"°");
					// CHOOSE AFFILIATION BODY
					switch(affiliateStatus) {
						// affiliateStatus chooses one of four panel layouts. Every branch sets the
						// visibility of all four texts and all three buttons, because the same
						// views are reused on each reload. Any other status leaves the panel as
						// the previous load left it.
						case 0: // not affiliated
							affiliationText1.setText(getString(R.string.otherteam_affiliation_not_affiliated));
							affiliationText1.setTextSize(16);
							affiliationText1.setVisibility(View.VISIBLE);
							affiliationText2.setVisibility(View.GONE);
							affiliationText3.setVisibility(View.GONE);
							affiliationText4.setVisibility(View.GONE);
							/**
							 * ON CLICK ACTIONS
							 */
							sendRequestButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
		    						// - send affiliation request
		    						new AffiliateRequestTask(activity, authToken, teamId).execute();
								}
							});
							// Cleared because an earlier load in status 200 may have set a click
							// listener on the block.
							affiliationBlock.setOnClickListener(null);
							sendRequestButton.setVisibility(View.VISIBLE);
							confirmButton.setVisibility(View.GONE);
							declineButton.setVisibility(View.GONE);
							break;
						// While a request is pending the panel offers no action, since all three
						// buttons are hidden.
						case 100: // request sent, waiting
							affiliationText1.setText(getString(R.string.otherteam_affiliation_waiting));
							affiliationText1.setTextSize(16);
							affiliationText1.setVisibility(View.VISIBLE);
							affiliationText2.setVisibility(View.GONE);
							affiliationText3.setVisibility(View.GONE);
							affiliationText4.setVisibility(View.GONE);
							/**
							 * ON CLICK ACTIONS
							 */
							affiliationBlock.setOnClickListener(null);
							sendRequestButton.setVisibility(View.GONE);
							confirmButton.setVisibility(View.GONE);
							declineButton.setVisibility(View.GONE);
							break;
						// Both answer buttons send AffiliateAnswerTask for the viewed teamId, with
						// true to confirm and false to decline.
						case 150: // request received
							affiliationText1.setText(teamName.toUpperCase());
							affiliationText2.setText(getString(R.string.otherteam_affiliation_received));
							affiliationText1.setTextSize(18);
							affiliationText2.setTextSize(16);
							affiliationText1.setVisibility(View.VISIBLE);
							affiliationText2.setVisibility(View.VISIBLE);
							affiliationText3.setVisibility(View.GONE);
							affiliationText4.setVisibility(View.GONE);
							/**
							 * ON CLICK ACTIONS
							 */
							sendRequestButton.setVisibility(View.GONE);
							confirmButton.setVisibility(View.VISIBLE);
							declineButton.setVisibility(View.VISIBLE);
							// - answer to affiliation: confirm
							confirmButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new AffiliateAnswerTask(activity, authToken, teamId, true).execute();
								}
							});
							// - answer to affiliation: decline
							declineButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new AffiliateAnswerTask(activity, authToken, teamId, false).execute();
								}
							});
							affiliationBlock.setOnClickListener(null);
							break;
						case 200: // affiliation established
							// - check which team member is affiliated to 
							if(affiliateId == AppHelper.getPreferences(activity).getInt("teamId", 0)) {
								// YOU ARE THE AFFILIATED
								affiliationText1.setText(getString(R.string.otherteam_affiliation_complete));
								affiliationText1.setTextSize(16);
								affiliationText1.setVisibility(View.VISIBLE);
								affiliationText2.setVisibility(View.GONE);
								affiliationText3.setVisibility(View.GONE);
								affiliationText4.setVisibility(View.GONE);
								/**
								 * ON CLICK ACTIONS
								 */
								affiliationBlock.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// When the viewed team is affiliated with the user,
										// tapping the block opens Stable.
										Intent intent = new Intent(activity, Stable.class);
										startActivity(intent);
									}
								});
								sendRequestButton.setVisibility(View.GONE);
								confirmButton.setVisibility(View.GONE);
								declineButton.setVisibility(View.GONE);

							} else {
								// YOU ARE NOT THE AFFILIATED
								affiliationText1.setText(affiliateName.toUpperCase());
								affiliationText1.setTextSize(16);
								affiliationText1.setVisibility(View.VISIBLE);
								affiliationText2.setVisibility(View.GONE);
								affiliationText3.setVisibility(View.GONE);
								affiliationText4.setVisibility(View.GONE);
								/**
								 * ON CLICK ACTIONS
								 */
								affiliationBlock.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A non-root copy finishes instead of stacking more
										// screens. Example: root screen A shows team B as
										// affiliate; a tap opens B with root false, and a tap in B
										// finishes it and returns to A.
										if(!isRoot)
											finish();
										else {
											// - start new activity
											Intent intent = new Intent(activity, ViewOtherTeam.class);
											intent.putExtra("teamId", affiliateId);
											intent.putExtra("root", false);
											startActivity(intent);
										}
									}
								});
								sendRequestButton.setVisibility(View.GONE);
								confirmButton.setVisibility(View.GONE);
								declineButton.setVisibility(View.GONE);
							}
							break;
					}
				}
				@Override
				public void onError(Context context, int statusCode, AlertDialog.Builder alert) {
				}
			});
		}
	};
	
	/**
	 * Sent as a Serializable under the "type" extra of the POST_DATA broadcast; it only selects
	 * which toast is shown.
	 */
	public enum AffiliationEvent {
		SEND,
		RECEIVE
	} 

	/**
	 * Handles the result of AffiliateRequestTask and AffiliateAnswerTask, which ResultHandler
	 * checks against 201 instead of 200.
	 */
	private BroadcastReceiver affiliationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// CHECK IF WE HAVE HAD A RESULT FROM THE API DESIRED OR ERROR
			ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
				@Override
				public void onSuccess(Context context, Intent intent) {
					// CHOOSE AFFILIATION TYPE
					AffiliationEvent afType = (AffiliationEvent) intent.getSerializableExtra("type");
					switch(afType) {
						case SEND:
							Toast.makeText(context, getString(R.string.otherteam_affiliation_toast_success), Toast.LENGTH_SHORT).show();
							break;
						case RECEIVE:
							Toast.makeText(context, getString(R.string.otherteam_affiliation_answer_sent), Toast.LENGTH_SHORT).show();
							break;
					}
					// START TEAM INFO LOADING ASYNC TASK
					new TeamInfoTask(activity, authToken, teamId).execute();
				}
				@Override
				public void onError(Context context, int statusCode, AlertDialog.Builder alert) {
					// 403: forbidden
					if(statusCode == 403) {
						// ERROR DIALOG
						alert.setMessage(getString(R.string.otherteam_affiliation_not_allowed));
					}
				}
			});
		}
	};
}
