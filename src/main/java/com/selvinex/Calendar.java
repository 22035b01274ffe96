/*
 * Shows the events of one tournament as a list and opens a screen chosen by status for a tapped
 * event. onCreate shows a non-cancelable loading dialog, registers calendarReceiver for the
 * GET_CALENDAR broadcast and starts CalendarTask. On success the receiver fills the list and the
 * top bar and closes the dialog. onPause removes the receiver and sets paused; onResume then
 * registers it again and restarts the task if the dialog is still up. onCreate must assign the
 * fields before any result arrives, because the receiver callbacks read them.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.CalendarAdapter;
import com.selvinex.api2.CalendarTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen listing the events of the player's current tournament. Data arrives as a
 * "com.selvinex.GET_CALENDAR" broadcast sent after CalendarTask finishes.
 */
public class Calendar extends Activity {

    private Activity activity;
    private TopActionbar topActionbar;
    private ListView eventList;
    private ProgressDialog loadingDialog;
    /**
     * Replaced by each successful result and handed to the adapter; the click listener reads it at
     * tap time, so a position indexes the list the current adapter shows.
     */
    private ArrayList<HashMap<String, Object>> events;
    /**
     * Set by onPause and never cleared, so after the first pause every onResume registers the
     * receiver again.
     */
    private boolean paused;

    /**
     * Only a result with HTTP 200 reaches onSuccess. onError only closes the loading dialog, so the
     * error dialog is whatever ResultHandler builds.
     */
    private BroadcastReceiver calendarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultHandler.handleResult(activity, intent, HttpURLConnection.HTTP_OK, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(Context context, Intent intent) {
                    // calendarData is a map: eventsArray holds one map per event, and
                    // tournamentCode must contain a dot.
                    HashMap<String, Object> calendarInfo = (HashMap<String, Object>) intent.getSerializableExtra("calendarData");
                    events = (ArrayList<HashMap<String, Object>>) calendarInfo.get("eventsArray");
                    String tournamentCode = (String) calendarInfo.get("tournamentCode");
                    // The code is split at its first dot: the part before it is the level, and the
                    // rest keeps the dot, so "3.A1" gives level "3" and code ".A1". With no dot,
                    // indexOf returns -1 and substring(0, -1) throws.
                    String level = tournamentCode.substring(0, tournamentCode.indexOf("."));
                    String code = tournamentCode.substring(tournamentCode.indexOf("."));
                    // Top-bar slots 2 and 3 are made visible in onCreate but only get their text
                    // here: the level after its short label, then the dotted code.
                    topActionbar.setViewText(2, getString(R.string.level_short) + " " + level);
                    topActionbar.setViewText(3, code);
                    eventList.setAdapter(new CalendarAdapter(activity, events));
                    // A new listener is set on every successful result and replaces the previous
                    // one.
                    eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, Object> aEvent = events.get(position);
                            Intent intent;
                            // Each known raceStatus opens its own screen, and any other value
                            // falls back to Future. A missing status makes the string switch throw
                            // NullPointerException.
                            switch ((String) aEvent.get("raceStatus")) {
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
                            // Whichever screen is chosen, it gets the event's raceId under the
                            // same extra key.
                            Integer raceId = (Integer) aEvent.get("raceId");
                            intent.putExtra("raceId", raceId);
                            AppHelper.logDebug("raceId = " + aEvent.get("raceId"));
                            startActivity(intent);
                        }
                    });
                    // The non-cancelable dialog from onCreate stays up until a result comes; a
                    // successful one has filled the list first.
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Context context, int statusCode, AlertDialog.Builder dialog) {
                    // The error dialog shows instead of the loading one.
                    loadingDialog.dismiss();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Core.applyLanguage();
        setContentView(R.layout.activity_calendar);
        Core.getTracker();
        activity = this;
        // Read once here; onResume reads the preference again when it restarts the task.
        String authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
        topActionbar = (TopActionbar) findViewById(R.id.calendarTopBar);
        // TopActionbar slots are addressed by number; slots 2 and 3 are shown empty here and
        // filled by a successful result.
        topActionbar.setViewVisibility(7, View.VISIBLE);
        topActionbar.setViewVisibility(4, View.GONE);
        topActionbar.setViewVisibility(5, View.VISIBLE);
        topActionbar.setViewVisibility(8, View.VISIBLE);
        topActionbar.setViewVisibility(2, View.VISIBLE);
        topActionbar.setViewVisibility(3, View.VISIBLE);
        topActionbar.setTopRightTextLGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        topActionbar.setTopRightTextRGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        topActionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
        topActionbar.setViewText(5, getString(R.string.calendar_title));
        topActionbar.setViewVisibility(9, View.INVISIBLE);
        // The top-left button, which gets the back image above, just closes this screen.
        topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog cannot be cancelled, so the screen stays blocked until a result (onSuccess or
        // onError) dismisses it.
        loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
        loadingDialog.setCancelable(false);
        eventList = (ListView) findViewById(R.id.calendarListView);
        IntentFilter filter = new IntentFilter("com.selvinex.GET_CALENDAR");
        // The receiver is registered before the task starts, so the result broadcast cannot arrive
        // before the receiver is in place.
        registerAppReceiver(calendarReceiver, filter);
        new CalendarTask(activity, authToken).execute();
    }

    /**
     * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so only
     * broadcasts from this app reach it. Older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports to Google Analytics are paired: start here, stop in onStop.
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
        // This is paired with the registration in onResume. Broadcasts sent while paused are not
        // delivered to this screen; onResume asks again for a calendar still loading.
        activity.unregisterReceiver(calendarReceiver);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core.applyLanguage();
        AppHelper.trackScreen("Calendario");
        // onCreate registered the receiver; it is registered again only after onPause removed it.
        if (paused) {
            IntentFilter filter = new IntentFilter("com.selvinex.GET_CALENDAR");
            registerAppReceiver(calendarReceiver, filter);
            // If the dialog is still showing, no result has arrived since onCreate, so the request
            // is sent again with the token re-read from preferences.
            if (loadingDialog.isShowing()) new CalendarTask(activity, AppHelper.getPreferences(activity).getString("authToken", "dummy")).execute();
        }
    }
}
