/*
 * Shows the current standings. onCreate sets up the top bar, four buttons that open other
 * standings screens, and two panels switched by close buttons. It then shows a non-cancelable
 * dialog, registers standingsReceiver for "com.selvinex.GET_STANDINGS" and starts
 * GetStandingsTask. The result broadcast carries a map with a tournament code, a drivers list and
 * a teams list. The success callback fills the top bar and two ListViews and adds row clicks that
 * open either the player's own team screen or another team's. onPause unregisters the receiver,
 * and onResume registers it again and repeats the request while the dialog still shows.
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
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.StandingsDriversAdapter;
import com.selvinex.adapters.StandingsTeamsAdapter;
import com.selvinex.api2.GetStandingsTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Standings extends Activity {
    /**
     * Holds this activity for use as a Context inside the anonymous receiver and listeners; it is
     * set in onCreate before anything uses it.
     */
    private Activity activity;

    private ProgressDialog progressDialog;

    private TopActionbar topActionbar;
    private ListView driversList;
    private ListView teamsList;

    /**
     * These two panels keep the layout's own visibility until a close button is tapped; after
     * that, exactly one of them is visible.
     */
    private RelativeLayout sllPanel;
    private RelativeLayout ersPanel;

    private ImageView closeRightButton;
    private ImageView closeLeftButton;

    /**
     * Set in onPause and never cleared; it tells onResume that the receiver must be registered
     * again.
     */
    private boolean paused;

    /**
     * The result of GetStandingsTask arrives only while this receiver is registered, that is,
     * between onCreate or onResume and the next onPause.
     */
    private BroadcastReceiver standingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(final Context context, final Intent intent) {
                    // The "standings" extra is a serializable HashMap whose tournamentCode is a
                    // String and whose other two entries are lists of row maps. The casts are
                    // unchecked, so any other type there throws ClassCastException where it is
                    // first used.
                    HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("standings");
                    String tournamentCode = (String) data.get("tournamentCode");
                    final ArrayList<HashMap<String, Object>> standingsList = (ArrayList<HashMap<String, Object>>) data.get("standings");
                    final ArrayList<HashMap<String, Object>> teams = (ArrayList<HashMap<String, Object>>) data.get("teams");

                    // The code is split at its first dot, so "3.12" gives level "3" in slot 2,
                    // after level_short, and ".12" in slot 3. The code must contain a dot:
                    // otherwise indexOf returns -1 and substring(0, -1) throws.
                    String slevel = tournamentCode.substring(0, tournamentCode.indexOf("."));
                    String location = tournamentCode.substring(tournamentCode.indexOf(".") + 1);

                    topActionbar.setViewText(2, getString(R.string.level_short) + " " + slevel);
                    topActionbar.setViewText(3, "." + location);

                    // Each adapter is built on the same list its click listener reads, so row
                    // position i matches index i of that list. The listeners are set again on
                    // every success and replace earlier ones.
                    driversList.setAdapter(new StandingsDriversAdapter(activity, standingsList));
                    teamsList.setAdapter(new StandingsTeamsAdapter(activity, teams));

                    driversList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {

                            // The row's "teamId" is compared with the player's team stored under
                            // "teamId" in preferences, 0 when none is stored. The player's own
                            // team opens Stable; any other team opens ViewOtherTeam with the id as
                            // the "teamId" extra. A row without teamId unboxes null and throws
                            // NullPointerException.
                            HashMap<String, Object> map = standingsList.get(i);
                            int teamId = (Integer) map.get("teamId");
                            int myTeamId = AppHelper.getPreferences(activity).getInt("teamId", 0);

                            Intent intent;

                            if(teamId != myTeamId) {
                                intent = new Intent(activity, ViewOtherTeam.class);
                                intent.putExtra("teamId", teamId);
                            } else {
                                intent = new Intent(activity, Stable.class);
                            }

                            startActivity(intent);
                        }
                    });

                    teamsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                            HashMap<String, Object> map = teams.get(i);
                            // Team rows carry their id under "team1Id", but the same own-team rule
                            // picks the screen to open.
                            int teamId = (Integer) map.get("team1Id");
                            int myTeamId = AppHelper.getPreferences(activity).getInt("teamId", 0);

                            Intent intent;

                            if(teamId != myTeamId) {
                                intent = new Intent(activity, ViewOtherTeam.class);
                                intent.putExtra("teamId", teamId);
                            } else {
                                intent = new Intent(activity, Stable.class);
                            }

                            startActivity(intent);
                        }
                    });

                    // Dismissed last, after both lists and their listeners are in place; onResume
                    // reads the dialog's state to decide whether to ask again.
                    progressDialog.dismiss();
                }

                @Override
                public void onError(final Context context,
                                    final int numError,
                                    final AlertDialog.Builder builder) {
                    // The error is left to ResultHandler; dismissing here frees the screen and
                    // stops onResume from repeating a request that has already failed.
                    progressDialog.dismiss();
                }
            });
        }
    };


    private enum ViewMode {BOTH, VIEWR, VIEWL};

    private ViewMode viewMode = ViewMode.VIEWL;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it sets is in place when the layout is
        // inflated.
        Core.applyLanguage();
        setContentView(R.layout.activity_standings);
        Core.getTracker();
        activity = this;

        SharedPreferences preferences = AppHelper.getPreferences(activity);
        // The token is only a local here, so the repeated request in onResume reads it from
        // preferences again, falling back to the same "dummy".
        String authToken = preferences.getString("authToken", "dummy");

        String loadingMessage = getString(R.string.loading_progress);
        progressDialog = LoadingDialog.showProgress(activity, loadingMessage);
        progressDialog.setCancelable(false);

        topActionbar = (TopActionbar) findViewById(R.id.standingsTopBar);
        // Top bar slots are set by number: 6 becomes a back button that finishes the activity, 4
        // is hidden, 5 shows the standings title, and 2, 3 and 8 are shown. The two right-hand
        // texts get opposite horizontal alignment, L to the right and R to the left.
        topActionbar.setViewVisibility(7, View.VISIBLE);
        topActionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
        topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        topActionbar.setViewVisibility(4, View.GONE);
        topActionbar.setViewVisibility(5, View.VISIBLE);
        topActionbar.setViewText(5, getString(R.string.standings_title));
        topActionbar.setViewVisibility(8, View.VISIBLE);
        topActionbar.setViewVisibility(2, View.VISIBLE);
        topActionbar.setTopRightTextLGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        topActionbar.setViewVisibility(3, View.VISIBLE);
        topActionbar.setTopRightTextRGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The info button shows the info_standings text and logs a tutorial event under the
        // "Classifica" label.
        topActionbar.setTopInfoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LoadingDialog.showInfoDialog(activity, getString(R.string.info_standings));
                String sType = "click";
                String sCategory = "User Input";
                String sAction = "Tutorial";
                String sLabel = "Classifica";

                AppHelper.trackEvent(sLabel, sCategory, sType, sAction);
            }
        });

        driversList = (ListView) findViewById(R.id.standingsDrivers);
        Button chart = (Button) findViewById(R.id.standingsChart);
        Button prizes = (Button) findViewById(R.id.standingsPrizes);
        Button fb = (Button) findViewById(R.id.fbStandings);
        Button country = (Button) findViewById(R.id.countryStandings);
        // Each of the four buttons logs a click event under the "Classifica" label and then opens
        // its screen with no extras. Building the intent before or after logging has no effect.
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String sType = "click";
                String sCategory = "User Input";
                String sAction = "Apri Grafico Piloti";
                String sLabel = "Classifica";

                AppHelper.trackEvent(sLabel, sCategory, sType, sAction);
                Intent intent = new Intent(activity, StandingsChart.class);
                startActivity(intent);
            }
        });
        prizes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String sType = "click";
                String sCategory = "User Input";
                String sAction = "Apri Premi";
                String sLabel = "Classifica";

                AppHelper.trackEvent(sLabel, sCategory, sType, sAction);
                Intent intent = new Intent(activity, Prizes.class);
                startActivity(intent);
            }
        });

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(activity, FbStandings.class);
                String sType = "click";
                String sCategory = "User Input";
                String sAction = "Apri Amici";
                String sLabel = "Classifica";
                AppHelper.trackEvent(sLabel, sCategory, sType, sAction);
                startActivity(intent);
            }
        });
        
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(activity, CountryStandings.class);
                String sType = "click";
                String sCategory = "User Input";
                String sAction = "Apri Paese";
                String sLabel = "Classifica";
                AppHelper.trackEvent(sLabel, sCategory, sType, sAction);
                startActivity(intent);
            }
        });
        
        teamsList = (ListView) findViewById(R.id.standingsTeams);

        sllPanel = (RelativeLayout) findViewById(R.id.standings_sll);
        ersPanel = (RelativeLayout) findViewById(R.id.standings_ers);
        closeRightButton = (ImageView) findViewById(R.id.standings_close_right);
        closeLeftButton = (ImageView) findViewById(R.id.standings_close_left);

        // The right close button shows the sll panel and hides ers, and the left one does the
        // opposite.
        closeRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sllPanel.setVisibility(View.VISIBLE);
                ersPanel.setVisibility(View.GONE);
            }
        });

        closeLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ersPanel.setVisibility(View.VISIBLE);
                sllPanel.setVisibility(View.GONE);
            }
        });

        // Registered before GetStandingsTask starts, so the answer cannot arrive with nobody
        // listening. From API 33 RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
        IntentFilter filter = new IntentFilter("com.selvinex.GET_STANDINGS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(standingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(standingsReceiver, filter);
        }
        new GetStandingsTask(activity, authToken).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees the time the screen is
        // visible.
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
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // paused flag keeps this call matched with one registration, from onCreate or from a later
        // onResume.
        unregisterReceiver(standingsReceiver);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the language is applied again after the user returns from the
        // chart, prizes or team screens, before the screen is tracked.
        Core.applyLanguage();
        String screenName = "Classifica";
        AppHelper.trackScreen(screenName);
        // onCreate has registered the receiver for the first resume: register it again only after a pause
        if (paused) {
            IntentFilter filter = new IntentFilter("com.selvinex.GET_STANDINGS");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(standingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(standingsReceiver, filter);
            }
            // the standings asked for in onCreate may have come while paused: ask again while the dialog still waits
            if (progressDialog.isShowing()) {
                // Reads the token from preferences here because onCreate kept it only in a local
                // variable.
                new GetStandingsTask(activity, AppHelper.getPreferences(activity).getString("authToken", "dummy")).execute();
            }
        }
    }
}
