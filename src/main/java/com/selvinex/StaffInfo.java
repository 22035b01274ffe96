/*
 * Shows a team's staff in up to seven department sections after loading it with GetStaffTask.
 * onCreate shows a non-cancelable progress dialog, registers staffInfoReceiver for the
 * GET_STAFF_INFO action and starts the task. The receiver passes the intent to ResultHandler,
 * whose success callback reads the Staff parcel, stores its members in drivers and calls
 * populateStaffSections. That method picks one of two layouts from the first member's role id.
 * addStaffRows shows one member per section by list position, while addDepartmentHeaders groups
 * members by role id and lets addMemberRows add their rows and compute each header's average. The
 * receiver is unregistered in every onPause and registered again on the following onResume, with
 * the paused flag marking which resumes need it.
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
import com.selvinex.api2.GetStaffTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;
import com.selvinex.data.Driver;
import com.selvinex.data.Staff;

import java.util.ArrayList;

/**
 * Every header row and member row is inflated here and added to one of seven section containers
 * from the layout. Rows only accumulate: nothing in this class removes a view from a container.
 */
public class StaffInfo extends Activity {

    /**
     * Holds this activity so the anonymous listeners and callbacks below can use it as their
     * Context and as the GetStaffTask argument.
     */
    private Activity activity;
    private TopActionbar topBar;
    /**
     * Shown from onCreate until a result arrives. onResume also reads isShowing() to tell whether
     * a result is still outstanding, so its state doubles as a "waiting for data" flag.
     */
    private ProgressDialog loadingDialog;
    /**
     * Read once in onCreate from the preferences and reused when onResume asks for the data again.
     */
    private String authToken;
    /**
     * Members from the latest successful result. populateStaffSections reads it, so it must be set
     * before that call.
     */
    private ArrayList<Driver> drivers;
    /**
     * False until the first onPause, then true for the rest of the activity's life. onResume
     * registers the receiver only when it is true, matching the one unregister that each pause
     * performs.
     */
    private boolean paused;

    /**
     * Used only as the parent passed to inflate, so rows get layout params from it. The rows are
     * attached to the section containers below, not to this one.
     */
    private LinearLayout staffContainer;
    /**
     * One container per section; each gets a header row followed by its member rows.
     */
    private LinearLayout directorsContainer;
    private LinearLayout chassisContainer;
    private LinearLayout mechelContainer;
    private LinearLayout trackContainer;
    private LinearLayout tyresContainer;
    private LinearLayout engineContainer;
    private LinearLayout marketingContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Core.applyLanguage();
        setContentView(R.layout.activity_team_info);
        Core.getTracker();
        activity = this;

        // Shown before the receiver is registered and the task starts, so the dialog exists by the
        // time either callback dismisses it.
        loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
        // The dialog cannot be dismissed by the user. The success callback dismisses it after the
        // sections are built, the error callback before its error dialog shows.
        loadingDialog.setCancelable(false);

        // *** TOP BAR ***
        topBar = (TopActionbar) findViewById(R.id.teaminfoTopBar);
        topBar.setAutoscroll(true);
        // The top bar addresses its parts by index; this block sets which parts are visible and
        // assigns their text, image and click handlers.
        topBar.setViewVisibility(7, View.VISIBLE);
        topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
        // Slot 6 gets the back image; tapping the top-left button closes this screen.
        topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setViewVisibility(4, View.GONE);
        topBar.setViewVisibility(5, View.VISIBLE);
        topBar.setViewText(5, getString(R.string.teaminfo_title));
        topBar.setViewVisibility(8, View.VISIBLE);
        // Slot 3 is made visible here and later receives the team name in upper case from the
        // success callback.
        topBar.setViewVisibility(3, View.VISIBLE);
        topBar.setTopInfoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens a dialog with fixed text from resources; nothing is loaded.
                LoadingDialog.showInfoDialog(activity, getString(R.string.info_stable));
            }
        });
        // *** END TOP BAR ***

        staffContainer = (LinearLayout) findViewById(R.id.staff_info_container);
        directorsContainer = (LinearLayout) findViewById(R.id.staff_info_container_directors);
        chassisContainer = (LinearLayout) findViewById(R.id.staff_info_container_chassis);
        mechelContainer = (LinearLayout) findViewById(R.id.staff_info_container_mechel);
        trackContainer = (LinearLayout) findViewById(R.id.staff_info_container_track);
        tyresContainer = (LinearLayout) findViewById(R.id.staff_info_container_tyres);
        engineContainer = (LinearLayout) findViewById(R.id.staff_info_container_engine);
        marketingContainer = (LinearLayout) findViewById(R.id.staff_info_container_marketing);
        SharedPreferences sp = AppHelper.getPreferences(activity);
        // With no stored token, the literal "dummy" is passed to the task instead, and the request
        // still goes out.
        authToken = sp.getString("authToken", "dummy");

        // On start register broadcast receiver to handle Result
        IntentFilter staffInfoFilter = new IntentFilter("com.selvinex.GET_STAFF_INFO");
        // The flag overload exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching this receiver; older versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(staffInfoReceiver, staffInfoFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(staffInfoReceiver, staffInfoFilter);
        }
        // Start loading the staff info; the result is broadcast to staffInfoReceiver
        new GetStaffTask(activity, authToken).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the visible start of the activity to Google Analytics; it is paired with the
        // stop report in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. onCreate registers it before the first pause, onResume after each later one.
        unregisterReceiver(staffInfoReceiver);
        // Set after unregistering, so the next onResume knows the receiver is gone and must be
        // added again.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core.applyLanguage();
        // Records a screen view under a fixed name on every resume, including the first one after
        // onCreate.
        AppHelper.trackScreen("Info Staff");
        // Re register broadcast receiver after onPause
        IntentFilter staffInfoFilter = new IntentFilter("com.selvinex.GET_STAFF_INFO");
        // The filter uses the same action as the one in onCreate, so results keep arriving after
        // the activity returns from a pause. Before the first pause onCreate's registration
        // stands; registering it twice would deliver each result twice and add every row twice.
        if (paused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(staffInfoReceiver, staffInfoFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(staffInfoReceiver, staffInfoFilter);
            }
            // A result that came while paused was missed: the dialog still up, ask again
            if (loadingDialog.isShowing()) {
                new GetStaffTask(activity, authToken).execute();
            }
        }
    }

    // Responsible for receiving response from GetStaffTask
    private BroadcastReceiver staffInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ResultHandler receives the intent and the expected code; the two callbacks below
            // hold this screen's handling of success and error.
            ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(Context context, Intent intent) {
                    // The Staff object comes from the "staffInfo" extra. Its team name feeds the
                    // top bar and its member list feeds the sections.
                    Staff staff = intent.getParcelableExtra("staffInfo");
                    String teamName = staff.getTeamName();
                    drivers = staff.getMembers();
                    topBar.setViewText(3, teamName.toUpperCase());
                    // The dialog stays up until every row is added. Because onResume retries only
                    // while isShowing() is true, dismissing it marks the result as received.
                    populateStaffSections();
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Context context, int errorCode, AlertDialog.Builder dialog) {
                    // Dismissing here also stops onResume from asking again, since it retries only
                    // while the dialog shows.
                    loadingDialog.dismiss();
                }
            });
        }
    };

    /**
     * Splits drivers into seven department lists and builds the sections. The first member's role
     * id picks the mode: 0 means list position decides, and any other value means every member is
     * sorted by its own role id. An empty list builds nothing, and the success callback still
     * dismisses the dialog afterwards.
     */
    private void populateStaffSections() {
        if (drivers.size() != 0) {
            ArrayList<Driver> directors = new ArrayList<>();
            ArrayList<Driver> chassis = new ArrayList<>();
            ArrayList<Driver> mechel = new ArrayList<>();
            ArrayList<Driver> track = new ArrayList<>();
            ArrayList<Driver> tyres = new ArrayList<>();
            ArrayList<Driver> engine = new ArrayList<>();
            ArrayList<Driver> marketing = new ArrayList<>();
            // Role id 0: the first seven members are sorted by their position
            if (drivers.get(0).getRoleId() == 0) {
                // Positions 0 and 1 go to directors, and positions 2 to 6 go to one department
                // each. Members from position 7 on are not shown, and the marketing list stays
                // empty in this mode.
                for (int i = 0; i < 7; i++) {
                    switch (i) {
                        case 0:
                        case 1:
                            directors.add(drivers.get(i));
                            break;
                        case 2:
                            chassis.add(drivers.get(i));
                            break;
                        case 3:
                            mechel.add(drivers.get(i));
                            break;
                        case 4:
                            track.add(drivers.get(i));
                            break;
                        case 5:
                            tyres.add(drivers.get(i));
                            break;
                        case 6:
                            engine.add(drivers.get(i));
                            break;
                    }
                }
                // Uses the positional builder, which reads index 0 of every department list and
                // index 1 of directors.
                addStaffRows(directors, chassis, mechel, track, tyres, engine);
            } else {
                // Sorting into sections
                for (Driver driver : drivers) {
                    // Role ids 2 and 3 are directors, 4 to 8 one department each, and 9 and 10
                    // marketing. Any other id, such as 1, is placed in no section and gets no row.
                    switch (driver.getRoleId()) {
                        case 2:
                        case 3:
                            directors.add(driver);
                            break;
                        case 4:
                            chassis.add(driver);
                            break;
                        case 5:
                            mechel.add(driver);
                            break;
                        case 6:
                            track.add(driver);
                            break;
                        case 7:
                            tyres.add(driver);
                            break;
                        case 8:
                            engine.add(driver);
                            break;
                        case 9:
                        case 10:
                            marketing.add(driver);
                            break;
                    }
                }
                // Each list may hold any number of members, including none; addMemberRows handles
                // an empty list.
                addDepartmentHeaders(directors, chassis, mechel, track, tyres, engine, marketing);
            }
            // Debug output of each sorted list; concatenation prints it through the list's
            // toString, which calls each Driver's toString.
            AppHelper.logDebug("directors = " + directors);
            AppHelper.logDebug("chassis = " + chassis);
            AppHelper.logDebug("mechel = " + mechel);
            AppHelper.logDebug("track = " + track);
            AppHelper.logDebug("tyres = " + tyres);
            AppHelper.logDebug("engine = " + engine);
            AppHelper.logDebug("marketing = " + marketing);
        }
    }

    /**
     * Builds the positional layout: a header with two director rows, then a header and one chief
     * row for each of five departments. Each list must hold at least the entries read here, which
     * are two directors and one member per department.
     */
    private void addStaffRows(final ArrayList<Driver> directors, final ArrayList<Driver> chassis, final ArrayList<Driver> mechel,
                              final ArrayList<Driver> track, final ArrayList<Driver> tyres, final ArrayList<Driver> engine) {
        // <<< header row
        View staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        TextView headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        TextView headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        // end header row >>>

        // <<< staff member row
        View staffRow = getLayoutInflater().inflate(R.layout.row_staff_info_member, staffContainer, false);
        TextView mRole = (TextView) staffRow.findViewById(R.id.staff_member_role);
        ImageView mCountry = (ImageView) staffRow.findViewById(R.id.staff_member_country);
        TextView mName = (TextView) staffRow.findViewById(R.id.staff_member_name);
        ImageView mSkill = (ImageView) staffRow.findViewById(R.id.staff_member_skill);
        // end staff member row >>>

        float dirGen = directors.get(0).getAverage();
        float dirTech = directors.get(1).getAverage();
        headerNameView.setText(getString(R.string.teaminfo_directors));
        // %.1f rounds to one decimal in the default locale, so some locales show a comma as the
        // separator.
        headerAverageView.setText(String.format("%.1f", (dirGen + dirTech) / 2));
        directorsContainer.addView(staffRowHeader);
        // Directors keep the role name sent with the member, while the department rows below use
        // fixed chief titles from resources.
        mRole.setText(directors.get(0).getRoleName().toUpperCase());
        // The flag drawable is looked up by name at runtime: country code "IT" gives "flag_it".
        // getIdentifier returns 0 when no drawable has that name.
        mCountry.setImageResource(getResources().getIdentifier("flag_" + directors.get(0).getCountryCode().toLowerCase(), "drawable", getPackageName()));
        mName.setText(directors.get(0).getMemberNameShort().toUpperCase());
        // The skill icon name is built from the rounded average: 4.6 rounds to 5, giving
        // "ico_5_7".
        mSkill.setImageResource(getResources().getIdentifier("ico_" + Math.round(dirGen) + "_7", "drawable", getPackageName()));
        // Tapping opens StaffMemberInfo with the member's staff id under "selected". The list
        // parameter is final so that the listener can still read it when clicked.
        staffRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, StaffMemberInfo.class);
                i.putExtra("selected", directors.get(0).getStaffId());
                startActivity(i);
            }
        });
        directorsContainer.addView(staffRow);
        // 2nd staff member
        staffRow = getLayoutInflater().inflate(R.layout.row_staff_info_member, staffContainer, false);
        mRole = (TextView) staffRow.findViewById(R.id.staff_member_role);
        mCountry = (ImageView) staffRow.findViewById(R.id.staff_member_country);
        mName = (TextView) staffRow.findViewById(R.id.staff_member_name);
        mSkill = (ImageView) staffRow.findViewById(R.id.staff_member_skill);
        mRole.setText(directors.get(1).getRoleName().toUpperCase());
        mCountry.setImageResource(getResources().getIdentifier("flag_" + directors.get(1).getCountryCode().toLowerCase(), "drawable", getPackageName()));
        mName.setText(directors.get(1).getMemberNameShort().toUpperCase());
        mSkill.setImageResource(getResources().getIdentifier("ico_" + Math.round(dirTech) + "_7", "drawable", getPackageName()));
        staffRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, StaffMemberInfo.class);
                i.putExtra("selected", directors.get(1).getStaffId());
                startActivity(i);
            }
        });
        directorsContainer.addView(staffRow);

        // Chassis department
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        staffRow = getLayoutInflater().inflate(R.layout.row_staff_info_member, staffContainer, false);
        mRole = (TextView) staffRow.findViewById(R.id.staff_member_role);
        mCountry = (ImageView) staffRow.findViewById(R.id.staff_member_country);
        mName = (TextView) staffRow.findViewById(R.id.staff_member_name);
        mSkill = (ImageView) staffRow.findViewById(R.id.staff_member_skill);

        // The chassis header average equals the chief's own average, because the chief is the only
        // member shown in this section.
        float chaChief = chassis.get(0).getAverage();
        headerNameView.setText(getString(R.string.teaminfo_chassis_dep));
        headerAverageView.setText(String.format("%.1f", chaChief));
        chassisContainer.addView(staffRowHeader);
        // The role text is the fixed chief title from resources, not the role name sent with the
        // member.
        mRole.setText(getString(R.string.teaminfo_chassis_chief));
        mCountry.setImageResource(getResources().getIdentifier("flag_" + chassis.get(0).getCountryCode().toLowerCase(), "drawable", getPackageName()));
        mName.setText(chassis.get(0).getMemberNameShort().toUpperCase());
        mSkill.setImageResource(getResources().getIdentifier("ico_" + Math.round(chaChief) + "_7", "drawable", getPackageName()));
        staffRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, StaffMemberInfo.class);
                i.putExtra("selected", chassis.get(0).getStaffId());
                startActivity(i);
            }
        });
        chassisContainer.addView(staffRow);

        // Mechel department
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        staffRow = getLayoutInflater().inflate(R.layout.row_staff_info_member, staffContainer, false);
        mRole = (TextView) staffRow.findViewById(R.id.staff_member_role);
        mCountry = (ImageView) staffRow.findViewById(R.id.staff_member_country);
        mName = (TextView) staffRow.findViewById(R.id.staff_member_name);
        mSkill = (ImageView) staffRow.findViewById(R.id.staff_member_skill);

        // Same pattern as chassis: one chief row, and the header average is that chief's own
        // average.
        float mecChief = mechel.get(0).getAverage();
        headerNameView.setText(getString(R.string.teaminfo_mechel_dep));
        headerAverageView.setText(String.format("%.1f", mecChief));
        mechelContainer.addView(staffRowHeader);
        mRole.setText(getString(R.string.teaminfo_mechel_chief));
        mCountry.setImageResource(getResources().getIdentifier("flag_" + mechel.get(0).getCountryCode().toLowerCase(), "drawable", getPackageName()));
        mName.setText(mechel.get(0).getMemberNameShort().toUpperCase());
        mSkill.setImageResource(getResources().getIdentifier("ico_" + Math.round(mecChief) + "_7", "drawable", getPackageName()));
        staffRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, StaffMemberInfo.class);
                i.putExtra("selected", mechel.get(0).getStaffId());
                startActivity(i);
            }
        });
        mechelContainer.addView(staffRow);

        // Track department
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        staffRow = getLayoutInflater().inflate(R.layout.row_staff_info_member, staffContainer, false);
        mRole = (TextView) staffRow.findViewById(R.id.staff_member_role);
        mCountry = (ImageView) staffRow.findViewById(R.id.staff_member_country);
        mName = (TextView) staffRow.findViewById(R.id.staff_member_name);
        mSkill = (ImageView) staffRow.findViewById(R.id.staff_member_skill);

        // Track section, built the same way from the first entry of its list.
        float traChief = track.get(0).getAverage();
        headerNameView.setText(getString(R.string.teaminfo_track_dep));
        headerAverageView.setText(String.format("%.1f", traChief));
        trackContainer.addView(staffRowHeader);
        mRole.setText(getString(R.string.teaminfo_track_chief));
        mCountry.setImageResource(getResources().getIdentifier("flag_" + track.get(0).getCountryCode().toLowerCase(), "drawable", getPackageName()));
        mName.setText(track.get(0).getMemberNameShort().toUpperCase());
        mSkill.setImageResource(getResources().getIdentifier("ico_" + Math.round(traChief) + "_7", "drawable", getPackageName()));
        staffRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, StaffMemberInfo.class);
                i.putExtra("selected", track.get(0).getStaffId());
                startActivity(i);
            }
        });
        trackContainer.addView(staffRow);

        // Tyres department
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        staffRow = getLayoutInflater().inflate(R.layout.row_staff_info_member, staffContainer, false);
        mRole = (TextView) staffRow.findViewById(R.id.staff_member_role);
        mCountry = (ImageView) staffRow.findViewById(R.id.staff_member_country);
        mName = (TextView) staffRow.findViewById(R.id.staff_member_name);
        mSkill = (ImageView) staffRow.findViewById(R.id.staff_member_skill);

        // Tyres section, again built from the first entry with its own average in the header.
        float tyrChief = tyres.get(0).getAverage();
        headerNameView.setText(getString(R.string.teaminfo_tyres_dep));
        headerAverageView.setText(String.format("%.1f", tyrChief));
        tyresContainer.addView(staffRowHeader);
        mRole.setText(getString(R.string.teaminfo_tyres_chief));
        mCountry.setImageResource(getResources().getIdentifier("flag_" + tyres.get(0).getCountryCode().toLowerCase(), "drawable", getPackageName()));
        mName.setText(tyres.get(0).getMemberNameShort().toUpperCase());
        mSkill.setImageResource(getResources().getIdentifier("ico_" + Math.round(tyrChief) + "_7", "drawable", getPackageName()));
        staffRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, StaffMemberInfo.class);
                i.putExtra("selected", tyres.get(0).getStaffId());
                startActivity(i);
            }
        });
        tyresContainer.addView(staffRow);

        // Engine department
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        staffRow = getLayoutInflater().inflate(R.layout.row_staff_info_member, staffContainer, false);
        mRole = (TextView) staffRow.findViewById(R.id.staff_member_role);
        mCountry = (ImageView) staffRow.findViewById(R.id.staff_member_country);
        mName = (TextView) staffRow.findViewById(R.id.staff_member_name);
        mSkill = (ImageView) staffRow.findViewById(R.id.staff_member_skill);

        // Engine section, built the same way as the other chief-only sections above.
        float engChief = engine.get(0).getAverage();
        headerNameView.setText(getString(R.string.teaminfo_engine_dep));
        headerAverageView.setText(String.format("%.1f", engChief));
        engineContainer.addView(staffRowHeader);
        mRole.setText(getString(R.string.teaminfo_engine_chief));
        mCountry.setImageResource(getResources().getIdentifier("flag_" + engine.get(0).getCountryCode().toLowerCase(), "drawable", getPackageName()));
        mName.setText(engine.get(0).getMemberNameShort().toUpperCase());
        mSkill.setImageResource(getResources().getIdentifier("ico_" + Math.round(engChief) + "_7", "drawable", getPackageName()));
        staffRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, StaffMemberInfo.class);
                i.putExtra("selected", engine.get(0).getStaffId());
                startActivity(i);
            }
        });
        // Last section in this mode; marketingContainer receives nothing here.
        engineContainer.addView(staffRow);
    }

    /**
     * Builds the role-sorted layout: for each of the seven lists, a header, then one row per
     * member, then the header's average. The header is added first so it sits above the rows, but
     * its average text is set only after addMemberRows returns the value.
     */
    private void addDepartmentHeaders(final ArrayList<Driver> directors, final ArrayList<Driver> chassis, final ArrayList<Driver> mechel,
                                      final ArrayList<Driver> track, final ArrayList<Driver> tyres, final ArrayList<Driver> engine,
                                      final ArrayList<Driver> marketing) {
        float dep;
        // <<< first header row directors
        View staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        TextView headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        TextView headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        headerNameView.setText(getString(R.string.teaminfo_directors));
        directorsContainer.addView(staffRowHeader);
        // For example, members averaging 6.0 and 4.0 give 5.0, shown as "5.0". An empty list shows
        // "0.0" under a header with no rows.
        dep = addMemberRows(directors, directorsContainer);
        headerAverageView.setText(String.format("%.1f", dep));
        // end header row >>>
        // <<< second header row chassis
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        headerNameView.setText(getString(R.string.teaminfo_chassis_dep));
        chassisContainer.addView(staffRowHeader);
        dep = addMemberRows(chassis, chassisContainer);
        headerAverageView.setText(String.format("%.1f", dep));
        // end second header row >>>
        // <<< third header row mechel
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        headerNameView.setText(getString(R.string.teaminfo_mechel_dep));
        mechelContainer.addView(staffRowHeader);
        dep = addMemberRows(mechel, mechelContainer);
        headerAverageView.setText(String.format("%.1f", dep));
        // end third header row >>>
        // <<< fourth header row track
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        headerNameView.setText(getString(R.string.teaminfo_track_dep));
        trackContainer.addView(staffRowHeader);
        dep = addMemberRows(track, trackContainer);
        headerAverageView.setText(String.format("%.1f", dep));
        // end fourth header row >>>
        // <<< fifth header row tyres
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        headerNameView.setText(getString(R.string.teaminfo_tyres_dep));
        tyresContainer.addView(staffRowHeader);
        dep = addMemberRows(tyres, tyresContainer);
        headerAverageView.setText(String.format("%.1f", dep));
        // end fifth header row >>>
        // <<< sixth header row engine
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        headerNameView.setText(getString(R.string.teaminfo_engine_dep));
        engineContainer.addView(staffRowHeader);
        dep = addMemberRows(engine, engineContainer);
        headerAverageView.setText(String.format("%.1f", dep));
        // end sixth header row >>>
        // <<< seventh header row marketing
        staffRowHeader = getLayoutInflater().inflate(R.layout.row_staff_info_section_title, staffContainer, false);
        headerNameView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_name);
        headerAverageView = (TextView) staffRowHeader.findViewById(R.id.staff_member_category_avg);
        headerNameView.setText(getString(R.string.teaminfo_marketing_dep));
        marketingContainer.addView(staffRowHeader);
        // Marketing is filled only in this mode, from role ids 9 and 10.
        dep = addMemberRows(marketing, marketingContainer);
        headerAverageView.setText(String.format("%.1f", dep));
        // end seventh header row >>>
    }

    // Adds a row per member to the container and returns the members' average skill
    private float addMemberRows(final ArrayList<Driver> dep, final LinearLayout container) {
        // Running sum of member averages, which is turned into the mean at the end.
        float avgSkill = 0;
        for (final Driver driver : dep) {
            avgSkill += driver.getAverage();
            // Inflated against staffContainer without attaching, then added to the given container
            // at the end of the loop.
            View row = getLayoutInflater().inflate(R.layout.row_staff_info_member, staffContainer, false);
            TextView staffRole = (TextView) row.findViewById(R.id.staff_member_role);
            ImageView staffCountry = (ImageView) row.findViewById(R.id.staff_member_country);
            TextView staffName = (TextView) row.findViewById(R.id.staff_member_name);
            ImageView skillRate = (ImageView) row.findViewById(R.id.staff_member_skill);
            // The title comes from both the role and sub-role ids, so every row names the member's
            // exact position within the department.
            staffRole.setText(getRoleTitle(driver.getRoleId(), driver.getSubRoleId()));
            staffCountry.setImageResource(getResources().getIdentifier("flag_" + driver.getCountryCode().toLowerCase(), "drawable", getPackageName()));
            staffName.setText(driver.getMemberNameShort().toUpperCase());
            // Uses the member's own rounded average, so 3.4 gives "ico_3_7".
            skillRate.setImageResource(getResources().getIdentifier("ico_" + Math.round(driver.getAverage()) + "_7", "drawable", getPackageName()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, StaffMemberInfo.class);
                    i.putExtra("selected", driver.getStaffId());
                    startActivity(i);
                }
            });
            container.addView(row);
        }
        // Mean over the members: 4.0, 5.0 and 6.0 sum to 15.0, and dividing by 3 gives 5.0. An
        // empty list returns 0 rather than dividing by zero, which for floats would give NaN.
        return (dep.size() > 0) ? avgSkill / dep.size() : 0;
    }

    /**
     * Maps a role id and sub-role id to a localized title. For roles 4 to 8, sub-role 0 is the
     * chief, 1 is the first engineer and any other value is the second engineer. Ids outside 1 to
     * 10 leave the title empty.
     */
    private String getRoleTitle(int roleId, int subRoleId) {
        String roleTitle = "";
        switch (roleId) {
            case 1:
                roleTitle = getString(R.string.driver);
                break;
            case 2:
                roleTitle = getString(R.string.teaminfo_general_director);
                break;
            case 3:
                roleTitle = getString(R.string.teaminfo_technical_director);
                break;
            case 4:
                // For example, role 4 with sub-role 2 fails both tests and gets the chassis
                // second-engineer title, and sub-role 7 does the same.
                roleTitle = (subRoleId == 0)?getString(R.string.teaminfo_chassis_chief):(subRoleId == 1)?getString(R.string.teaminfo_chassis_1st_eng):getString(R.string.teaminfo_chassis_2nd_eng);
                break;
            case 5:
                roleTitle = (subRoleId == 0)?getString(R.string.teaminfo_mechel_chief):(subRoleId == 1)?getString(R.string.teaminfo_mechel_1st_eng):getString(R.string.teaminfo_mechel_2nd_eng);
                break;
            case 6:
                roleTitle = (subRoleId == 0)?getString(R.string.teaminfo_track_chief):(subRoleId == 1)?getString(R.string.teaminfo_track_1st_eng):getString(R.string.teaminfo_track_2nd_eng);
                break;
            case 7:
                roleTitle = (subRoleId == 0)?getString(R.string.teaminfo_tyres_chief):(subRoleId == 1)?getString(R.string.teaminfo_tyres_1st_eng):getString(R.string.teaminfo_tyres_2nd_eng);
                break;
            case 8:
                roleTitle = (subRoleId == 0)?getString(R.string.teaminfo_engine_chief):(subRoleId == 1)?getString(R.string.teaminfo_engine_1st_eng):getString(R.string.teaminfo_engine_2nd_eng);
                break;
            case 9:
                roleTitle = getString(R.string.teaminfo_marketing);
                break;
            case 10:
                roleTitle = getString(R.string.teaminfo_psyco);
                break;
        }
        return roleTitle;
    }

}
