/*
 * Shows one driver's profile (names, team, helmet image, flag, average and six stat icons) and
 * lets pro users edit the driver's name. onCreate builds the views and two dialogs, registers
 * driverInfoReceiver and starts DriverInfoTask; the receiver fills the views from the Driver
 * parcel and dismisses the progress dialog. The name dialog validates three EditTexts with
 * Saripaar and, on success, starts UpdateLastActivityTask, while postDataReceiver reacts to a
 * successful POST_DATA result by showing the progress dialog again and requesting the driver anew.
 * Both receivers are unregistered in onPause and registered again in onResume, with the paused
 * flag telling onResume whether driverInfoReceiver still holds its registration from onCreate.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.DriverInfoTask;
import com.selvinex.api2.UpdateLastActivityTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.Driver;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

public class DriverInfo extends Activity {
	private Activity activity;
	private TopActionbar topActionbar;
	/**
	 * Shown from onCreate until driverInfoReceiver gets an answer, and shown again when
	 * postDataReceiver starts a reload; onResume reads isShowing() to tell whether an answer is
	 * still awaited.
	 */
	private ProgressDialog progressDialog;
	private String authToken;
	/**
	 * Read from preferences in each onResume, default false, and checked only when the edit button
	 * is tapped, so a value stored while this screen was in the background is picked up on return.
	 */
	private boolean isPro;
	/**
	 * Taken from the launching Intent's driverId extra, 0 if absent, and reused by every
	 * DriverInfoTask this screen starts.
	 */
	private int driverId;
	/**
	 * Set by the first onPause and never cleared; before that driverInfoReceiver is still
	 * registered from onCreate, so onResume must not register it a second time.
	 */
	private boolean paused;
	private TextView driverName, driverLastName, teamName;
	private ImageView helmetImage, nationalityFlag, concStatIcon, coldStatIcon,
			intelStatIcon, expStatIcon, setupStatIcon, talentStatIcon,
			editButton;
	private LinearLayout concStatLayout, coldStatLayout, intelStatLayout,
			setupStatLayout, expStatLayout, talentStatLayout;
	private TextView averageText;
	/**
	 * Saripaar validator over this activity's annotated EditText fields; validate() checks them
	 * and reports to the listener set in onCreate.
	 */
	private Validator editNameHelper;
	private AlertDialog editNameDialog, goProDialog;

	/**
	 * Each name is required and must be 1 to 16 characters; the order values make Saripaar check
	 * first, second and last name in turn, required before length, and report the first rule that
	 * fails.
	 */
	@Required(order = 1, messageResId = R.string.first_name_required)
	@TextRule(order = 2, minLength = 1, maxLength = 16, messageResId = R.string.invalid_first_name)
	private EditText firstNameInput;
	@Required(order = 3, messageResId = R.string.second_name_required)
	@TextRule(order = 4, minLength = 1, maxLength = 16, messageResId = R.string.invalid_second_name)
	private EditText secondNameInput;
	@Required(order = 5, messageResId = R.string.last_name_required)
	@TextRule(order = 6, minLength = 1, maxLength = 16, messageResId = R.string.invalid_last_name)
	private EditText lastNameInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_driver_info);
		Core.getTracker();
		activity = this;
		topActionbar = (TopActionbar) findViewById(R.id.driverinfoTopBar);
		topActionbar.setAutoscroll(true);
		topActionbar.setViewVisibility(7, View.VISIBLE);
		topActionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topActionbar.setViewVisibility(4, View.GONE);
		topActionbar.setViewVisibility(5, View.VISIBLE);
		topActionbar.setViewVisibility(8, View.VISIBLE);
		topActionbar.setViewVisibility(3, View.VISIBLE);
		topActionbar.setTopInfoOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity,
						getString(R.string.info_stable));
			}
		});
		expStatLayout = (LinearLayout) findViewById(R.id.driverinfo_stast_exp);
		coldStatLayout = (LinearLayout) findViewById(R.id.driverinfo_stast_cold);
		concStatLayout = (LinearLayout) findViewById(R.id.driverinfo_stast_conc);
		intelStatLayout = (LinearLayout) findViewById(R.id.driverinfo_stast_intel);
		setupStatLayout = (LinearLayout) findViewById(R.id.driverinfo_stast_setup);
		talentStatLayout = (LinearLayout) findViewById(R.id.driverinfo_stast_talent);

		progressDialog = LoadingDialog.showProgress(activity,
				getString(R.string.loading_progress));
		// The dialog cannot be dismissed by the user. In this screen it is closed when the driver
		// info request answers, loaded or failed.
		progressDialog.setCancelable(false);
		// Read once here and passed to every task this screen starts; the second argument is what
		// getString returns when no token is stored.
		authToken = AppHelper.getPreferences(activity).getString(
				"authToken", "dummy");
		driverName = (TextView) findViewById(R.id.driverinfoName);
		driverLastName = (TextView) findViewById(R.id.driverinfoLastName);
		teamName = (TextView) findViewById(R.id.driverinfoTeamName);
		helmetImage = (ImageView) findViewById(R.id.driverinfoHelmet);
		nationalityFlag = (ImageView) findViewById(R.id.driverinfoNationality);
		averageText = (TextView) findViewById(R.id.driverinfoAverage);
		concStatIcon = (ImageView) findViewById(R.id.driverinfoStatConc);
		coldStatIcon = (ImageView) findViewById(R.id.driverinfoStatCold);
		intelStatIcon = (ImageView) findViewById(R.id.driverinfoStatIntel);
		expStatIcon = (ImageView) findViewById(R.id.driverinfoStatExp);
		setupStatIcon = (ImageView) findViewById(R.id.driverinfoStatSetup);
		talentStatIcon = (ImageView) findViewById(R.id.driverinfoStatTalent);
		editButton = (ImageView) findViewById(R.id.driverInfoEdit);

		// Inflated with no parent because the AlertDialog becomes its parent; the three EditTexts
		// are taken from this view, so they are assigned before editNameHelper can validate them.
		View editNameView = getLayoutInflater().inflate(
				R.layout.cc_edit_driver_name, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setView(editNameView);
		firstNameInput = (EditText) editNameView
				.findViewById(R.id.edit_driver_name_first);
		secondNameInput = (EditText) editNameView
				.findViewById(R.id.edit_driver_name_second);
		lastNameInput = (EditText) editNameView
				.findViewById(R.id.edit_driver_name_last);
		editNameHelper = new Validator(activity);
		editNameHelper.setValidationListener(new Validator.ValidationListener() {

			@Override
			public void onValidationSucceeded() {
				// Runs only after all six rules pass, so each field has at least one character and
				// substring(0, 1) has a character to take.
				String firstName = firstNameInput.getText().toString();
				// only the initial of the second name is sent
				String secondName = secondNameInput.getText().toString()
						.substring(0, 1);
				String lastName = lastNameInput.getText().toString();
				new UpdateLastActivityTask(activity, authToken, firstName,
						secondName, lastName)
						.execute();
				
			}

			@Override
			public void onValidationFailed(View view, Rule<?> result) {
				// The message comes from the failing rule's messageResId, e.g. a 17-character
				// first name passes its required rule and fails the length rule, showing
				// invalid_first_name.
				String validationError = result.getFailureMessage();
				Toast.makeText(activity, validationError, Toast.LENGTH_LONG)
						.show();
			}
		});

		adb.setTitle(getString(R.string.driver_info_edit_name).toUpperCase());
		adb.setPositiveButton(getString(R.string.edit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// AlertDialog closes itself on any button tap, so validation runs with the
						// dialog already gone; after a failure the user sees only the toast and
						// must tap edit again.
						editNameHelper.validate();
					}
				});
		adb.setNegativeButton(getString(R.string.cancel).toUpperCase(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		editNameDialog = adb.create();
		
		// Shown instead of the name dialog when isPro is false; Shop opens BuyTickets and cancel
		// only closes it.
		AlertDialog.Builder goProBuilder = new AlertDialog.Builder(activity);
		goProBuilder.setMessage(getString(R.string.go_pro_bro));
		goProBuilder.setPositiveButton(getString(R.string.shop),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent buyTicketsIntent = new Intent(activity,
								BuyTickets.class);
						startActivity(buyTicketsIntent);
						
					}
				});
		goProBuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		goProDialog = goProBuilder.create();
		
		// Get driver info
		Intent intent = getIntent();
		driverId = intent.getIntExtra("driverId", 0);
		// Registered before DriverInfoTask starts so the answer cannot arrive with no receiver
		// listening; from API 33 the receiver is marked not exported, so broadcasts from other
		// apps do not reach it.
		IntentFilter filter = new IntentFilter(
				"com.selvinex.GET_DRIVER_INFO");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(driverInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(driverInfoReceiver, filter);
		}
		new DriverInfoTask(activity, authToken, driverId).execute();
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
		// Every pause unregisters both receivers and onResume is the matching register, which is
		// why postDataReceiver is registered there and not in onCreate.
		unregisterReceiver(driverInfoReceiver);
		unregisterReceiver(postDataReceiver);
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Info Pilota");
		IntentFilter driverInfoFilter = new IntentFilter(
				"com.selvinex.GET_DRIVER_INFO");
		// onCreate's registration stands until the first pause.
		if (paused) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(driverInfoReceiver, driverInfoFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(driverInfoReceiver, driverInfoFilter);
			}
			// An answer that came while paused was missed: the dialog still up, ask again.
			if (progressDialog.isShowing()) {
				new DriverInfoTask(activity, authToken, driverId).execute();
			}
		}
		IntentFilter postDataFilter = new IntentFilter(
				"com.selvinex.POST_DATA");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(postDataReceiver, postDataFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(postDataReceiver, postDataFilter);
		}
		isPro = AppHelper.getPreferences(activity).getBoolean("isPro", false);
	}

	private BroadcastReceiver driverInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// handleResult is given 200 here and 201 in postDataReceiver; onSuccess fills the
			// screen and onError only closes the progress dialog.
			ResultHandler.handleResult(activity, intent, 200,
					new ResultHandler.ResultCallback() {
						@Override
						public void onSuccess(Context context, Intent result) {
							Driver driver = result.getParcelableExtra("driverInfo");
							String teamName = driver.getTeamName();
							String contestantName = driver.getMemberNameLong();
							String firstName = driver.getMemberFirstName();
							String secondName = driver.getMemberMiddleName();
							String lastName = driver.getMemberLastName();
							String helmetPng = driver.getHelmet();
							String nationalityCode = driver.getCountryCode();
							double averagePerformance = driver.getAverage();
							int statConc = driver.getConcentration();
							int statCold = driver.getColdness();
							int statIntel = driver.getIntelligence();
							int statExp = driver.getExperience();
							int statSetup = driver.getSetup();
							int statTalent = driver.getTalent();

							topActionbar.setViewText(5, contestantName.toUpperCase());
							topActionbar.setViewText(3, teamName.toUpperCase());
							helmetImage
									.setImageBitmap(AppHelper.decodeBase64Bitmap(helmetPng));
							// The flag drawable is looked up by a built name, e.g. country code IT
							// gives flag_it_big; getIdentifier returns 0 when no drawable has that
							// name.
							nationalityFlag.setImageResource(activity
									.getResources().getIdentifier(
											"com.selvinex:drawable/flag_"
													+ nationalityCode
															.toLowerCase()
													+ "_big", null, null));
							driverName.setText(firstName + " " + secondName);
							driverLastName.setText(lastName);
							// Reached through DriverInfo.this because the local teamName string
							// declared above hides the TextView field of the same name.
							DriverInfo.this.teamName.setText(teamName
									.toUpperCase());
							// One decimal in the default locale, e.g. 6.47 shows as 6.5, with a
							// comma separator in locales that use one.
							averageText.setText(String.format("%.1f",
									averagePerformance));
							// Each stat picks its icon by name in the same way: a stat of 5 gives
							// drawable ico_5_7, so every value a stat can hold needs a matching
							// ico_N_7 drawable.
							concStatIcon.setImageResource(activity
									.getResources()
									.getIdentifier(
											"com.selvinex:drawable/ico_"
													+ statConc + "_7", null,
											null));
							coldStatIcon.setImageResource(activity
									.getResources()
									.getIdentifier(
											"com.selvinex:drawable/ico_"
													+ statCold + "_7", null,
											null));
							intelStatIcon.setImageResource(activity
									.getResources()
									.getIdentifier(
											"com.selvinex:drawable/ico_"
													+ statIntel + "_7", null,
											null));
							expStatIcon.setImageResource(activity
									.getResources()
									.getIdentifier(
											"com.selvinex:drawable/ico_"
													+ statExp + "_7", null,
											null));
							setupStatIcon.setImageResource(activity
									.getResources()
									.getIdentifier(
											"com.selvinex:drawable/ico_"
													+ statSetup + "_7", null,
											null));
							talentStatIcon.setImageResource(activity
									.getResources().getIdentifier(
											"com.selvinex:drawable/ico_"
													+ statTalent + "_7", null,
											null));
							// The six stat rows are redrawn and re-measured so the newly set icons
							// are laid out.
							expStatLayout.invalidate();
							coldStatLayout.invalidate();
							concStatLayout.invalidate();
							intelStatLayout.invalidate();
							setupStatLayout.invalidate();
							talentStatLayout.invalidate();
							expStatLayout.requestLayout();
							coldStatLayout.requestLayout();
							concStatLayout.requestLayout();
							intelStatLayout.requestLayout();
							setupStatLayout.requestLayout();
							talentStatLayout.requestLayout();
							// Attached only after a successful load and again on each reload;
							// isPro is read at tap time, so the choice between the two dialogs
							// follows the latest onResume.
							editButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(isPro) {
										editNameDialog.show();
									}
									else
										goProDialog.show();
								}
							});
							progressDialog.dismiss();
						}

						@Override
						public void onError(android.content.Context context,
								int code, AlertDialog.Builder adb) {
							// A failed load still closes the progress dialog, so onResume will not
							// ask again and the views keep whatever they showed before.
							progressDialog.dismiss();
						}
					});

		}
	};

	private BroadcastReceiver postDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 201,
					new ResultHandler.ResultCallback() {
						@Override
						public void onSuccess(Context context, Intent result) {
							// The progress dialog is shown again and driverInfoReceiver closes it
							// when the new data arrives, so changed data appears without leaving
							// the screen.
							progressDialog.show();
							new DriverInfoTask(activity, authToken, driverId)
									.execute();
						}

						@Override
						public void onError(android.content.Context context,
								int code, AlertDialog.Builder adb) {
							// For 403 the supplied builder's message becomes the go-pro text; any
							// other code leaves the builder as handleResult passed it.
							if(code == 403) {
								adb.setMessage(getString(R.string.go_pro_bro));
							}
						}
					});
		}
	};
}
