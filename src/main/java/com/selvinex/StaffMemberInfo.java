/*
 * Shows one staff member's details. onCreate binds the views, shows a non-cancelable progress
 * dialog, registers memberInfoReceiver for "com.selvinex.GET_DATA" and starts GetStaffInfoTask for
 * the id passed in the "selected" extra. The answer comes back as a broadcast, which the receiver
 * passes to ResultHandler. On success, the callback fills the top bar, name, flag, average and six
 * stat rows from a StaffMember and then dismisses the dialog. onPause unregisters the receiver and
 * onResume registers it again; a dialog still showing at that point means no answer was handled,
 * so onResume sends the request again.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.GetStaffInfoTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.StaffMember;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

public class StaffMemberInfo extends Activity {
    /**
     * Holds this activity so the anonymous receiver and click listeners can pass it as a Context;
     * it is set in onCreate before the receiver is registered.
     */
    private Activity activity;

    /**
     * Read once in onCreate, falling back to "dummy" when nothing is stored; the request repeated
     * in onResume reuses it.
     */
    private String authToken;
    /**
     * Staff id from the "selected" extra, 0 when the extra is absent; it is kept so onResume can
     * repeat the same request.
     */
    private int staffId;
    /**
     * Set in onPause and never cleared; it tells onResume that the receiver was unregistered and
     * must be registered again.
     */
    private boolean paused;

    private ProgressDialog progressDialog;
    private TopActionbar topActionbar;
    /**
     * Row n holds statnIcon and statnLabel and is laid out again after both are filled.
     */
    private LinearLayout stat1Layout;
    private LinearLayout stat2Layout;
    private LinearLayout stat3Layout;
    private LinearLayout stat4Layout;
    private LinearLayout stat5Layout;
    private LinearLayout stat6Layout;

    private TextView nameText;
    private TextView lastNameText;
    private TextView teamNameText;
    private ImageView nationalityImage;
    private TextView averageText;

    private ImageView stat1Icon;
    private ImageView stat2Icon;
    private ImageView stat3Icon;
    private ImageView stat4Icon;
    private ImageView stat5Icon;
    private ImageView stat6Icon;

    private TextView stat1Label;
    private TextView stat2Label;
    private TextView stat3Label;
    private TextView stat4Label;
    private TextView stat5Label;
    private TextView stat6Label;

    /**
     * Registered only from onCreate or onResume until the next onPause, so a broadcast sent while
     * the activity is paused never reaches it.
     */
    private BroadcastReceiver memberInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // ResultHandler.handleResult gets the activity, the broadcast and 200, and its outcome
            // picks onSuccess or onError below; both dismiss the dialog, and onResume relies on
            // that.
            ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(final Context context, final Intent intent) {

                    // The member arrives as the "memberInfo" parcelable extra, and every value is
                    // read from it before any view is touched.
                    StaffMember member = intent.getParcelableExtra("memberInfo");

                    String teamName = member.getTeamName();

                    String firstName = member.getMemberFirstName();
                    String middleName = member.getMemberMiddleName();
                    String lastName = member.getMemberLastName();
                    String countryCode = member.getCountryCode();
                    double average = member.getAverage();

                    int roleId = member.getRoleId();
                    int subRoleId = member.getSubRoleId();

                    int stat1 = member.getStat1();
                    int stat2 = member.getStat2();
                    int stat3 = member.getStat3();
                    int stat4 = member.getStat4();
                    int stat5 = member.getStat5();
                    int stat6 = member.getStat6();

                    // Roles 4 to 8 map to fixed strings by sub-role: 0 picks the chief, 1 the
                    // first engineer and any other value the second, so roleId 6 with subRoleId 2
                    // gives teaminfo_track_2nd_eng. Every other role shows the name sent with the
                    // member.
                    String sRole;

                    switch(roleId) {
                        case 4:
                            if (subRoleId == 0)
                                sRole = getString(R.string.teaminfo_chassis_chief);
                            else if (subRoleId == 1)
                                sRole = getString(R.string.teaminfo_chassis_1st_eng);
                            else
                                sRole = getString(R.string.teaminfo_chassis_2nd_eng);
                            break;
                        case 5:
                            if (subRoleId == 0)
                                sRole = getString(R.string.teaminfo_mechel_chief);
                            else if (subRoleId == 1)
                                sRole = getString(R.string.teaminfo_mechel_1st_eng);
                            else
                                sRole = getString(R.string.teaminfo_mechel_2nd_eng);
                            break;
                        case 6:
                            if (subRoleId == 0)
                                sRole = getString(R.string.teaminfo_track_chief);
                            else if (subRoleId == 1)
                                sRole = getString(R.string.teaminfo_track_1st_eng);
                            else
                                sRole = getString(R.string.teaminfo_track_2nd_eng);
                            break;
                        case 7:
                            if (subRoleId == 0)
                                sRole = getString(R.string.teaminfo_tyres_chief);
                            else if (subRoleId == 1)
                                sRole = getString(R.string.teaminfo_tyres_1st_eng);
                            else
                                sRole = getString(R.string.teaminfo_tyres_2nd_eng);
                            break;
                        case 8:
                            if (subRoleId == 0)
                                sRole = getString(R.string.teaminfo_engine_chief);
                            else if (subRoleId == 1)
                                sRole = getString(R.string.teaminfo_engine_1st_eng);
                            else
                                sRole = getString(R.string.teaminfo_engine_2nd_eng);
                            break;
                        default:
                            sRole = member.getRoleName();
                    }

                    // Slot 5 gets the role and slot 3 the team name, the two text slots onCreate
                    // made visible; both are upper-cased in the default locale.
                    topActionbar.setViewText(5, sRole.toUpperCase());
                    topActionbar.setViewText(3, teamName.toUpperCase());

                    // The flag drawable name is built from the lower-cased country code, so "IT"
                    // looks up flag_it_big; getIdentifier returns 0 when no drawable has that
                    // name.
                    int resId;
                    resId = activity.getResources().getIdentifier("com.selvinex:drawable/flag_" + countryCode.toLowerCase()+"_big", null, null);
                    nationalityImage.setImageResource(resId);

                    nameText.setText(firstName + " " + middleName);
                    lastNameText.setText(lastName);
                    teamNameText.setText(teamName.toUpperCase());
                    // Rounded to one decimal with the default locale's separator, so 7.46 shows as
                    // 7.5, or 7,5 in a locale that uses commas.
                    averageText.setText(String.format("%.1f", average));

                    // Labels depend only on the role. Roles 2, 3, 9 and 10 have their own arrays,
                    // and every other role, 4 to 8 included, shares stats_names_role4. Each array
                    // needs at least six entries, or the reads below throw
                    // ArrayIndexOutOfBoundsException.
                    String[] statLabels;
                    switch(roleId) {
                        case 2:
                            statLabels = getResources().getStringArray(R.array.stats_names_role2);
                            break;
                        case 3:
                            statLabels = getResources().getStringArray(R.array.stats_names_role3);
                            break;
                        case 9:
                            statLabels = getResources().getStringArray(R.array.stats_names_role9);
                            break;
                        case 10:
                            statLabels = getResources().getStringArray(R.array.stats_names_role10);
                            break;
                        default:
                            statLabels = getResources().getStringArray(R.array.stats_names_role4);
                    }

                    stat1Label.setText(statLabels[0]);
                    stat2Label.setText(statLabels[1]);
                    stat3Label.setText(statLabels[2]);
                    stat4Label.setText(statLabels[3]);
                    stat5Label.setText(statLabels[4]);
                    stat6Label.setText(statLabels[5]);

                    // Each stat value picks its icon by name, so a stat of 3 looks up ico_3_7. The
                    // value is used unchanged and must match an existing drawable for the icon to
                    // show.
                    resId = activity.getResources().getIdentifier("com.selvinex:drawable/ico_" + stat1 + "_7", null, null);
                    stat1Icon.setImageResource(resId);
                    resId = activity.getResources().getIdentifier("com.selvinex:drawable/ico_" + stat2 + "_7", null, null);
                    stat2Icon.setImageResource(resId);
                    resId = activity.getResources().getIdentifier("com.selvinex:drawable/ico_" + stat3 + "_7", null, null);
                    stat3Icon.setImageResource(resId);
                    resId = activity.getResources().getIdentifier("com.selvinex:drawable/ico_" + stat4 + "_7", null, null);
                    stat4Icon.setImageResource(resId);
                    resId = activity.getResources().getIdentifier("com.selvinex:drawable/ico_" + stat5 + "_7", null, null);
                    stat5Icon.setImageResource(resId);
                    resId = activity.getResources().getIdentifier("com.selvinex:drawable/ico_" + stat6 + "_7", null, null);
                    stat6Icon.setImageResource(resId);

                    // Icons and labels have just changed, so each row is redrawn and then asked to
                    // measure again; the order among the rows has no effect.
                    stat5Layout.invalidate();
                    stat4Layout.invalidate();
                    stat1Layout.invalidate();
                    stat2Layout.invalidate();
                    stat3Layout.invalidate();
                    stat6Layout.invalidate();

                    stat5Layout.requestLayout();
                    stat4Layout.requestLayout();
                    stat1Layout.requestLayout();
                    stat2Layout.requestLayout();
                    stat3Layout.requestLayout();
                    stat6Layout.requestLayout();

                    // Dismissing only after every view is filled keeps the non-cancelable dialog
                    // over the screen until it is complete, and stops onResume from asking again.
                    progressDialog.dismiss();

                }

                @Override
                public void onError(final Context context,
                                    final int numError,
                                    final AlertDialog.Builder builder) {
                    // ResultHandler deals with the error itself. Dismissing here frees the screen
                    // and stops onResume from repeating a request that has already failed.
                    progressDialog.dismiss();
                }
            });
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_memeber_info);
        Core.getTracker();
        activity = this;

        topActionbar = (TopActionbar) findViewById(R.id.memberinfoTopBar);
        topActionbar.setAutoscroll(true);
        // Top bar slots are set up by number: 6 becomes a back button that finishes the activity,
        // 4 is hidden, and 3, 5, 7 and 8 are shown. Slots 3 and 5 get their text only once the
        // member arrives.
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
        topActionbar.setViewVisibility(8, View.VISIBLE);
        topActionbar.setViewVisibility(3, View.VISIBLE);
        topActionbar.setTopInfoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LoadingDialog.showInfoDialog(activity, getString(R.string.info_stable));
            }
        });
        stat1Layout = (LinearLayout) findViewById(R.id.memberinfo_stats_stat1);
        stat2Layout = (LinearLayout) findViewById(R.id.memberinfo_stats_stat2);
        stat3Layout = (LinearLayout) findViewById(R.id.memberinfo_stats_stat3);
        stat4Layout = (LinearLayout) findViewById(R.id.memberinfo_stats_stat4);
        stat5Layout = (LinearLayout) findViewById(R.id.memberinfo_stats_stat5);
        stat6Layout = (LinearLayout) findViewById(R.id.memberinfo_stats_stat6);

        // The dialog appears before the request starts, so the user cannot leave it while data is
        // pending; whether it still shows later tells onResume if an answer was handled.
        progressDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
        progressDialog.setCancelable(false);
        SharedPreferences preferences = AppHelper.getPreferences(activity);
        authToken = preferences.getString("authToken", "dummy");
        nameText = (TextView) findViewById(R.id.memberinfoName);
        lastNameText = (TextView) findViewById(R.id.memberinfoLastName);
        teamNameText = (TextView) findViewById(R.id.memberinfoTeamName);
        nationalityImage = (ImageView) findViewById(R.id.memberinfoNationality);
        averageText = (TextView) findViewById(R.id.memberinfoAverage);

        stat1Icon = (ImageView) findViewById(R.id.memberinfoStat1);
        stat2Icon = (ImageView) findViewById(R.id.memberinfoStat2);
        stat3Icon = (ImageView) findViewById(R.id.memberinfoStat3);
        stat4Icon = (ImageView) findViewById(R.id.memberinfoStat4);
        stat5Icon = (ImageView) findViewById(R.id.memberinfoStat5);
        stat6Icon = (ImageView) findViewById(R.id.memberinfoStat6);
        stat1Label = (TextView) findViewById(R.id.memberinfo_stats_label_stat1);
        stat2Label = (TextView) findViewById(R.id.memberinfo_stats_label_stat2);
        stat3Label = (TextView) findViewById(R.id.memberinfo_stats_label_stat3);
        stat4Label = (TextView) findViewById(R.id.memberinfo_stats_label_stat4);
        stat5Label = (TextView) findViewById(R.id.memberinfo_stats_label_stat5);
        stat6Label = (TextView) findViewById(R.id.memberinfo_stats_label_stat6);

        Intent intent = getIntent();
        staffId = intent.getIntExtra("selected", 0);

        // The receiver must be registered before the task starts so the answer cannot arrive with
        // nobody listening. From API 33 it uses RECEIVER_NOT_EXPORTED, so only broadcasts from
        // this app reach it; older versions use the two-argument call.
        IntentFilter filter = new IntentFilter("com.selvinex.GET_DATA");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(memberInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(memberInfoReceiver, filter);
        }
        new GetStaffInfoTask(activity, authToken, staffId).execute();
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
        // paused flag in onResume keeps every registration matched by exactly one removal here.
        unregisterReceiver(memberInfoReceiver);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the language is applied again after the user returns from
        // another screen.
        Core.applyLanguage();
        AppHelper.trackScreen("Info Membro Staff");
        IntentFilter filter = new IntentFilter("com.selvinex.GET_DATA");
        // onCreate's registration stands until the first pause
        if (paused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(memberInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(memberInfoReceiver, filter);
            }
            // An answer that came while paused was missed: the dialog still up, ask again
            if (progressDialog.isShowing()) {
                new GetStaffInfoTask(activity, authToken, staffId).execute();
            }
        }
    }
}
