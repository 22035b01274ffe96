/*
 * Collects the data needed to create an account and submits it through SignupTask. For social
 * signups the data is filled from intent extras and stored preferences instead of being typed in.
 * Submit runs the Saripaar Validator over the annotated fields, and only a full pass shows a
 * progress dialog and builds the request. The outcome arrives as a com.selvinex.SIGN_UP broadcast:
 * success stores the auth token and finishes with RESULT_OK, while an error shows a message picked
 * by code. The receiver is registered in onCreate, dropped in each onPause, and registered again
 * on a resume that follows a pause.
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
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.CountrySpinnerAdapter;
import com.selvinex.api2.SignupTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.Countries;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Signup extends Activity {

    private Spinner nationalitySpinner;
    private Button submitButton, backButton;
    private Validator validator;
    /**
     * The Validator checks these annotations in ascending order and reports only the first failure
     * to the listener. The numbers need not be contiguous.
     */
    @Required(order = 1, messageResId = R.string.signup_no_username)
    private EditText nameField;
    @Required(order = 2, messageResId = R.string.signup_no_lastname)
    private EditText lastNameField;
    @Required(order = 3, messageResId = R.string.signup_no_email)
    @Email(order = 4, messageResId = R.string.signup_invalid_email_validate)
    private EditText emailField;
    /**
     * Requires at least 8 characters. Social signups fill the field with a generated value, so the
     * rule then checks that value instead of user input.
     */
    @Password(order = 5, messageResId = R.string.signup_no_password)
    @TextRule(order = 6, messageResId = R.string.signup_invalid_password, minLength = 8)
    private EditText passwordField;
    /**
     * Requires 6 characters or more. No upper limit is checked here, unlike the 20-character limit
     * in Settings.
     */
    @Required(order = 8, messageResId = R.string.signup_no_teamname)
    @TextRule(order = 9, messageResId = R.string.team_name_pref_too_short, minLength = 6)
    private EditText teamNameField;
    @Checked(order = 11, messageResId = R.string.signup_accept_tos)
    private CheckBox tosCheckBox;
    /**
     * nationalityCode comes from the spinner, while language and timezoneOffset are computed once
     * in onCreate. All three are passed to SignupTask.
     */
    private String nationalityCode, language, timezoneOffset;
    private Activity activity;
    private TopActionbar topBar;
    private boolean gpSignup, fbSignup;
    private ProgressDialog progressDialog;
    /**
     * Overwritten in onCreate by the intent extras, which are null when the caller did not set
     * them.
     */
    private String fbToken = "";
    private String gpToken = "";
    private String playerId;
    private String gpSignature;
    /**
     * Set in onPause so onResume knows the receiver has to be registered again.
     */
    private boolean paused;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Core.applyLanguage();
        setContentView(R.layout.activity_signup);
        Core.getTracker();
        activity = this;

        topBar = (TopActionbar) findViewById(R.id.signupTopBar);
        topBar.setViewVisibility(8, View.VISIBLE);
        topBar.setViewVisibility(1, View.VISIBLE);
        topBar.setViewVisibility(7, View.VISIBLE);
        topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
        topBar.setViewVisibility(9, View.INVISIBLE);

        nameField = (EditText) findViewById(R.id.signupName);
        lastNameField = (EditText) findViewById(R.id.signupLastName);
        emailField = (EditText) findViewById(R.id.signupEmail);
        passwordField = (EditText) findViewById(R.id.signupPassword);
        teamNameField = (EditText) findViewById(R.id.signupTeamName);
        tosCheckBox = (CheckBox) findViewById(R.id.signupTosAccept);

        String text = getString(R.string.tos_check_text);
        tosCheckBox.setText(Html.fromHtml(text));
        tosCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Roman.otf"));
        tosCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        Intent activityIntent = getIntent();
        // A missing extra defaults gpSignup to true, so the builder path in onValidationSucceeded
        // is taken unless the caller passes false.
        gpSignup = activityIntent.getBooleanExtra("gpSignup", true);
        fbSignup = activityIntent.getBooleanExtra("fbSignup", false);
        fbToken = activityIntent.getStringExtra("fbToken");
        gpToken = activityIntent.getStringExtra("gpToken");
        String name = activityIntent.getStringExtra("firstName");
        String lastName = activityIntent.getStringExtra("lastName");
        String mail = activityIntent.getStringExtra("email");
        if (gpSignup) {
            playerId = activityIntent.getStringExtra("playerId");
            gpSignature = activityIntent.getStringExtra("gpsignature");
            // On this path, name, last name, e-mail and playerId come from stored preferences,
            // each empty when unset, and they replace the values read from the extras above.
            SharedPreferences sharedPref = AppHelper.getPreferences(activity);
            name = sharedPref.getString("firstName", "");
            lastName = sharedPref.getString("lastName", "");
            mail = sharedPref.getString("email", "");
            playerId = sharedPref.getString("playerId","");
        }
        if (gpSignup || fbSignup) {
            AppHelper.logInfo("SelviNex", "name: " + name);
            AppHelper.logInfo("SelviNex", "lastName: " + lastName);
            AppHelper.logInfo("SelviNex", "mail: " + mail);

            // The fields are hidden but still filled, so the Required and Email rules run on the
            // prefilled values.
            nameField.setVisibility(View.GONE);
            lastNameField.setVisibility(View.GONE);
            emailField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);

            nameField.setText(name);
            lastNameField.setText(lastName);
            emailField.setText(mail);

            // Social signups get a generated password
            passwordField.setText(AppHelper.md5Hex(Integer.toString(AppHelper.nextId())));
        }

        validator = new Validator(activity);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationFailed(View failedView, Rule<?> failedRule) {
                String message = failedRule.getFailureMessage();
                // Text fields show the message inline and take focus. The terms checkbox failure
                // is shown as a toast instead.
                if (failedView instanceof EditText) {
                    failedView.requestFocus();
                    ((EditText) failedView).setError(message);
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onValidationSucceeded() {
                progressDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
                // Not cancelable, so only the receiver's success or error path dismisses it.
                progressDialog.setCancelable(false);
                // Every value has double quotes and backslashes removed before it is sent.
                String name = sanitize(nameField.getText().toString());
                String lastName = sanitize(lastNameField.getText().toString());
                String mail = sanitize(emailField.getText().toString());
                String password = sanitize(passwordField.getText().toString());
                String teamName = sanitize(teamNameField.getText().toString());

                // The builder form also sends the Google Play user id and token. The other path
                // uses the positional constructor and carries only the Facebook token.
                if (gpSignup) {
                    new SignupTask.SignupBuilder(activity)
                            .setEmail(mail)
                            .setPassword(password)
                            .setFirstname(name)
                            .setLastname(lastName)
                            .setCountryCode(nationalityCode)
                            .setTeamName(teamName)
                            .setLanguage(language)
                            .setTimezoneId(timezoneOffset)
                            .setGpUserId(playerId)
                            .setFbAccessToken(fbToken)
                            .setGpAccessToken(gpToken)
                            .build()
                            .execute();
                } else {
                    new SignupTask(activity, mail, password, name, lastName, nationalityCode, teamName, language, timezoneOffset, fbToken).execute();
                }
            }
        });

        nationalitySpinner = (Spinner) findViewById(R.id.signupTeamNationality);
        submitButton = (Button) findViewById(R.id.submitSignupBtn);
        backButton = (Button) findViewById(R.id.backLoginBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        nationalitySpinner.setAdapter(new CountrySpinnerAdapter(activity));
        nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes Countries.countries directly, so
                // CountrySpinnerAdapter must list the countries in the same order. The listener
                // also fires for the initial selection, which sets a code before any submit.
                nationalityCode = Countries.countries.get(i).code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Locale locale = Core.locale;
        language = locale.getLanguage();

        // SimpleDateFormat formats in its own default zone, the device's, not the GMT calendar's.
        // So "+0530" comes out, and the colon inserted between hours and minutes turns it into
        // "+05:30".
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), locale);
        timezoneOffset = new SimpleDateFormat("Z").format(cal.getTime());
        timezoneOffset = timezoneOffset.substring(0, 3) + ":" + timezoneOffset.substring(3, 5);

        // Registered here rather than in onResume. The paused flag keeps the first onResume from
        // registering a second time.
        IntentFilter filter = new IntentFilter("com.selvinex.SIGN_UP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });
    }

    private String sanitize(String input) {
        // Removes every double quote and backslash, so Team "A\B" becomes Team AB.
        return input.replace("\"", "").replace("\\", "");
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

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(Context context, Intent intent) {
                    // commit writes synchronously, so the token is stored before RESULT_OK reaches
                    // the calling activity.
                    String authToken = intent.getStringExtra("authToken");
                    SharedPreferences sharedPref = AppHelper.getPreferences(activity);
                    sharedPref.edit().putString("authToken", authToken).commit();
                    progressDialog.dismiss();
                    Signup.this.setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(final Context context, final int code, AlertDialog.Builder builder) {
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Each known code replaces the dialog message with a field-specific text. The
                    // Cancel button is added for every code.
                    if (code == 403) {
                        builder.setMessage(getString(R.string.signup_invalid_username));
                    } else if (code == 409) {
                        builder.setMessage(getString(R.string.signup_invalid_teamname));
                    } else if (code == 460) {
                        builder.setMessage(getString(R.string.signup_invalid_email));
                    } else if (code == 461) {
                        builder.setMessage(getString(R.string.signup_invalid_password));
                    }
                    // Dismissed on every error so the form can be corrected and submitted again.
                    progressDialog.dismiss();
                }
            });
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onCreate or onResume, so signup results are only handled
        // while the screen is in the foreground.
        unregisterReceiver(receiver);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core.applyLanguage();
        AppHelper.trackScreen("Crea Scuderia");
        IntentFilter filter = new IntentFilter("com.selvinex.SIGN_UP");
        // onCreate registered the receiver: only a resume after a pause registers it again
        if (paused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED, the same as the top-left and back buttons.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
