/*
 * Main game screen. Each onResume rebuilds the layout, registers two broadcast receivers and
 * starts a timer that requests basic data at once and then every minute. The basic-data receiver
 * fills the top bar, footer news, finances, standings, race button and navigation blocks from the
 * returned map, and saves several of those values in preferences. The daily-ticket receiver only
 * requests basic data again. onPause cancels the timer and unregisters both receivers, so onResume
 * and onPause must stay paired. onCreate sets up the Facebook game-request callback, IronSource
 * rewarded video and the loading dialog, and onResume also registers for GCM in the background
 * when no registration ID matches the current app version.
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
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.selvinex.api2.BasicDataTask;
import com.selvinex.api2.DailyTicketTask;
import com.selvinex.api2.UpdateLastActivityTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.Countries;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class Home extends Activity{

    /**
     * Holds this activity so the anonymous listeners and tasks below can pass it as a Context
     * without qualifying Home.this.
     */
    private Activity activity = this;

    private boolean initialized = false;


    /**
     * Handles each basic-data result broadcast under the GET_BASIC_DATA action registered in
     * onResume. The intent goes to ResultHandler with 200 and the callback pair below, so every
     * minute of timer refresh passes through here and rebinds the whole screen.
     */
    private BroadcastReceiver basicDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {

                @Override
                public void onSuccess(Context context, Intent intent) {
                    // Kept in a field, not a local, because the race button listener reads
                    // raceStatus and raceId from it at click time, so a click always sees the
                    // latest refresh.
                    basicData = (HashMap<String, Object>) intent.getSerializableExtra("basicData");

                    // A missing teamName is stored as an empty string and a missing teamId as 1.
                    // commit writes synchronously before the rest of the UI is filled.
                    AppHelper.getPreferences(activity).edit()
                            .putString("teamName", basicData.get("teamName") != null ? (String) basicData.get("teamName") : "").putInt("teamId", basicData.get("teamId") != null ? (int) basicData.get("teamId") : 1)
                            .commit();

                    // Slot 3 is the top-bar view that setupTopBar makes visible; the team name is
                    // shown in upper case and is empty when absent.
                    topActionbar.setViewText(3, (basicData.get("teamName") != null ? (String) basicData.get("teamName") : "").toUpperCase());

                    // Views are looked up on every result rather than once, because onResume calls
                    // setContentView each time and the old view objects are no longer on screen.
                    footerNewsTypeImage = (ImageView) findViewById(R.id.home_footer_news_type);
                    TextView dateLeftView = (TextView) findViewById(R.id.home_footer_date_left);
                    TextView dateCenterView = (TextView) findViewById(R.id.home_footer_date_center);
                    footerDateRight = (TextView) findViewById(R.id.home_footer_date_right);
                    TextView footerNewsView = (TextView) findViewById(R.id.home_footer_news);
                    footerLayout = (LinearLayout) findViewById(R.id.homeFooter);

                    // newsContent must be present, since the check below calls equals on it;
                    // newsDate is only read when content is present.
                    String newsDateTime = (String) basicData.get("newsDate");
                    String newsContent = (String) basicData.get("newsContent");
                    String newsType = (String) basicData.get("newsType");
                    String jCalendarList = (String) basicData.get("jCalendarList");

                    AppHelper.getPreferences(activity).edit().putString("calendarInfo", jCalendarList).apply();
                    AppHelper.showImportantNews(activity, basicData);

                    footerNewsTypeImage.setImageResource(AppHelper.getNewsIconRes(newsType));
                    String monthName;
                    String day;
                    String hour;
                    String minute;
                    String time;
                    // The literal string "null" means there is no news, and then the date and news
                    // texts keep their layout defaults. The substrings assume a "yyyy-MM-dd HH:mm"
                    // shape: characters 8–10 give the day, 11–13 the hour and 14–16 the minute, so
                    // a value ending "09 14:05" shows "09 " and " 14.05".
                    if (!newsContent.equals("null")) {
                        monthName = AppHelper.getMonthName(newsDateTime);
                        day = newsDateTime.substring(8, 10);
                        hour = newsDateTime.substring(11, 13);
                        minute = newsDateTime.substring(14, 16);
                        time = " " + hour + "." + minute;

                        dateLeftView.setText(day + " ");
                        dateCenterView.setText(monthName.toUpperCase() + ", ");
                        footerDateRight.setText(time);
                        footerNewsView.setText(newsContent);
                    }

                    // Selecting the view lets a TextView set up for marquee ellipsizing scroll
                    // long news text.
                    footerNewsView.setSelected(true);
                    footerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, News.class);
                            startActivity(intent);
                            AppHelper.trackEvent("Home", "User Input", "click", "Apri News");
                        }
                    });

                    levelAnteDot = (TextView) findViewById(R.id.home_level_ante_dot);
                    levelPostDot = (TextView) findViewById(R.id.home_level_post_dot);
                    seasonLabel = (TextView) findViewById(R.id.home_season_label);

                    // The code is split at its first dot. For "3.12", levelAnte is "3" and
                    // levelPost is "12", shown as the short level label plus " 3" and then ".12".
                    // A code without a dot makes indexOf return -1, and substring then throws.
                    String tournamentCode = (String) basicData.get("tournamentCode");
                    if (tournamentCode != null) {
                        String levelAnte = tournamentCode.substring(0, tournamentCode.indexOf("."));
                        String levelPost = tournamentCode.replace(levelAnte + ".", "");
                        levelAnteDot.setText(getString(R.string.level_short) + " " + levelAnte);
                        levelPostDot.setText("." + levelPost);
                    }

                    String seasonDay = (String) basicData.get("seasonDay");
                    // seasonCode must be present. Its dashes become dots, so "15-16" is shown as
                    // "15.16", followed by the day label and seasonDay.
                    seasonLabel.setText(getString(R.string.season).toUpperCase() + " " + ((String) basicData.get("seasonCode")).replace("-", ".") + " " + getString(R.string.day) + " " + seasonDay);

                    coinsView = (TextView) findViewById(R.id.home_coins_view);
                    ticketsView = (TextView) findViewById(R.id.home_tikets_view);
                    financesButton = (Button) findViewById(R.id.home_finances_btn);

                    // financeAmount and financeTickets must be Integer values in the map, because
                    // the casts to int unbox them. The amount is turned into a string before
                    // formatMillions formats it.
                    coinsView.setText(AppHelper.formatMillions(Integer.toString((int) basicData.get("financeAmount"))));
                    ticketsView.setText(Integer.toString((int) basicData.get("financeTickets")));

                    financesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, Finances.class);
                            startActivity(intent);
                        }
                    });

                    pilotStanding = (TextView) findViewById(R.id.home_pilot_standing);
                    teamStanding = (TextView) findViewById(R.id.home_team_standing);
                    standingsButton = (Button) findViewById(R.id.home_standings_btn);

                    // Each label shows only the first character of its string resource, then a
                    // colon and the position; a label starting with "P" and position 4 gives
                    // "P:4".
                    pilotStanding.setText(getString(R.string.home_current_season_pilots).substring(0, 1) + ":" + Integer.toString((int) basicData.get("tournamentPositionDrivers")));
                    teamStanding.setText(getString(R.string.home_current_season_team).substring(0, 1) + ":" + Integer.toString((int) basicData.get("tournamentPositionTeams")));

                    standingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, Standings.class);
                            startActivity(intent);
                        }
                    });

                    calendarButton = (Button) findViewById(R.id.home_calendar_btn);
                    // Stored even when it is the string "null", the value that also hides the race
                    // button below.
                    AppHelper.getPreferences(activity).edit().putString("raceName", (String) basicData.get("raceName")).commit();
                    View.OnClickListener calendarListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, Calendar.class);
                            startActivity(intent);
                            AppHelper.trackEvent("Home", "User Input", "click", "Apri Calendario");
                        }
                    };
                    calendarButton.setOnClickListener(calendarListener);

                    raceButton = (Button) findViewById(R.id.home_race_btn);
                    raceCountryImage = (ImageView) findViewById(R.id.home_race_country);

                    String raceCountry = (String) basicData.get("raceCountry");
                    // The flag is found by resource name, as flag_<raceCountry>_big; getIdentifier
                    // returns 0 when no drawable has that name.
                    raceCountryImage.setImageResource(getResources().getIdentifier("flag_" + raceCountry + "_big", "drawable", getPackageName()));

                    // raceName must be present here, because equals is called on the value itself.
                    if (basicData.get("raceName").equals("null")) {
                        raceButton.setVisibility(View.GONE);
                    }
                    String raceStatus = (String) basicData.get("raceStatus");
                    // raceLapsCompleted must be a Boolean in the map; unboxing a missing value
                    // throws.
                    boolean raceLapsCompleted = (boolean) basicData.get("raceLapsCompleted");

                    // While the race is running with laps completed, no new listener is attached.
                    // The button is disabled, so a listener from an earlier refresh on the same
                    // button cannot fire; a later refresh with another status enables it again.
                    if (raceStatus.equals("RACE") && raceLapsCompleted) {
                        raceButton.setText(getString(R.string.status_loading_standings));
                        raceButton.setEnabled(false);
                    } else {
                        raceButton.setEnabled(true);
                        // A status outside these five cases leaves the button text unchanged from
                        // the layout or an earlier result.
                        switch (raceStatus) {
                            case "FUTURE":
                                raceButton.setText(getString(R.string.status_future));
                                break;
                            case "QUALIFY":
                                raceButton.setText(getString(R.string.status_qualify));
                                break;
                            case "WAITRACE":
                                raceButton.setText(getString(R.string.status_waitrace));
                                break;
                            case "RACE":
                                raceButton.setText(getString(R.string.status_race));
                                break;
                            case "ENDED":
                                raceButton.setText(getString(R.string.status_ended));
                                break;
                        }

                        View.OnClickListener raceButtonListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The status is read again at click time from the field rather
                                // than captured, so a refresh between binding and click picks up
                                // the newer value. Any status not listed falls back to Future.
                                String raceStatus = (String) basicData.get("raceStatus");
                                Intent intent;
                                switch (raceStatus) {
                                    case "FUTURE":
                                        intent = new Intent(activity, Future.class);
                                        break;
                                    case "QUALIFY":
                                        intent = new Intent(activity, Qualify.class);
                                        break;
                                    case "WAITRACE":
                                        intent = new Intent(activity, Waitrace.class);
                                        break;
                                    case "RACE":
                                        intent = new Intent(activity, Race.class);
                                        break;
                                    case "ENDED":
                                        intent = new Intent(activity, Ended.class);
                                        break;
                                    default:
                                        intent = new Intent(activity, Future.class);
                                        break;
                                }

                                // Without a raceId nothing is started, so the click does nothing.
                                if (basicData.get("raceId") != null) {
                                    int raceId = (int) basicData.get("raceId");
                                    AppHelper.logError("SelviNex", "id: " + raceId);
                                    intent.putExtra("raceId", raceId);

                                    if (raceStatus.equals("RACE")) {
                                        AppHelper.trackEvent("Home", "User Input", "click", "Apri Gara In Corso");
                                    }
                                    startActivity(intent);
                                }
                            }
                        };
                        raceButton.setOnClickListener(raceButtonListener);
                    }

                    practiceImage = (ImageView) findViewById(R.id.home_block_practice_img);
                    practiceText = (TextView) findViewById(R.id.home_block_practice_text);

                    View.OnClickListener practice = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, Practice.class);
                            startActivity(intent);
                        }
                    };

                    practiceImage.setOnClickListener(practice);
                    practiceText.setOnClickListener(practice);

                    autodromeImage = (ImageView) findViewById(R.id.home_block_autodrome_img);
                    autodromeText = (TextView) findViewById(R.id.home_block_autodrome_text);

                    View.OnClickListener autodrome = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, Autodrome.class);
                            startActivity(intent);
                        }
                    };

                    autodromeImage.setOnClickListener(autodrome);
                    autodromeText.setOnClickListener(autodrome);

                    stableImage = (ImageView) findViewById(R.id.home_block_stable_img);
                    stableText = (TextView) findViewById(R.id.home_block_stable_text);
                    View.OnClickListener stableListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, Stable.class);
                            startActivity(intent);
                        }
                    };

                    stableImage.setOnClickListener(stableListener);
                    stableText.setOnClickListener(stableListener);

                    marketImage = (ImageView) findViewById(R.id.home_block_market_img);
                    marketText = (TextView) findViewById(R.id.home_block_market_text);

                    View.OnClickListener marketListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, Market.class);
                            startActivity(intent);
                        }
                    };

                    marketImage.setOnClickListener(marketListener);
                    marketText.setOnClickListener(marketListener);

                    // Dismissed once the screen is filled; on later refreshes the same dialog is
                    // dismissed again.
                    loadingDialog.dismiss();

                    String currentSeason = (String) basicData.get("seasonCode");
                    // The first result of a new season opens Calendar once. The stored lastSeason
                    // stops the minute refresh from opening it again. Its default of "" means a
                    // first run also opens it.
                    if (!currentSeason.equals(AppHelper.getPreferences(activity).getString("lastSeason", ""))) {
                        AppHelper.getPreferences(activity).edit().putString("lastSeason", currentSeason).apply();
                        Intent seasonCalendar = new Intent(activity, Calendar.class);
                        startActivity(seasonCalendar);
                    }

                    // Only the date part, formatted yyyy-MM-dd in the default locale, is sent as
                    // the last-activity day.
                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String lastActivityUpdate = sdf.format(calendar.getTime());

                    SharedPreferences sharedPreferences = AppHelper.getPreferences(activity);
                    // registration_id stays "" until storeRegistrationId has saved one. Each
                    // notification choice defaults to true, and a missing Facebook token is sent
                    // as "dummy".
                    String regId = sharedPreferences.getString("registration_id", "");
                    boolean receiveRaces = sharedPreferences.getBoolean("receiveRaces", true);
                    boolean receiveNews = sharedPreferences.getBoolean("receiveNews", true);
                    boolean receiveAffiliation = sharedPreferences.getBoolean("receiveAffiliation", true);
                    boolean receiveOffers = sharedPreferences.getBoolean("receiveOffers", true);
                    String accessToken = sharedPreferences.getString("fbAccessToken", "dummy");
                    TimeZone timeZone = TimeZone.getDefault();
                    AppHelper.logInfo("SelviNex", "timezone: " + timeZone.getDisplayName(true, TimeZone.SHORT));
                    // Only the short standard-time name is sent. The two log lines show the
                    // daylight short name and the long name for comparison.
                    String timezoneDisplay = timeZone.getDisplayName(false, TimeZone.SHORT);
                    AppHelper.logInfo("SelviNex", "timezone = " + timeZone.getDisplayName(timeZone.useDaylightTime(), TimeZone.LONG));
                    // Client time is sent with seconds in the device's default time zone, next to
                    // the zone name above, so both can be read together.
                    java.util.Calendar clientTimeCalendar = java.util.Calendar.getInstance();
                    SimpleDateFormat sdfClientTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String clientTime = sdfClientTime.format(clientTimeCalendar.getTime());

                    // dailycreditEnabled must be a Boolean. It drives both the wiggle animation
                    // here and whether the free button in the daily credit dialog is enabled.
                    userHasDailyCredit = (boolean) basicData.get("dailycreditEnabled");
                    dailyCreditImage = (ImageView) findViewById(R.id.home_dailycredit);

                    if (userHasDailyCredit) {
                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.simple_vertical_wiggle);
                        dailyCreditImage.setAnimation(anim);

                    } else {
                        dailyCreditImage.setAnimation(null);
                    }

                    dailyCreditImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click stops the wiggle at once. The next refresh sets it again
                            // while daily credit is still enabled.
                            dailyCreditImage.setAnimation(null);
                            showDailyCreditDialog();
                        }
                    });

                    // Runs after every successful result, so roughly once a minute while the
                    // screen is visible, each time with freshly read preferences and times.
                    new UpdateLastActivityTask(activity, authToken, lastActivityUpdate, regId, receiveRaces, receiveNews, receiveAffiliation, receiveOffers, accessToken, timezoneDisplay, clientTime).execute();
                }

                @Override
                public void onError(Context context, int statusCode, AlertDialog.Builder dialog) {
                    // For 401 the builder gets the session-expired message and a cancel button
                    // that logs the user out. Any error, 401 or not, dismisses the loading dialog.
                    if(statusCode == 401){
                        loadingDialog.dismiss();
                        dialog.setMessage(activity.getResources().getString(R.string.session_expired));
                        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.logout(activity);
                            }
                        });
                    }
                    loadingDialog.dismiss();
                }
            });
        }
    };

    /**
     * A daily-ticket claim has been answered: the basic data is asked for again, so the ticket count
     * shows the claim at once. Registered beside basicDataReceiver.
     */
    private BroadcastReceiver dailyTicketReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            new BasicDataTask(activity, authToken).execute();
        }
    };

    /**
     * Rebound in setupTopBar on each resume, and used by the basic-data receiver for the team name
     * slot.
     */
    private TopActionbar topActionbar;
    /**
     * Created once in onCreate, not cancelable, and dismissed by each basic-data result.
     */
    private ProgressDialog loadingDialog;
    private ProgressDialog infoDialog;
    private AlertDialog autolinkDialog;

    private HashMap<String, Object> basicData;

    private TextView pilotStanding, teamStanding, levelAnteDot, levelPostDot, footerDateRight, coinsView, ticketsView, seasonLabel;
    private Button standingsButton, calendarButton, raceButton, financesButton;
    private ImageView raceCountryImage, footerNewsTypeImage;

    private LinearLayout footerLayout;

    private TextView practiceText;
    private ImageView practiceImage;
    private TextView autodromeText;
    private ImageView autodromeImage;
    private TextView stableText;
    private ImageView stableImage;
    private TextView marketText;
    private ImageView marketImage;

    /**
     * A fresh Timer is made in each onResume because onPause cancels the old one, and a cancelled
     * Timer cannot schedule again.
     */
    private Timer refreshTimer;

    private static String currentTag = null;
    private String authToken;

    //IronSource
    private String advertisingId = "";
    /**
     * Last dailycreditEnabled value; false until the first basic-data result arrives.
     */
    private boolean userHasDailyCredit, paused = false;
    private ImageView dailyCreditImage;
    private Button dailyCreditFreeButton, dailyCreditEarnMoreButton;

    //Facebook
    private GameRequestDialog gameRequestDialog;
    private CallbackManager callbackManager;

    //GCM
    private String registrationId;
    private String SENDER_ID = "XXX";
    private GoogleCloudMessaging gcm;

    private boolean fallback = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per activity instance with default "dummy". The timer, the receivers and the
        // tasks all reuse this value, and IronSource gets it as the user ID.
        authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");

        //Facebook gameRequest
        callbackManager = CallbackManager.Factory.create();
        gameRequestDialog = new GameRequestDialog(activity);

        // The result callbacks take no action. The callback only fires because onActivityResult
        // forwards results to callbackManager.
        gameRequestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        String id = result.getRequestId();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });

        // The user ID and the advertiser ID are set before init, and the rewarded-video listener
        // is attached right after it.
        IronSource.setUserId(authToken);
        advertisingId = IronSource.getAdvertiserId(this);
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        IronSource.setRewardedVideoListener(videoListener);
        IntegrationHelper.validateIntegration(this);

        // Shown at creation and not cancelable, so the user waits until the first basic-data
        // result arrives or an error dismisses it.
        loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
        loadingDialog.setCancelable(false);

        // Built once here with an HTML-formatted message; its close button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = getLayoutInflater().inflate(R.layout.autolink_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.autolink_dialog_text);
        message.setText(Html.fromHtml(getString(R.string.supersonc_init_fail)));
        builder.setView(view);
        builder.setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        autolinkDialog = builder.create();
    }


    /**
     * Numbers passed to TopActionbar select its slots. This must run after setContentView on each
     * resume, because the bar is a new view every time.
     */
    private void setupTopBar() {
        topActionbar = (TopActionbar) findViewById(R.id.homeTopBar);

        topActionbar.setViewVisibility(7, View.VISIBLE);
        topActionbar.setViewVisibility(8, View.VISIBLE);
        topActionbar.setViewVisibility(3, View.VISIBLE);

        topActionbar.setViewImageResource(6, R.drawable.cc_top_left_settings_selector);

        topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, Settings.class));
            }
        });

        topActionbar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the string form of Countries.server as a short toast.
                Toast.makeText(activity, Countries.server.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        topActionbar.setAutoscroll(true);

        // The info dialog is kept in a field and each click tracks a tutorial event.
        topActionbar.setTopInfoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog = LoadingDialog.showInfoDialog(activity, getString(R.string.info_home));
                AppHelper.trackEvent("Home", "User Input", "click", "Tutorial");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts and stops analytics tracking together with the activity's visible lifetime.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the minute refresh while the screen is not visible; a task already running is not
        // interrupted.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        IronSource.onPause(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so these calls rely on onResume having registered both.
        unregisterReceiver(basicDataReceiver);
        unregisterReceiver(dailyTicketReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The language is applied before the layout is inflated below, so the new views pick up
        // the chosen strings.
        Core.applyLanguage();
        IronSource.onResume(this);
        // The whole layout is replaced on each resume. Every view field is rebound by setupTopBar
        // and by the next basic-data result, which the timer asks for at once.
        setContentView(R.layout.activity_home);

        setupTopBar();
        AppHelper.trackScreen("Home");

        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            registrationId = getRegistrationId();
            // An empty ID means none was stored or the app version changed since it was stored;
            // only then does registration run.
            if (registrationId.equals("")) {
                registerInBackground();
            }
        } else {
            Log.i("SelviNex", "No valid Google Play Services APK found.");
        }

        IntentFilter filterBasicData = new IntentFilter("com.selvinex.GET_BASIC_DATA");
        IntentFilter filterDailyTicket = new IntentFilter("com.selvinex.GET_DAILY_TICKET");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. That flag argument
        // only exists from API 33, so older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(basicDataReceiver, filterBasicData, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(dailyTicketReceiver, filterDailyTicket, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(basicDataReceiver, filterBasicData);
            registerReceiver(dailyTicketReceiver, filterDailyTicket);
        }

        // The first request fires after a delay of 0 ms and then every 60,000 ms (one minute). The
        // task runs on the timer's own thread.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new BasicDataTask(activity, authToken).execute();
            }
        }, 0, 1000 * 60);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is what lets the game request dialog's registered callback receive its
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        AppHelper.logDebug("OnActivityResult reqCode = " + requestCode);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; only the positive button finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_exit));
        builder.setPositiveButton(getString(R.string.yup), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.nope), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A new dialog is built on each click. Its two buttons are stored in fields, replacing those
     * from any earlier dialog.
     */
    private void showDailyCreditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_daily_credit, new RelativeLayout(activity), false);
        dailyCreditFreeButton = (Button) dialogView.findViewById(R.id.daily_credit_free_btn);
        dailyCreditEarnMoreButton = (Button) dialogView.findViewById(R.id.daily_credit_earn_more_btn);

        dailyCreditFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ticket claim is sent before the video check, so it is requested whether or
                // not a video can play. Its answer reaches dailyTicketReceiver, which refreshes
                // the basic data.
                new DailyTicketTask(activity, authToken).execute();
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo();
                } else {
                    Toast.makeText(activity, getString(R.string.supersonc_init_fail), Toast.LENGTH_SHORT).show();
                }
                AppHelper.trackEvent("Home", "User Input", "click", "Guarda Video");
            }
        });

        // Enabled from the last refresh, so a claim made since is not shown until the next
        // basic-data result.
        dailyCreditFreeButton.setEnabled(userHasDailyCredit);

        dailyCreditEarnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Finances.class);
                // The extra tells Finances that it was opened from the daily credit dialog.
                intent.putExtra("fromDailyCredit", true);
                AppHelper.trackEvent("Home", "User Input", "click", "Apri Guadagna Tickets");
                startActivity(intent);
            }
        });

        builder.setView(dialogView);
        builder.create().show();
    }


    /**
     * Returns "" when no ID is stored or when the stored app version differs from the installed
     * one. The Integer.MIN_VALUE default makes a missing version count as a change.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getGcmPreferences(activity);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.equals("")) {
            Log.i("SelviNex", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(activity);
        if (registeredVersion != currentVersion) {
            AppHelper.logVerbose("SelviNex", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Uses the same app preferences that storeRegistrationId writes to, so both read and write one
     * registration_id.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // The app's preferences, where storeRegistrationId writes the ID.
        return AppHelper.getPreferences(context);
    }

    /**
     * Reads versionCode for the app's own package. A NameNotFoundException is wrapped in a
     * RuntimeException, so callers never handle a checked error.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Runs GCM registration on a raw AsyncTask. The Void[] given to execute is the very array
     * doInBackground receives, which is why the cast back to Void[] succeeds.
     */
    private void registerInBackground() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return register((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onRegistered((String) o);
            }

            protected String register(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(activity);
                    }
                    // register performs a blocking network call, hence the background thread. On
                    // IOException nothing is stored, so the next resume tries again.
                    registrationId = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + registrationId;
                    AppHelper.logVerbose("SelviNex", msg);
                    storeRegistrationId(activity, registrationId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            // Runs on the main thread with the status message and takes no action.
            protected void onRegistered(String message) {
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context  application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // Writes to the activity's preferences whatever context is passed, while the version comes
        // from the given context; the pair is what getRegistrationId compares later.
        final SharedPreferences prefs = AppHelper.getPreferences(activity);
        int appVersion = getAppVersion(context);
        AppHelper.logVerbose("SelviNex", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // 0 is the success result. Any other code returns false, so onResume skips GCM setup.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Recoverable problems show the library's error dialog. Its result comes back
                // through onActivityResult, which only forwards it and logs it.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i("SelviNex", "This device is not supported.");
                // An unsupported device closes this screen straight after the check.
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Passed to IronSource in onCreate. The callbacks shown have empty bodies, so opening or
     * failing to show a video changes nothing on this screen.
     */
    private RewardedVideoListener videoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {

        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {

        }

    };

}
