/*
 * Runs the screen for one qualifying lap. It shows the player's current standing, the weather and
 * the car setup passed in by the caller, lets the user pick tyres, wing, suspensions and gear, and
 * starts a QualifyLapTask when the lap button is tapped. The outcome is read from broadcasts of
 * the com.selvinex.LAUNCH_QUALIFY_LAP action, which resultReceiver hands to ResultHandler. On
 * success, the three sector rows and the final result appear one at a time, two seconds apart, and
 * the values are written to preferences so a later visit can show them again. The receiver is
 * registered and unregistered along the lifecycle, and every exit reports launchedLap back to the
 * caller.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.QualifySetupSpinnerAdapter2;
import com.selvinex.api2.QualifyLapTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.ResultHandler;
import com.selvinex.util.AppHelper;

import java.util.HashMap;

/**
 * Holds the lap state across callbacks. remainingLaps gates the button, lapTime, lapDelay and
 * poleDelay carry the last result into delayed runnables, and launchedLap becomes the activity
 * result.
 */
public class LaunchQualifyLap extends Activity {

  private RelativeLayout resultLayout;
  private LinearLayout rowT1Layout;
  private LinearLayout rowT2Layout;
  private LinearLayout rowT3Layout;
  private Button lapButton;
  private Spinner tyresSpinner;
  private Spinner wingSpinner;
  private Spinner suspensionsSpinner;
  private Spinner gearSpinner;
  private TextView lapsLeftText;

  private TextView positionOldText;
  private TextView timeOldText;
  private TextView delayOldText;

  private TextView isBetterText;

  private TextView positionNewText;
  private TextView timeNewText;
  private TextView delayNewText;

  private TextView meteoText;
  private ImageView meteoImage;

  private TextView lapTime1Text;
  private TextView lapDelay1Text;
  private TextView lapTime2Text;
  private TextView lapDelay2Text;
  private TextView lapTime3Text;
  private TextView lapDelay3Text;

  private TopActionbar topActionbar;
  private Activity activity;

  /**
   * raceId defaults to 0 when the intent lacks it. It is sent to QualifyLapTask and to the Future
   * screen opened from the top bar.
   */
  private int raceId;
  /**
   * Starts at -1 when the extra is missing, so the lap button stays disabled. After each
   * successful lap it is overwritten with the server's lapRemaining value.
   */
  private int remainingLaps;
  private String authToken;

  private ProgressDialog loadingDialog;
  private MediaPlayer bip1Player;
  private MediaPlayer bip2Player;

  /**
   * These are fields rather than locals because the runnable posted at 8000 ms reads them after
   * onSuccess has returned.
   */
  private String lapTime;
  private String lapDelay;
  private String poleDelay;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Core.applyLanguage();
    setContentView(R.layout.activity_launch_qualify_lap);

    Core.getTracker();

    activity = this;

    // Get elements
    topActionbar = (TopActionbar) findViewById(R.id.launchQualifyTopBar);

    // Falls back to the literal "dummy" when no token is stored. That value is sent to
    // QualifyLapTask unchanged.
    authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");

    Intent intent = getIntent();
    raceId = intent.getIntExtra("raceId", 0);
    // Any value of zero or below takes the else branch at the end of onCreate, which leaves the
    // button blank and never registers a click listener.
    remainingLaps = intent.getIntExtra("remainingLaps", -1);
    String userTime = intent.getStringExtra("userTime");
    int userPosition = intent.getIntExtra("userPosition", 0);
    String userDelay = intent.getStringExtra("userDelay");
    String weather = intent.getStringExtra("weather");

    String raceName = intent.getStringExtra("raceName");

    // Topbar
    // Set view to show
    topActionbar.setViewVisibility(7, View.VISIBLE);
    topActionbar.setViewVisibility(4, View.GONE);
    topActionbar.setViewVisibility(5, View.VISIBLE);
    topActionbar.setViewVisibility(8, View.VISIBLE);
    topActionbar.setViewVisibility(3, View.VISIBLE);
    // Set icons and text
    topActionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
    topActionbar.setViewText(5, getString(R.string.launch_qualify_title));
    // raceName has no default and is upper-cased directly, so the caller must always supply the
    // raceName extra.
    topActionbar.setViewText(3, raceName.toUpperCase());

    // Set listeners
    topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Back from the top bar goes through the same path as the hardware back key, so the caller
        // always receives launchedLap.
        finishWithResult();
      }
    });

    topActionbar.setTopRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(activity, Future.class);
        intent.putExtra("raceId", raceId);
        startActivity(intent);
      }
    });

    topActionbar.setTopInfoOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LoadingDialog.showInfoDialog(activity, getString(R.string.info_qualify));
      }
    });

    lapButton = (Button) findViewById(R.id.launchQualifyLapBtn);
    lapsLeftText = (TextView) findViewById(R.id.launchQualifyLapsLeft);

    // Builds the counter text as the number followed by the localized words. For example, 3 laps
    // gives "3" + " " + laps + " " + left. The success callback rebuilds it the same way.
    lapsLeftText.setText(Integer.toString(remainingLaps) + " " + getString(R.string.general_laps) + " "
    + getString(R.string.general_something_left));

    tyresSpinner = (Spinner) findViewById(R.id.launchQualifyTyresSpinner);
    wingSpinner = (Spinner) findViewById(R.id.launchQualifyWingSpinner);
    suspensionsSpinner = (Spinner) findViewById(R.id.launchQualifySuspensionsSpinner);
    gearSpinner = (Spinner) findViewById(R.id.launchQualifyGearSpinner);

    String[] tyreTypes = getResources().getStringArray(R.array.qualify_setup_tyre_types);
    String[] wingTypes = getResources().getStringArray(R.array.qualify_setup_wing_types);
    String[] suspensionTypes = getResources().getStringArray(R.array.qualify_setup_suspension_types);
    String[] gearTypes = getResources().getStringArray(R.array.qualify_setup_gear_types);

    tyresSpinner.setAdapter(new QualifySetupSpinnerAdapter2(activity, tyreTypes));
    wingSpinner.setAdapter(new QualifySetupSpinnerAdapter2(activity, wingTypes));
    suspensionsSpinner.setAdapter(new QualifySetupSpinnerAdapter2(activity, suspensionTypes));
    gearSpinner.setAdapter(new QualifySetupSpinnerAdapter2(activity, gearTypes));

    // Get setup
    int setupTyres = intent.getIntExtra("setupTyres", 0);
    int setupWing = intent.getIntExtra("setupWing", 0);
    int setupSuspensions = intent.getIntExtra("setupSuspensions", 0);
    int setupGear = intent.getIntExtra("setupGear", 0);

    // The stored setup values are used as adapter positions. They assume each array resource keeps
    // the same order the server and QualifyLapTask use for their indices.
    tyresSpinner.setSelection(setupTyres);
    wingSpinner.setSelection(setupWing);
    suspensionsSpinner.setSelection(setupSuspensions);
    gearSpinner.setSelection(setupGear);

    positionOldText = (TextView) findViewById(R.id.launchQualifyLapPositionOld);
    timeOldText = (TextView) findViewById(R.id.launchQualifyLapTimeOld);
    delayOldText = (TextView) findViewById(R.id.launchQualifyLapDelayOld);

    // A formatted delay of exactly "0.000" means the user holds the fastest time, so the pole
    // label is shown instead of a zero gap.
    positionOldText.setText(userPosition + "°");
    timeOldText.setText(AppHelper.formatRaceTime(userTime));
    if (!AppHelper.formatRaceTime(userDelay).equals("0.000")) {
      delayOldText.setText(AppHelper.formatRaceTime(userDelay));
    } else {
      delayOldText.setText(getString(R.string.qualify_pole_position));
    }

    isBetterText = (TextView) findViewById(R.id.launchQualifyLapIsBetter);

    resultLayout = (RelativeLayout) findViewById(R.id.launchQualifyResult);

    positionNewText = (TextView) findViewById(R.id.launchQualifyLapPositionNew);
    timeNewText = (TextView) findViewById(R.id.launchQualifyLapTimeNew);
    delayNewText = (TextView) findViewById(R.id.launchQualifyLapDelayNew);

    meteoImage = (ImageView) findViewById(R.id.launchQualifyLapMeteoImage);
    meteoText = (TextView) findViewById(R.id.launchQualifyLapMeteoText);
    // The weather string picks both resources by name, lower-cased. For example, "Rain" would look
    // up the string meteo_rain and the drawable rain, so every weather value needs a matching
    // string and drawable.
    meteoText.setText(
        getResources().getIdentifier("meteo_" + weather.toLowerCase(), "string", "com.selvinex"));
    meteoImage.setImageResource(activity.getResources().getIdentifier("com.selvinex:drawable/" + weather.toLowerCase(), null, null));


    rowT1Layout = (LinearLayout) findViewById(R.id.launchqualifyRowT1);
    lapTime1Text = (TextView) findViewById(R.id.launchQualifyLapTime1);
    lapDelay1Text = (TextView) findViewById(R.id.launchQualifyLapDelay1);

    rowT2Layout = (LinearLayout) findViewById(R.id.launchqualifyRowT2);
    lapTime2Text = (TextView) findViewById(R.id.launchQualifyLapTime2);
    lapDelay2Text = (TextView) findViewById(R.id.launchQualifyLapDelay2);

    rowT3Layout = (LinearLayout) findViewById(R.id.launchqualifyRowT3);
    lapTime3Text = (TextView) findViewById(R.id.launchQualifyLapTime3);
    lapDelay3Text = (TextView) findViewById(R.id.launchQualifyLapDelay3);

    // Test already qualified
    if (!AppHelper.getPreferences(activity).getBoolean("qualified", false)) {
      // With no stored qualifying result, the sector rows and the result block stay hidden until a
      // lap completes.
      rowT1Layout.setVisibility(View.GONE);
      rowT2Layout.setVisibility(View.GONE);
      rowT3Layout.setVisibility(View.GONE);
      resultLayout.setVisibility(View.GONE);
    } else {
      // Restores the values saved by the last successful lap. These strings are shown as stored,
      // unlike fresh results, which pass through formatRaceTime.
      String qTime1 = AppHelper.getPreferences(activity).getString("qTime1", "dummy");
      String qDel1 = AppHelper.getPreferences(activity).getString("qDel1", "dummy");
      String qTime2 = AppHelper.getPreferences(activity).getString("qTime2", "dummy");
      String qDel2 = AppHelper.getPreferences(activity).getString("qDel2", "dummy");
      String qTime3 = AppHelper.getPreferences(activity).getString("qTime3", "dummy");
      String qDel3 = AppHelper.getPreferences(activity).getString("qDel3", "dummy");
      String qBestT = AppHelper.getPreferences(activity).getString("qBestT", "dummy");
      String qBestDel = AppHelper.getPreferences(activity).getString("qBestDel", "dummy");
      int savedPosition = AppHelper.getPreferences(activity).getInt("qPosition", 0);

      lapTime1Text.setText(qTime1);
      lapDelay1Text.setText(qDel1);
      lapTime2Text.setText(qTime2);
      lapDelay2Text.setText(qDel2);
      lapTime3Text.setText(qTime3);
      lapDelay3Text.setText(qDel3);

      positionNewText.setText(savedPosition + "°");
      timeNewText.setText(qBestT);
      delayNewText.setText(qBestDel);

      rowT1Layout.setVisibility(View.VISIBLE);
      rowT2Layout.setVisibility(View.VISIBLE);
      rowT3Layout.setVisibility(View.VISIBLE);
      resultLayout.setVisibility(View.VISIBLE);
    }


    // The receiver is only registered here when laps remain. onResume covers the other case, so
    // that onPause can always unregister it.
    if (remainingLaps > 0) {
    /*
     * Register Broadcast
     */
      IntentFilter filter = new IntentFilter("com.selvinex.LAUNCH_QUALIFY_LAP");
      // From Android 13 on, registerReceiver takes an exported flag. RECEIVER_NOT_EXPORTED means
      // only broadcasts from this app reach the receiver.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(resultReceiver, filter);
      }

      lapButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Avoid multiple clicks
          lapButton.setEnabled(false);

          // This check repeats the outer one because remainingLaps changes after each lap and the
          // listener outlives that first test.
          if (remainingLaps > 0) {
            lapButton.setEnabled(false);
            lapButton.setBackgroundResource(R.drawable.trm_nine_half_light_gray_img);
            lapButton.setText(getString(R.string.loading_progress));

            // Set as soon as a lap is requested, even if the request later fails, so the caller
            // sees true whenever the button was used.
            launchedLap = true;

            // The spinner positions are read at tap time and passed in the task's order: tyres,
            // wing, suspensions, gear.
            int tyrePosition = tyresSpinner.getSelectedItemPosition();
            int suspensionsPosition = suspensionsSpinner.getSelectedItemPosition();
            int wingPosition = wingSpinner.getSelectedItemPosition();
            int gearPosition = gearSpinner.getSelectedItemPosition();

            // Non-cancelable, so the user cannot dismiss the dialog mid-request. It is only
            // dismissed in onSuccess or onError.
            loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
            loadingDialog.setCancelable(false);

            // Old rows are hidden so the staged reveal in onSuccess starts from an empty board.
            rowT1Layout.setVisibility(View.GONE);
            rowT2Layout.setVisibility(View.GONE);
            rowT3Layout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);

            // Run Task
            QualifyLapTask task = new QualifyLapTask(activity, raceId, authToken, tyrePosition, wingPosition, suspensionsPosition, gearPosition);
            // The lap result is not returned here. The screen waits for the LAUNCH_QUALIFY_LAP
            // broadcast handled by resultReceiver.
            task.execute();

            AppHelper.trackEvent("Setup Qualifica", "User Input", "click", "Inizia Giro Veloce");

          } else {
            // Shouldn't enter here
            lapButton.setBackgroundResource(R.drawable.trm_nine_half_light_gray_img);
            lapButton.setOnClickListener(null);
            lapButton.setText("");
            // Clears the qualified flag, so a later visit hides the saved rows in onCreate.
            AppHelper.getPreferences(activity).edit().putBoolean("qualified", false).apply();

            // You used all your qualify laps
            Toast.makeText(activity, "You used all your qualify laps", Toast.LENGTH_SHORT).show();
          }
        }
      });
    } else {
      // With no laps left at launch, the button gets the gray look and no text, and no click
      // listener is ever attached.
      lapButton.setBackgroundResource(R.drawable.trm_nine_half_light_gray_img);
      // NO button text
      lapButton.setText("");
    }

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

  /**
   * Stops any beep still playing so sounds do not continue after the screen leaves the foreground.
   */
  @Override
  protected void onPause () {
    super.onPause();

    if (bip1Player != null) {
      bip1Player.stop();
    }

    if (bip2Player != null) {
      bip2Player.stop();
    }

    // Unregisters without checking, which relies on the receiver being registered every time the
    // screen resumes.
    unregisterReceiver(resultReceiver);
    paused = true;
  }

  /**
   * Reapplies the language on each return, since the user may have changed it on another screen.
   */
  @Override
  protected void onResume () {
    super.onResume();
    Core.applyLanguage();

    AppHelper.trackScreen("Setup Qualifica");

    // Broadcast Receiver: onCreate registered it when laps remained; again only after onPause removed it
    if (paused || remainingLaps <= 0) {
      // On first resume with laps left, onCreate has already registered the receiver and paused is
      // still false, so this block is skipped. It runs after any pause, or when no laps remained
      // and onCreate skipped registration.
      IntentFilter filter = new IntentFilter("com.selvinex.LAUNCH_QUALIFY_LAP");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(resultReceiver, filter);
      }
    }
  }

  // Broadcast Receiver
  private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Receives the outcome of QualifyLapTask. ResultHandler decides between onSuccess and
      // onError; the expected code 200 is passed through to it.
      ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
        @Override
        public void onSuccess(Context context, Intent intent) {
          // The extra is a serialized map whose values are cast by key. Times and delays are
          // Strings, positionNew and lapRemaining are boxed ints, and isBestLap is a boxed
          // boolean.
          HashMap<String, Object> qualifyResult = (HashMap<String, Object>) intent.getSerializableExtra("qualifyResult");

          // set all data

          final String t1Time = (String) qualifyResult.get("t1Time");
          final String t1Delay = (String) qualifyResult.get("t1Delay");
          final String t2Time = (String) qualifyResult.get("t2Time");
          final String t2Delay = (String) qualifyResult.get("t2Delay");
          final String t3Time = (String) qualifyResult.get("t3Time");
          final String t3Delay = (String) qualifyResult.get("t3Delay");
          lapTime = (String) qualifyResult.get("lapTime");
          lapDelay = (String) qualifyResult.get("lapDelay");
          poleDelay = (String) qualifyResult.get("poleDelay");
          final int positionNew = (int) qualifyResult.get("positionNew");

          int lapRemaining = (int) qualifyResult.get("lapRemaining");

          // isBestLap only picks the message and the color of the new gap. The gap text itself
          // comes from poleDelay below.
          if ((boolean) qualifyResult.get("isBestLap")) {
            isBetterText.setText(getString(R.string.launchqualify_improved));
            delayNewText.setTextColor(getResources().getColor(R.color.trm_car_green));
          } else {
            isBetterText.setText(getString(R.string.launchqualify_worse));
            delayNewText.setTextColor(getResources().getColor(R.color.rosso_bianco));
          }

          // Updating the field here is what the 6000 ms runnable later checks to decide whether
          // the button comes back.
          remainingLaps = lapRemaining;

          // The raw strings and the new remaining count are saved with a synchronous commit, in
          // the same form onCreate reads back when the qualified flag is set.
          lapsLeftText.setText(Integer.toString(remainingLaps) + " " + getString(R.string.general_laps) + " "
              + getString(R.string.general_something_left));

          // Save values to show later
          AppHelper.getPreferences(activity)
              .edit()
              .putString("qTime1", t1Time)
              .putString("qDel1", t1Delay)
              .putString("qTime2", t2Time)
              .putString("qDel2", t2Delay)
              .putString("qTime3", t3Time)
              .putString("qDel3", t3Delay)
              .putString("qBestT", lapTime)
              .putString("qBestDel", lapDelay)
              .putInt("qPosition", positionNew)
              .putInt("remainingLaps", lapRemaining)
              .commit();

          lapTime1Text.setText(AppHelper.formatRaceTime(t1Time));
          lapDelay1Text.setText(AppHelper.formatRaceTime(t1Delay));
          // Colors each sector gap by its raw text. "0.000" is gray; a value starting with "-",
          // such as "-0.120", is green; anything else, such as "0.350", is rosso_nero. The check
          // uses the unformatted string, while the display uses formatRaceTime.
          if (t1Delay.equals("0.000")) {
            lapDelay1Text.setTextColor(activity.getResources().getColor(R.color.gray_20));
          } else {
            if (!t1Delay.substring(0, 1).equals("-")) {
              lapDelay1Text.setTextColor(activity.getResources().getColor(R.color.rosso_nero));
            } else {
              lapDelay1Text.setTextColor(activity.getResources().getColor(R.color.trm_car_green));
            }
          }

          lapTime2Text.setText(AppHelper.formatRaceTime(t2Time));
          lapDelay2Text.setText(AppHelper.formatRaceTime(t2Delay));
          if (t2Delay.equals("0.000")) {
            lapDelay2Text.setTextColor(activity.getResources().getColor(R.color.gray_20));
          } else {
            if (!t2Delay.substring(0, 1).equals("-")) {
              lapDelay2Text.setTextColor(activity.getResources().getColor(R.color.rosso_nero));
            } else {
              lapDelay2Text.setTextColor(activity.getResources().getColor(R.color.trm_car_green));
            }
          }

          lapTime3Text.setText(AppHelper.formatRaceTime(t3Time));
          lapDelay3Text.setText(AppHelper.formatRaceTime(t3Delay));
          if (t3Delay.equals("0.000")) {
            lapDelay3Text.setTextColor(activity.getResources().getColor(R.color.gray_20));
          } else {
            if (!t3Delay.substring(0, 1).equals("-")) {
              lapDelay3Text.setTextColor(activity.getResources().getColor(R.color.rosso_nero));
            } else {
              lapDelay3Text.setTextColor(activity.getResources().getColor(R.color.trm_car_green));
            }
          }

          // The new position gets the same degree suffix as the old one set in onCreate.
          positionNewText.setText(positionNew + "°");
          timeNewText.setText(AppHelper.formatRaceTime(lapTime));

          // As in onCreate, a formatted gap of "0.000" is shown as the pole label rather than a
          // zero delay.
          if (!AppHelper.formatRaceTime(poleDelay).equals("0.000")) {
            delayNewText.setText(AppHelper.formatRaceTime(poleDelay));
          } else {
            delayNewText.setText(getString(R.string.launchqualify_pole));
          }

          // New players are created on each success and kept in fields, so onPause can stop
          // whichever ones are current.
          bip1Player = MediaPlayer.create(activity, R.raw.bip1);
          bip2Player = MediaPlayer.create(activity, R.raw.bip2);

          // audio preference
          final boolean audioEnabled = AppHelper.getPreferences(activity).getBoolean("general_audio_pref", true);
          // The audio preference is read once and captured as a final, so the later runnables use
          // the same choice.
          if (audioEnabled) {
            bip1Player.start();
          }
          // Sector one appears at once. The handler is created on the thread running onReceive,
          // and its delays are counted from this point.
          loadingDialog.dismiss();
          rowT1Layout.setVisibility(View.VISIBLE);
          Handler handler = new Handler();

          // second sound
          handler.postDelayed(new Runnable() {
            // Posts at 2000 ms to show sector two with the first beep again. runOnUiThread runs it
            // on the main thread when the handler already posts there.
            public void run() {
              activity.runOnUiThread(new Runnable() {
                public void run() {
                  if (audioEnabled) {
                    bip1Player.start();
                  }
                  rowT2Layout.setVisibility(View.VISIBLE);
                }
              });
            }
          }, 2000);

          // Third sound
          handler.postDelayed(new Runnable() {
            public void run() {
              activity.runOnUiThread(new Runnable() {
                public void run() {
                  if (audioEnabled) {
                    bip1Player.start();
                  }
                  rowT3Layout.setVisibility(View.VISIBLE);
                }
              });
            }
          }, 4000);

          // At 6000 ms the overall result appears with the second beep. Only now does the button
          // come back, so a new lap cannot start during the reveal.
          handler.postDelayed(new Runnable() {
            public void run() {
              activity.runOnUiThread(new Runnable() {
                public void run() {
                  if (audioEnabled) {
                    bip2Player.start();
                  }
                  resultLayout.setVisibility(View.VISIBLE);

                  // With no laps left, the button stays disabled and its listener is removed. The
                  // qualified flag is also cleared, so reopening the screen will not show these
                  // saved rows.
                  if (remainingLaps == 0) {
                    lapButton.setBackgroundResource(R.drawable.trm_nine_half_light_gray_img);
                    lapButton.setText("");
                    lapButton.setOnClickListener(null);
                    AppHelper.getPreferences(activity).edit().putBoolean("qualified", false).apply();
                  } else {
                    lapButton.setEnabled(true);
                    lapButton.setBackgroundResource(R.drawable.trm_nine_half);
                    lapButton.setText(getString(R.string.launch_qualify_button));
                    AppHelper.getPreferences(activity).edit().putBoolean("qualified", true).apply();
                  }

                }
              });
            }
          }, 6000);

          // At 8000 ms, after the reveal, the "old" row is overwritten with this lap's values, so
          // it becomes the baseline for the next lap on this screen.
          handler.postDelayed(new Runnable() {
            public void run() {
              activity.runOnUiThread(new Runnable() {
                public void run() {
                  // old data
                  timeOldText.setText(AppHelper.formatRaceTime(lapTime));

                  if (!AppHelper.formatRaceTime(poleDelay).equals("0.000")) {
                    delayOldText.setText(AppHelper.formatRaceTime(poleDelay));
                  } else {
                    delayOldText.setText(getString(R.string.launchqualify_pole));
                  }
                  positionOldText.setText(positionNew + "°");

                }
              });
            }
          }, 8000);

        }

        @Override
        public void onError(Context context, int statusCode, AlertDialog.Builder builder) {
          // Statuses 403 and 404 both show the race-not-found message, and the button stays
          // disabled and gray.
          if (statusCode == 403) {
            loadingDialog.dismiss();
            builder.setMessage(getString(R.string.qualify_race_not_found));
          } else if (statusCode == 404) {
            loadingDialog.dismiss();
            builder.setMessage(getString(R.string.qualify_race_not_found));
          } else {
            // Any other error: the lap can be tried again
            loadingDialog.dismiss();
            // Every other status restores the button's normal look, text and enabled state so the
            // lap can be tried again.
            lapButton.setEnabled(true);
            lapButton.setBackgroundResource(R.drawable.trm_nine_half);
            lapButton.setText(getString(R.string.launch_qualify_button));
          }

        }
      });
    }
  };

  // Whether a lap was launched, returned to the caller
  private boolean launchedLap = false;

  /**
   * Set by onPause and never cleared. After the first pause, every onResume registers the receiver
   * again.
   */
  private boolean paused;

  /**
   * Returns RESULT_OK in every case. The caller tells a used screen from an unused one only by the
   * launchedLap extra.
   */
  private void finishWithResult() {
    Intent intent = new Intent();
    intent.putExtra("launchedLap", launchedLap);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Mirrors finishWithResult instead of calling super, so a hardware back press also returns the
   * launchedLap result.
   */
  @Override
  public void onBackPressed() {
    Intent intent = new Intent();
    intent.putExtra("launchedLap", launchedLap);
    setResult(RESULT_OK, intent);
    finish();
  }


}
