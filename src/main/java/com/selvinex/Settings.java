/*
 * Lets a signed-in user edit account and notification settings, and sends the changes to the
 * server through UpdateLastActivityTask. onCreate binds the preference widgets to the
 * "preferences" shared-preferences file and wires listeners for team name, language, logout and
 * Facebook linking. It also registers a login callback, which only receives results because
 * onActivityResult forwards them. A team-name change is sent at once and confirmed by a
 * com.selvinex.POST_DATA broadcast that postReceiver handles between onResume and onPause. Only a
 * confirmed name replaces the stored teamName. onStop always sends one more task, carrying the
 * day's date and the notification flags, or a disconnect when the user chose to log out.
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
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.CalendarTask;
import com.selvinex.api2.UpdateLastActivityTask;
import com.selvinex.application.Core;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class Settings extends PreferenceActivity {

    /**
     * Set by the logout confirmation. onStop reads it to send a disconnect instead of saving the
     * notification choices.
     */
    private boolean loggingOut = false;
    private boolean languageChanged = false;
    private CheckBoxPreference raceCheckBox, newsCheckBox, affiliationCheckBox, offersCheckBox;
    private EditTextPreference teamNamePref;
    private CallbackManager callbackManager;
    /**
     * Last team name known to be accepted. It is loaded in onCreate and replaced only in
     * postReceiver's onSuccess, and both the rename listener and onStop compare against it.
     */
    private String teamName;
    private SwitchPreference notificationsSwitch;
    private Activity activity;
    private Preference fbPref;
    /**
     * Built once in onCreate and shown whenever a user without isPro tries to rename the team.
     */
    private AlertDialog proDialog;
    /**
     * Read once in onCreate and reused by the rename listener and onStop. The login callback and
     * the unlink path read the token fresh from preferences instead.
     */
    private String authToken;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Core.applyLanguage();
        Core.getTracker();
        activity = this;
        // The login result only reaches this manager because onActivityResult hands every activity
        // result to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        SharedPreferences preferences = AppHelper.getPreferences(activity);
                        // Storing the token makes fbPref's click handler treat the account as
                        // linked on the next click.
                        preferences.edit().putString("fbAccessToken", loginResult.getAccessToken().getToken()).apply();
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sdf.format(c.getTime());
                        SharedPreferences sharedPrefs = AppHelper.getPreferences(activity);
                        // The current notification choices, each defaulting to true when unset,
                        // travel with the new token in the same update.
                        boolean races = sharedPrefs.getBoolean("receiveRaces", true);
                        boolean news = sharedPrefs.getBoolean("receiveNews", true);
                        boolean affiliation = sharedPrefs.getBoolean("receiveAffiliation", true);
                        boolean offers = sharedPrefs.getBoolean("receiveOffers", true);

                        TimeZone tz = TimeZone.getDefault();
                        AppHelper.logInfo("SelviNex", "timezone: " + tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT));
                        // useDaylightTime only says whether the zone observes daylight time at
                        // all. The daylight form of the short name is therefore chosen whenever
                        // the zone has it, whatever the current date.
                        String timezoneId = tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT);
                        String authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
                        fbPref.setSummary(getString(R.string.fb_connected));

                        Date currentLocalTime = Calendar.getInstance().getTime();
                        DateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String localT = localDateFormat.format(currentLocalTime);
                        // Positional constructor taking the auth token, the day, the four flags,
                        // the Facebook token, the zone name and the local time, in that order.
                        new UpdateLastActivityTask(activity, authToken, date, races, news, affiliation, offers, loginResult.getAccessToken().getToken(), timezoneId, localT).execute();
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "email,name,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // Shop opens BuyTickets and Cancel only dismisses. The dialog is reused for every rejected
        // rename by a non-pro user.
        AlertDialog.Builder proDialogBuilder = new AlertDialog.Builder(activity);
        proDialogBuilder.setMessage(getString(R.string.go_pro_bro));
        proDialogBuilder.setPositiveButton(getString(R.string.shop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, BuyTickets.class);
                startActivity(intent);
            }
        });
        proDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        proDialog = proDialogBuilder.create();

        authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");

        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // the "preferences" file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("preferences");
        addPreferencesFromResource(R.xml.preferences);

        // The keys and widget types must match R.xml.preferences. A missing key leaves a null
        // field, and a different widget type fails the cast.
        teamNamePref = (EditTextPreference) findPreference("team_name_pref");
        notificationsSwitch = (SwitchPreference) findPreference("notifications_general");
        raceCheckBox = (CheckBoxPreference) findPreference("receiveRaces");
        newsCheckBox = (CheckBoxPreference) findPreference("receiveNews");
        affiliationCheckBox = (CheckBoxPreference) findPreference("receiveAffiliation");
        offersCheckBox = (CheckBoxPreference) findPreference("receiveOffers");
        // With no stored name, the literal "dummy" is shown and becomes the base that later
        // renames are compared with.
        teamName = AppHelper.getPreferences(activity).getString("teamName", "dummy");
        teamNamePref.setSummary(teamName);
        teamNamePref.setText(teamName);

        teamNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is trimmed before any check, so "  Ferrari  " is tested as "Ferrari",
                // whose length of 7 lies inside the 6 to 20 range.
                String newTeamName = newValue.toString().trim();
                boolean isPro = AppHelper.getPreferences(activity).getBoolean("isPro", false);
                if (isPro) {
                    // Only a changed name of 6 to 20 characters is sent. An unchanged valid name
                    // matches none of the branches and nothing happens.
                    if (!newTeamName.equals(teamName) && newTeamName.length() >= 6 && newTeamName.length() <= 20) {
                        // The rename goes out at once with the stored auth token. teamName itself
                        // stays as it was until postReceiver reports success.
                        UpdateLastActivityTask task = new UpdateLastActivityTask(activity);
                        task
                                .setBroadcastResult(true)
                                .setTeamName(newTeamName)
                                .setAuthToken(authToken);
                        task.execute();
                        // Text and summary are set by hand because the listener returns false.
                        teamNamePref.setText(newTeamName);
                        teamNamePref
                                .setSummary(newTeamName);
                    } else if (newTeamName.length() < 6) {
                        Toast.makeText(activity, getString(R.string.team_name_pref_too_short), Toast.LENGTH_SHORT).show();
                    } else if (newTeamName.length() > 20) {
                        Toast.makeText(activity, getString(R.string.team_name_pref_too_long), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    proDialog.show();
                }
                // Returning false stops the preference from storing newValue itself. Only the
                // explicit setText above changes it, so a rejected name or a non-pro user leaves
                // it untouched.
                return false;
            }
        });

        ListPreference langPref = (ListPreference) findPreference("language_pref");
        String language = AppHelper.getPreferences(activity).getString("language_pref", "");
        // Maps the stored code to its display name. Codes are compared verbatim, including
        // "pt_BR", and an unknown or empty code leaves the summary blank.
        switch (language) {
            case "ca":
                langPref.setSummary(getString(R.string.lang_name_ca));
                break;
            case "de":
                langPref.setSummary(getString(R.string.lang_name_de));
                break;
            case "en":
                langPref.setSummary(getString(R.string.lang_name_en));
                break;
            case "in":
                langPref.setSummary(getString(R.string.lang_name_in));
                break;
            case "es":
                langPref.setSummary(getString(R.string.lang_name_es));
                break;
            case "fr":
                langPref.setSummary(getString(R.string.lang_name_fr));
                break;
            case "nl":
                langPref.setSummary(getString(R.string.lang_name_nl));
                break;
            case "hr":
                langPref.setSummary(getString(R.string.lang_name_hr));
                break;
            case "hu":
                langPref.setSummary(getString(R.string.lang_name_hu));
                break;
            case "it":
                langPref.setSummary(getString(R.string.lang_name_it));
                break;
            case "no":
                langPref.setSummary(getString(R.string.lang_name_no));
                break;
            case "af":
                langPref.setSummary(getString(R.string.lang_name_af));
                break;
            case "gl":
                langPref.setSummary(getString(R.string.lang_name_gl));
                break;
            case "pt_BR":
                langPref.setSummary(getString(R.string.lang_name_pt_rbr));
                break;
            case "pt":
                langPref.setSummary(getString(R.string.lang_name_pt));
                break;
            case "ru":
                langPref.setSummary(getString(R.string.lang_name_ru));
                break;
            case "sk":
                langPref.setSummary(getString(R.string.lang_name_sk));
                break;
            case "sl":
                langPref.setSummary(getString(R.string.lang_name_sl));
                break;
            case "sv":
                langPref.setSummary(getString(R.string.lang_name_sv));
                break;
            case "zh":
                langPref.setSummary(getString(R.string.lang_name_zh));
                break;
            default:
                langPref.setSummary("");
                break;
        }

        langPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Returning true lets the ListPreference store the new code. Restarting the
                // activity without animation then runs onCreate again, so Core.applyLanguage and
                // this summary switch are recomputed.
                languageChanged = true;
                finish();
                startActivity(getIntent().setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                return true;
            }
        });

        Preference logoutPref = findPreference("logout_pref");
        fbPref = findPreference("fb_pref");
        logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder warning = new AlertDialog.Builder(activity);
                warning.setTitle(getString(R.string.warning));
                warning.setMessage(getString(R.string.are_you_sure_logout));
                warning.setPositiveButton(getString(R.string.yup), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before AppHelper.logout so that a following onStop sends a
                        // disconnect and skips saving the notification choices.
                        loggingOut = true;
                        AppHelper.logout(activity);
                        dialog.dismiss();
                    }
                });
                warning.setNegativeButton(getString(R.string.nope), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = warning.create();
                dialog.show();
                return true;
            }
        });
        fbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // An empty stored token means the account is not linked, so a click starts a
                // login. Any other value means unlink.
                String existingAccessToken = AppHelper.getPreferences(activity).getString("fbAccessToken", "");
                if (existingAccessToken.equals("")) {
                    LoginManager.getInstance().logInWithReadPermissions(activity,
                            Arrays.asList("email", "public_profile", "user_friends"));
                } else {
                    LoginManager.getInstance().logOut();
                    String authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String date = sdf.format(c.getTime());
                    SharedPreferences sharedPrefs = AppHelper.getPreferences(activity);
                    boolean races = sharedPrefs.getBoolean("receiveRaces", true);
                    boolean news = sharedPrefs.getBoolean("receiveNews", true);
                    boolean affiliation = sharedPrefs.getBoolean("receiveAffiliation", true);
                    boolean offers = sharedPrefs.getBoolean("receiveOffers", true);
                    TimeZone tz = TimeZone.getDefault();
                    String timezoneId = tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT);
                    fbPref.setSummary(getString(R.string.settings_general_fb_desc));

                    Date currentLocalTime = Calendar.getInstance().getTime();
                    DateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String localT = localDateFormat.format(currentLocalTime);
                    // The literal "DELETE" takes the Facebook token slot, and setDisconnect(true)
                    // is added for this request only.
                    UpdateLastActivityTask task = new UpdateLastActivityTask(activity, authToken, date, races, news, affiliation, offers, "DELETE", timezoneId, localT);
                    task.setDisconnect(true);
                    task.execute();
                    // Clearing the token makes the next click start a login again.
                    AppHelper.getPreferences(activity).edit().putString("fbAccessToken", "").apply();
                    Toast.makeText(activity, "Your account has been disconnected", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the callback registered in onCreate never fires after the login
        // screen returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        // Exactly one task is built and executed per stop, with the content chosen by loggingOut
        // below.
        UpdateLastActivityTask task = new UpdateLastActivityTask(activity);
        task.setAuthToken(authToken);

        // The preference text is compared, not teamName. A name accepted by the listener but not
        // yet confirmed by postReceiver still differs from teamName and is sent again with this
        // task.
        String newTeamName = teamNamePref.getText();
        AppHelper.logDebug(teamName);
        AppHelper.logDebug(newTeamName);

        if (!loggingOut) {
            SharedPreferences.Editor editor = AppHelper.getPreferences(activity).edit();

            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(c.getTime());
            task.setLastActivityUpdate(date);

            // Same 6 to 20 rule as the listener. A current name shorter than 6, such as the
            // default "dummy" with 5 characters, shows the too-short toast on every stop.
            if (!newTeamName.equals(teamName) && newTeamName.length() >= 6 && newTeamName.length() <= 20) {
                task.setTeamName(newTeamName);
                teamNamePref.setSummary(newTeamName);
            } else if (newTeamName.length() < 6) {
                Toast.makeText(activity, getString(R.string.team_name_pref_too_short), Toast.LENGTH_SHORT).show();
            } else if (newTeamName.length() > 20) {
                Toast.makeText(activity, getString(R.string.team_name_pref_too_long), Toast.LENGTH_SHORT).show();
            }

            // With notifications on, CalendarTask runs and each checkbox value is both saved and
            // sent. With them off, alarms are cancelled and all four flags are saved and sent as
            // false, whatever the checkboxes show.
            if (notificationsSwitch.isChecked()) {
                new CalendarTask(activity, authToken).execute();
                editor.putBoolean("receiveRaces", raceCheckBox.isChecked());
                editor.putBoolean("receiveNews", newsCheckBox.isChecked());
                editor.putBoolean("receiveAffiliation", affiliationCheckBox.isChecked());
                editor.putBoolean("receiveOffers", offersCheckBox.isChecked());
                task
                        .setPushReceiveRaces(raceCheckBox.isChecked())
                        .setPushReceiveNews(newsCheckBox.isChecked())
                        .setPushReceiveAffiliation(affiliationCheckBox.isChecked())
                        .setPushReceiveOffers(offersCheckBox.isChecked());
            } else {
                Core.alarmReceiver.cancelAlarms(activity);
                editor.putBoolean("receiveRaces", false);
                editor.putBoolean("receiveNews", false);
                editor.putBoolean("receiveAffiliation", false);
                editor.putBoolean("receiveOffers", false);
                task
                        .setPushReceiveRaces(false)
                        .setPushReceiveNews(false)
                        .setPushReceiveAffiliation(false)
                        .setPushReceiveOffers(false);
            }
            // apply writes in the background. That is enough here because the task already carries
            // the values through its setters rather than reading the preferences.
            editor.apply();
        } else {
            // The logout path sends neither the date nor the flags, only a disconnect with "dummy"
            // as the push token.
            Core.alarmReceiver.cancelAlarms(activity);
            task
                    .setDisconnect(true)
                    .setPushToken("dummy");
        }
        task.execute();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so rename results are only handled while the
        // screen is in the foreground.
        unregisterReceiver(postReceiver);
    }

    @SuppressWarnings("ConstantConditions")
    private BroadcastReceiver postReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The rename in the listener is the request made here with setBroadcastResult(true).
            // On success, the preference text becomes the stored and compared team name.
            ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(Context context, Intent intent) {
                    SharedPreferences sharedPref = AppHelper.getPreferences(activity);
                    sharedPref.edit().putString("teamName", teamNamePref.getText()).apply();
                    teamName = teamNamePref.getText();
                }

                @Override
                public void onError(final Context context, final int code, AlertDialog.Builder builder) {
                    // On 409 the preference goes back to the last confirmed teamName, and the
                    // dialog message says the team name is invalid.
                    if (code == 409) {
                        teamNamePref.setText(teamName);
                        teamNamePref.setSummary(teamName);
                        builder.setMessage(getString(R.string.signup_invalid_teamname));
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Core.applyLanguage();
        AppHelper.trackScreen("Impostazioni");
        IntentFilter filter = new IntentFilter("com.selvinex.POST_DATA");
        // Android 13 added the export flag to registerReceiver. Not exported means only this app's
        // broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(postReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(postReceiver, filter);
        }
    }
}
