package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.TeamInfoTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.Team;
import com.selvinex.util.AppHelper;

/**
 * Shows the team's stable. All data arrives through the "com.selvinex.GET_TEAM_INFO"
 * broadcast that follows the TeamInfoTask started in onResume, so each view stays empty until the
 * first result comes in.
 */
public class Stable extends Activity {

	private Activity activity;
	// top action bar...
	private TopActionbar topActionBar;
	// Stable main variables...
	private LinearLayout championsDriversLayout, championsBuildersLayout, goldsLayout, silversLayout, bronzesLayout, polePositionsLayout;
	private TextView championsDriversCount, championsBuildersCount, goldsCount, silversCount, bronzesCount, polePositionsCount;
	// driver and team data
	private TextView driverLabel, driverName, teamLabel, teamName;
	private ImageView driverLabelImage, teamLabelImage, driverLevelImage, teamLevelImage, countryFlag, proSponsorImage;
	// blocks for item info...
	private RelativeLayout engineBlock, chassisBlock, tiresBlock, mechelBlock;
	// item info
	private TextView engineName, chassisName, tiresName, mechelName, engineLevel, chassisLevel, tiresLevel, mechelLevel;
	// the preview for the car
	private ImageView carPreview;
	// edit button
	private Button editCarButton;
	// auth token...
	private String authToken;
	// stable loading dialog
	private ProgressDialog loadingDialog;
	// set at the first pause: until then onCreate's registration of the receiver stands
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set the lang..
		Core.applyLanguage();
		// assign the UI reference...
		setContentView(R.layout.activity_stable);
		// initialize the GA tracker
		Core.getTracker();
		// ref to activity...
		activity = this;
		// Initialize the progress dialog for the activity...
		loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		// The dialog can't be cancelled, so the screen stays blocked until the receiver handles
		// one of its known result codes and dismisses it.
		loadingDialog.setCancelable(false);
		// top action bar variable initialisation...
		topActionBar = (TopActionbar) findViewById(R.id.stableTopBar);
		// set the autoscroll on the title
		topActionBar.setAutoscroll(true);
		// show item 7 of the top action bar
		topActionBar.setViewVisibility(7, View.VISIBLE);
		// set the back btn..
		topActionBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		// add the back btn function...
		topActionBar.setTopLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish the activity...
				finish();
			}
		});
		// hide the second button on the right
		topActionBar.setViewVisibility(4, View.GONE);
		// show the right title on the top bar...
		topActionBar.setViewVisibility(5, View.VISIBLE);
		// set the title...
		topActionBar.setViewText(5, getString(R.string.stable_title));
		// show the button on the right with the info about the car
		topActionBar.setViewVisibility(8, View.VISIBLE);
		// show the team title
		topActionBar.setViewVisibility(3, View.VISIBLE);
		// add the action for after the button is pressed - info about stable
		topActionBar.setTopInfoOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// show the dialog with the info
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_stable));
				// track the event into GA
				AppHelper.trackEvent("Scuderia", "User Input", "click", "Tutorial");
			}
		});

		// Stable main variable initialisation (driver and team)...
		driverLabel = (TextView) findViewById(R.id.stableDriverLabel);
		driverName = (TextView) findViewById(R.id.stableDriverName);
		driverLabelImage = (ImageView) findViewById(R.id.stableDriverLabelImg);
		driverLevelImage = (ImageView) findViewById(R.id.stableDriverLevel);

		teamLabel = (TextView) findViewById(R.id.stableTeamLabel);
		teamName = (TextView) findViewById(R.id.stableTeamName);
		teamLabelImage = (ImageView) findViewById(R.id.stableTeamLabelImg);
		teamLevelImage = (ImageView) findViewById(R.id.stableTeamLevel);

		// Stable main variable initialisation (titles and champions)...
		championsDriversLayout = (LinearLayout) findViewById(R.id.stableChampionsDrivers);
		championsBuildersLayout = (LinearLayout) findViewById(R.id.stableChampionsBuilders);

		goldsLayout = (LinearLayout) findViewById(R.id.stableGolds);
		silversLayout = (LinearLayout) findViewById(R.id.stableSilvers);
		bronzesLayout = (LinearLayout) findViewById(R.id.stableBronzes);
		polePositionsLayout = (LinearLayout) findViewById(R.id.stablePolePositions);

		polePositionsCount = (TextView) findViewById(R.id.stablePolePositionsCount);
		goldsCount = (TextView) findViewById(R.id.stableGoldsCount);
		silversCount = (TextView) findViewById(R.id.stableSilversCount);
		bronzesCount = (TextView) findViewById(R.id.stableBronzesCount);
		championsDriversCount = (TextView) findViewById(R.id.stableChampionsDriversCount);
		championsBuildersCount = (TextView) findViewById(R.id.stableChampionsBuildersCount);

		// blocks for the item info...
		carPreview = (ImageView) findViewById(R.id.stableCarPreview);
		editCarButton = (Button) findViewById(R.id.stableEditCar);
		countryFlag = (ImageView) findViewById(R.id.stable_country);
		engineBlock = (RelativeLayout) findViewById(R.id.stable_engine_block);
		engineName = (TextView) findViewById(R.id.stable_item_13_3);
		engineLevel = (TextView) findViewById(R.id.stable_engine_level);
		chassisBlock = (RelativeLayout) findViewById(R.id.stable_chassis_block);
		chassisName = (TextView) findViewById(R.id.stable_item_14_3);
		chassisLevel = (TextView) findViewById(R.id.stable_chassis_level);
		tiresBlock = (RelativeLayout) findViewById(R.id.stable_tires_block);
		tiresName = (TextView) findViewById(R.id.stable_item_15_3);
		tiresLevel = (TextView) findViewById(R.id.stable_tires_level);
		mechelBlock = (RelativeLayout) findViewById(R.id.stable_mechel_block);
		mechelName = (TextView) findViewById(R.id.stable_item_16_3);
		mechelLevel = (TextView) findViewById(R.id.stable_mechel_level);

		// pro sponsor
		proSponsorImage = (ImageView) findViewById(R.id.stableProSponsor);

		// get the shared pref from the phone...
		SharedPreferences sp = AppHelper.getPreferences(activity);
		// get the auth token...
		authToken = sp.getString("authToken", "dummy");

		// Register receiver to get the team info broadcast
		IntentFilter filter = new IntentFilter("com.selvinex.GET_TEAM_INFO");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the
			// two-argument form. With the flag, other apps can't send this action to the receiver.
			registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(resultReceiver, filter);
		}
	}

	// resultReceiver...
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		// Handles one team info result. A missing "resultCode" extra reads as 0 and shows the
		// unknown error. A code other than 200, 400, 401, 0, -1 or -2 matches no branch, so the
		// loading dialog stays up.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get the team info result
			int resultCode = intent.getIntExtra("resultCode", 0);
			// alert dialog for generic null, unknown and disconnect error 
			final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			// The alert can't be cancelled either. Its only button finishes the activity, so every
			// error branch ends by leaving the screen.
			alert.setCancelable(false);
			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// close the activity...
					finish();
				}
			});
			// Make sure to dismiss dialog on every result
			if (resultCode == 200) {
				// if result is 200 then get the team info...
				Team teamInfo = intent.getParcelableExtra("teamInfo");
				// set the actual info into the loc variables...
				String flag = teamInfo.getCountryCode();
				// Values are read into locals here because the click listeners below capture them.
				// Each new result installs new listeners with that result's values.
				final int driverId = teamInfo.getDriverId();
				// set the actual info into the loc variables...
				final String teamNameStr = teamInfo.getTeamName();
				final String driverNameStr = teamInfo.getDriverName();
				// set the actual info into the loc variables...
				int driverLvl = (int) teamInfo.getDriverAverage();
				// set the actual info into the loc variables...
				int staffLvl = (int) teamInfo.getStaffAverage();
				// champions/titles
				int champDrivers = teamInfo.getResultsTournamentDriver();
				int champConst = teamInfo.getResultsTournamentTeam();
				int champGolds = teamInfo.getResultsRacesWins();
				int champSilvers = teamInfo.getResultsRacesSeconds();
				int champBronzes = teamInfo.getResultsRacesThirds();
				int champPole = teamInfo.getResultsRacesPoles();
				// items info - names - levels
				String engineNameStr = teamInfo.getEngineName();
				int engineLvl = teamInfo.getEngineLevel();
				String chassisNameStr = teamInfo.getChassisName();
				int chassisLvl = teamInfo.getChassisLevel();
				String tiresNameStr = teamInfo.getTiresName();
				int tiresLvl = teamInfo.getTiresLevel();
				String mechelNameStr = teamInfo.getMechelName();
				int mechelLvl = teamInfo.getMechelLevel();

				String primary = teamInfo.getPrimaryColor();
				String secondary = teamInfo.getSecondaryColor();
				// A null or empty country keeps whatever flag was already shown. For example, "IT"
				// looks up the drawable "flag_it".
				if (flag != null && !flag.equals("")) {
					String uri = "flag_" + flag.toLowerCase();
					// getIdentifier returns 0 when no drawable has that name.
					int resourceId = getResources().getIdentifier(uri, "drawable", "com.selvinex");
					countryFlag.setImageResource(resourceId);
				}
				String proSponsor = teamInfo.getSponsor();
				// Only "p300" sets a sponsor image. Any other value leaves proSponsorImage
				// unchanged.
				switch (proSponsor) {
				case "p300":
					String uriSponsor = "sponsor_passion_300ph";
					int resouseIdSponsor = getResources().getIdentifier(uriSponsor, "drawable", "com.selvinex");
					proSponsorImage.setImageResource(resouseIdSponsor);
					break;
				default:
					break;
				}

				AppHelper.logInfo("SelviNex", "prim: " + primary + " second: " + secondary);

				// The two color strings go into the drawable name as they are. For example,
				// primary "red" and secondary "blue" look up "car_red_blue".
				String carUri = "car_" + primary + "_" + secondary;
				int resourceCar = getResources().getIdentifier(carUri, "drawable", "com.selvinex");
				carPreview.setImageResource(resourceCar);
				// set the team name in the top action bar as a title
				topActionBar.setViewText(3, teamNameStr.toUpperCase());
				// assign the listener...
				editCarButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent changeCarColorsIntent = new Intent(activity, ChangeCarColors.class);
						// These are the colors from the result that installed this listener,
						// passed on to ChangeCarColors.
						changeCarColorsIntent.putExtra("colorPrimary", primary);
						changeCarColorsIntent.putExtra("colorSecondary", secondary);
						startActivity(changeCarColorsIntent);
					}
				});
				// driver name = title
				driverName.setText(driverNameStr);
				// set the driver avatar according to the level
				String driverLevel = "com.selvinex:drawable/ico_" + driverLvl + "_7";
				// With a null type and package, getIdentifier parses the full "package:type/name"
				// form. For example, a driver level of 3 looks up
				// "com.selvinex:drawable/ico_3_7".
				driverLevelImage.setImageResource(activity.getResources().getIdentifier(driverLevel, null, null));
				// add the on click listener for each of the UI elements from
				// driver title section
				OnClickListener driverOnClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// driver info activity...
						Intent driverInfoIntent = new Intent(activity, DriverInfo.class);
						// DriverInfo gets the driver id from this result, while StaffInfo below
						// gets no extra.
						driverInfoIntent.putExtra("driverId", driverId);
						startActivity(driverInfoIntent);
					}
				};

				// The name, level icon, label and label icon all open the same driver screen.
				driverName.setOnClickListener(driverOnClickListener);
				driverLevelImage.setOnClickListener(driverOnClickListener);
				driverLabel.setOnClickListener(driverOnClickListener);
				driverLabelImage.setOnClickListener(driverOnClickListener);

				// team name = title
				teamName.setText(teamNameStr);
				// set the staff avatar according to the level
				String staffLevel = "com.selvinex:drawable/ico_" + staffLvl + "_7";
				// Same naming scheme as the driver icon, built from the staff level.
				teamLevelImage.setImageResource(activity.getResources().getIdentifier(staffLevel, null, null));
				// add the on click listener for each of the UI elements from
				// team title section
				OnClickListener staffOnClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// staff info activity...
						Intent staffInfoIntent = new Intent(activity, StaffInfo.class);
						startActivity(staffInfoIntent);
					}
				};

				// The name, level icon, label and label icon all open the same staff screen.
				teamName.setOnClickListener(staffOnClickListener);
				teamLevelImage.setOnClickListener(staffOnClickListener);
				teamLabel.setOnClickListener(staffOnClickListener);
				teamLabelImage.setOnClickListener(staffOnClickListener);

				// set the values for Champions
				OnClickListener championsDriversClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// no action
					}
				};

				championsDriversLayout.setOnClickListener(championsDriversClickListener);
				championsDriversCount.setText(Integer.toString(champDrivers));

				OnClickListener championsBuildersClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// no action
					}
				};

				championsBuildersLayout.setOnClickListener(championsBuildersClickListener);
				championsBuildersCount.setText(Integer.toString(champConst));

				// set the values for medals
				OnClickListener goldsClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// no action
					}
				};

				goldsLayout.setOnClickListener(goldsClickListener);
				goldsCount.setText(Integer.toString(champGolds));
				
				OnClickListener silversClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// no action
					}
				};

				silversLayout.setOnClickListener(silversClickListener);
				silversCount.setText(Integer.toString(champSilvers));
				
				OnClickListener bronzesClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// no action
					}
				};

				bronzesLayout.setOnClickListener(bronzesClickListener);
				bronzesCount.setText(Integer.toString(champBronzes));
				
				OnClickListener polePositionsClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// no action
					}
				};

				polePositionsLayout.setOnClickListener(polePositionsClickListener);
				polePositionsCount.setText(Integer.toString(champPole));

				// items info...
				engineName.setText(engineNameStr);
				engineLevel.setText("" + engineLvl);
				engineBlock.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// upgrade engine...
						Intent engineUpgrade = new Intent(activity, CarItemUpgrade.class);
						// CarItemUpgrade tells the four parts apart only by this "upgradeType"
						// string: "engine", "chassis", "tires" or "mechel".
						engineUpgrade.putExtra("upgradeType", "engine");
						startActivity(engineUpgrade);
					}
				});
				chassisName.setText(chassisNameStr);
				chassisLevel.setText("" + chassisLvl);
				chassisBlock.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// upgrade chassis...
						Intent chassisUpgrade = new Intent(activity, CarItemUpgrade.class);
						chassisUpgrade.putExtra("upgradeType", "chassis");
						startActivity(chassisUpgrade);
					}
				});
				tiresName.setText(tiresNameStr);
				tiresLevel.setText("" + tiresLvl);
				tiresBlock.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// upgrade tires...
						Intent tiresUpgrade = new Intent(activity, CarItemUpgrade.class);
						tiresUpgrade.putExtra("upgradeType", "tires");
						startActivity(tiresUpgrade);
					}
				});
				mechelName.setText(mechelNameStr);
				mechelLevel.setText("" + mechelLvl);
				mechelBlock.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// upgrade mechel...
						Intent mechelUpgrade = new Intent(activity, CarItemUpgrade.class);
						mechelUpgrade.putExtra("upgradeType", "mechel");
						startActivity(mechelUpgrade);
					}
				});
				// stop the loading dialog...
				loadingDialog.dismiss();

			} 
			// server error 400 (response error!)
			else if (resultCode == 400) {
				loadingDialog.dismiss();
				alert.setMessage("Something really wired just happened @_@");
				alert.create().show();
			} 
			// server error 401 - session expired
			else if (resultCode == 401) {
				loadingDialog.dismiss();
				alert.setMessage(getString(R.string.session_expired));
				alert.create().show();
			} // Generic 0 = null error
			else if (resultCode == 0) {
				loadingDialog.dismiss();
				alert.setMessage(getString(R.string.unknown_error));
				alert.create().show();
			} // Generic -1 = unknown error
			else if (resultCode == -1) {
				loadingDialog.dismiss();
				alert.setMessage(getString(R.string.unknown_error));
				alert.create().show();
			} // Disconnection -2 (timeout)
			else if (resultCode == -2) {
				loadingDialog.dismiss();
				alert.setMessage(getString(R.string.connection_timeout));
				alert.create().show();
			}
		}
	};

	// start triggers
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// onStop triggers
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	// onPause triggers
	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is registered only while the activity is resumed. A result broadcast that
		// arrives while paused is not delivered here.
		unregisterReceiver(resultReceiver);
		paused = true;
	}

	// onresume triggers
	@Override
	protected void onResume() {
		// Each resume after a pause registers the receiver again, pairing with the unregister in
		// onPause, and every resume then requests fresh team info. Returning from ChangeCarColors
		// or CarItemUpgrade therefore reloads the stable.
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Scuderia");
		// Register receiver to get the team info broadcast
		IntentFilter filter = new IntentFilter("com.selvinex.GET_TEAM_INFO");
		if (paused) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(resultReceiver, filter);
			}
		}

		// request the team info...
		new TeamInfoTask(activity, authToken).execute();
	}
}
