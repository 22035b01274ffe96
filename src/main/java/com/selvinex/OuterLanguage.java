/*
 * Language-picking screen that also drives Google Play Games sign-in and the server login that
 * follows. When opened from the splash or after logout, it shows a server chooser; a selection
 * rewrites the global Countries.server and rebuilds the Retrofit client. Picking a language stores
 * it and, in those modes, connects the GoogleApiClient. onConnected derives a signature from the
 * player id and runs LoginTask. Its answer arrives as a com.selvinex.LOGIN broadcast that
 * manageGpLogin routes to Home, Login or an error dialog. The loginStarted, loginFinished,
 * loginPending and resolvingError flags coordinate connect attempts across these callbacks and the
 * lifecycle.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.selvinex.adapters.ServerSpinnerAdapter;
import com.selvinex.api2.LoginTask;
import com.selvinex.build.ServerEnvironment;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.Countries;
import com.selvinex.util.ApiClient;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;

public class OuterLanguage extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private Activity activity = this;
	private ListView languageList;
	/**
	 * Parallel to R.array.languages: the alias at a list position is the value stored as
	 * language_pref when that row is tapped.
	 */
	private String[] languageAliases;
	private GoogleApiClient apiClient;
	private ProgressDialog progressDialog;
	
	/**
	 * Registered in onResume and unregistered in onPause. Every com.selvinex.LOGIN broadcast
	 * received in between goes to manageGpLogin.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			manageGpLogin(intent);
		}
		
	};
	
	/**
	 * True while a resolution started by onConnectionFailed is under way. Further connection
	 * failures are ignored until onActivityResult or a false resolve result clears it.
	 */
	private boolean resolvingError = false;
	/**
	 * Used both to launch the sign-in resolution and to recognise its result in onActivityResult.
	 */
	private static int signInRequestCode = 9001;
	private boolean loginPending = false;
	/**
	 * Set when this screen itself starts a connect. A connection failure opens the resolution flow
	 * only when this flag or loginPending is set.
	 */
	private boolean loginStarted = false;
	/**
	 * Set true when a connect is launched and back to false in onConnected or a handled failure.
	 * It blocks a second connect from the splash path or a list tap, and while it is true onStop
	 * keeps the client connected.
	 */
	private boolean loginFinished = false;
	/**
	 * Set in onPause and never cleared. After the first pause, every resume with the progress
	 * dialog still showing reconnects.
	 */
	private boolean paused = false;
	
	private LinearLayout serverContainer;
	private Spinner serverSpinner;
	private TextView serverDescription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppHelper.logError("Outer Language", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outer_language);
		
		// Built once here, shown from onConnected and dismissed in manageGpLogin. It is not
		// cancelable, so it stays up until a login answer is handled.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.loading_progress));
		
		// Both Games and Plus APIs and scopes are requested. Games supplies the player id for the
		// login; Plus supplies the real name used when the server answers 401.
		apiClient = new GoogleApiClient.Builder(activity)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Games.API)
			.addApi(Plus.API)
			.addScope(Games.SCOPE_GAMES)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
			.build();

		initViews();
	}
	
	private void initViews() {

		AppHelper.logError("Outer Language", "initViews");
		
		Intent intent = getIntent();
		// These extras select the mode. fromSplash or logout shows the server chooser and makes a
		// language tap start sign-in. Otherwise the screen only changes the language and closes on
		// a tap.
		final boolean fromSplash = intent.getBooleanExtra("fromSplash", false);
		final boolean logout = intent.getBooleanExtra("logout", false);
		String language = AppHelper.getPreferences(activity).getString("language_pref", "");
		
		// On Beta and Alpha servers the screen never auto-connects and never closes early on
		// logout, so the chooser and the list are always usable there.
		boolean isDebug = Countries.server == ServerEnvironment.Beta || Countries.server == ServerEnvironment.Alpha;

		// From the splash with a language already stored, sign-in starts at once without a tap.
		// For example, fromSplash true with a stored alias on Live_EU connects now; with an empty
		// language_pref it waits for the user to pick.
		if(fromSplash && !language.equals("") && !isDebug) {
			if(!loginFinished) {
				loginStarted = true;
				loginFinished = true;
				apiClient.connect();
			}
		} else if(logout && !isDebug) {
			finish();
			return;
		}
		
		AppHelper.logDebug("fromSplash = " + fromSplash);
		
		// The server chooser is shown only in the two sign-in modes. In plain settings mode
		// serverContainer stays as laid out and these fields remain null.
		if(fromSplash || logout) {
			
			serverContainer = (LinearLayout)findViewById(R.id.outerLanguageServerContainer);
			serverContainer.setVisibility(View.VISIBLE);
			
			serverSpinner = (Spinner)findViewById(R.id.altl_select_server);
			serverDescription = (TextView)findViewById(R.id.altl_server_desc);
			
			String euName = getString(R.string.login_server_EU);
			final String euDescription = getString(R.string.login_server_EU_description);
			
			String usName = getString(R.string.login_server_US);
			final String usDescription = getString(R.string.login_server_US_description);
			
			getString(R.string.login_server_beta);
			getString(R.string.login_server_beta_description);
			
			// Names and descriptions are added in matching order, so the selected spinner position
			// indexes both lists.
			final ArrayList<String> serverNames = new ArrayList<String>();		
			final ArrayList<String> descriptions = new ArrayList<String>();
			
			serverNames.add(euName);
			serverNames.add(usName);
			
			descriptions.add(euDescription);
			descriptions.add(usDescription);
			
			ServerSpinnerAdapter serverAdapter = new ServerSpinnerAdapter(activity, serverNames);
			serverSpinner.setAdapter(serverAdapter);
			
			serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					serverDescription.setText(descriptions.get(position));
					
					// Position 0 maps to Live_EU and 1 to Live_US, matching the order the names
					// were added.
					switch (position) {
						case 0:
							Countries.server = ServerEnvironment.Live_EU;
						break;
						
						case 1:
							Countries.server = ServerEnvironment.Live_US;
						break;
						
						case 2:
							Countries.server = ServerEnvironment.Beta;
						break;
						
						default:
						break;
					}
					
					// Retrofit is rebuilt after the global server changes so later API calls use
					// the chosen environment. The choice is saved as appState using the enum's
					// toString.
					ApiClient.createRetrofit();
					AppHelper.getPreferences(activity).edit().putString("appState", Countries.server.toString()).apply();
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
			
							
		}
		
		TopActionbar actionbar = (TopActionbar)findViewById(R.id.outerlangTopBar);
		languageList = (ListView)findViewById(R.id.outers_list);
		
		actionbar.setViewVisibility(9, View.INVISIBLE);
		
		// Outside the splash flow, the top-left control becomes a back button that just closes
		// this screen.
		if(!fromSplash) {
			actionbar.setViewVisibility(7, View.VISIBLE);
			actionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
			actionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
		}
		
		// Both arrays are read by position, so they must have the same length and order. A tap at
		// position i stores languageAliases[i].
		languageAliases = getResources().getStringArray(R.array.lang_alias);
		String[] languages = getResources().getStringArray(R.array.languages);
		
		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(activity, R.layout.row_simple_dark_bg, languages);
		languageList.setAdapter(adapter);
		
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The language is saved before any sign-in starts, so it persists even if the
				// login that follows fails.
				AppHelper.getPreferences(activity)
				.edit()
				.putString("language_pref", languageAliases[position])
				.apply();
				
				if(fromSplash || logout) {
					
					// A fixed playerId is written before sign-in. manageGpLogin overwrites it with
					// the real Games player id on a 200 or 401 answer.
					AppHelper.getPreferences(activity)
					.edit()
					.putString("playerId", "100000000000000000001")
					.apply();
					
					// The toast gives feedback because the progress dialog only appears once
					// onConnected runs. The guard stops repeated taps from launching another
					// connect.
					if(!loginFinished) {
						Toast.makeText(activity, getString(R.string.loading_progress), Toast.LENGTH_SHORT).show();
						loginStarted = true;
						loginFinished = true;
						apiClient.connect();
					}
					
				} else {
					// In plain settings mode the preference is already saved, so the screen just
					// closes.
					finish();
				}
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		AppHelper.logError("Outer Language", "onResume");
		super.onResume();
		AppHelper.trackScreen("Lingua Login");
		// On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
		// broadcasts from other apps do not reach it. Older releases use the two-argument form.
		IntentFilter intFil = new IntentFilter("com.selvinex.LOGIN");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, intFil, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, intFil);
		}
		// A login answer sent while paused was missed: while its dialog is still up, sign in again
		if (paused && progressDialog.isShowing()) {
			// Disconnecting first makes the following connect a fresh one, so onConnected runs
			// again and sends a new LoginTask.
			apiClient.disconnect();
			apiClient.connect();
		}
	}
	
	@Override
	protected void onPause() {
		AppHelper.logError("Outer Language", "onPause");
		super.onPause();
		// This must stay paired with the registration in onResume, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(loginReceiver);
		paused = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		AppHelper.logError("Outer Language", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the resolution started from onConnectionFailed is handled here. Both flags are
		// cleared so a later failure can start a new resolution.
		if (requestCode == signInRequestCode) {
            this.loginStarted = false;
			this.resolvingError = false;
            if (resultCode == RESULT_OK) {
                // Once the user has resolved the problem, connecting again leads to onConnected
                // and the server login.
                apiClient.connect();
            } else {
            	// On a cancelled or failed resolution, an error is shown and no new connect is
            	// attempted.
            	BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signing_failure);
            }
        }
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		AppHelper.logError("Outer Language", "onConnectionFailed");
		// While a resolution is running, further failures are ignored entirely, including the
		// disconnect below.
		if (!this.resolvingError) {
			// The resolution UI is launched only for connects this screen started; in every other
			// case the client is just disconnected.
			if(this.loginStarted || this.loginPending) {
				this.loginPending = false;
				this.loginStarted = false;
				this.loginFinished = false;
				this.resolvingError = true;
				// When resolveConnectionFailure returns false, resolvingError is cleared so the
				// next failure is handled again. Otherwise its result comes back through
				// onActivityResult with signInRequestCode.
				boolean resolve = BaseGameUtils.resolveConnectionFailure(this, apiClient, result, signInRequestCode, getString(R.string.signin_other_error));
				if(!resolve) {
					this.resolvingError = false;
				}
			}
			apiClient.disconnect();
		}       
	}

	@Override
	public void onConnectionSuspended(int cause) {
		AppHelper.logError("Outer Language", "onConnectionSuspended");
		// Reconnecting right away means onConnected runs, and a new LoginTask is sent, once the
		// connection is back.
		apiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		AppHelper.logError("Outer Language", "onConnected");
		// Clearing both flags marks the connect as done. onStop may disconnect again, and a later
		// failure opens resolution only if a new connect sets loginStarted.
		this.loginStarted = false;
		this.loginFinished = false;
		String playerId = Games.Players.getCurrentPlayerId(apiClient);
		AppHelper.logDebug("playerId = " + playerId);
		// The signature is the first 8 hex characters of the MD5 of the player id followed by the
		// gpsignature string resource.
		String gpSignature = AppHelper.md5Hex(playerId + getString(R.string.gpsignature)).substring(0, 8);
		AppHelper.logDebug("gpsignature computed");
		// Google Play login: the server authenticates by player id and signature, not by credentials
		LoginTask loginTask = 
				new LoginTask.LoginTaskBuilder(activity)
				.setEmail("dummy")
				.setPassword("dummy")
				.setGpLogin(true)
				.setGpUserId(playerId)
				.setGpSignature(gpSignature)
				.build();
		// The dialog stays up until manageGpLogin handles the result broadcast. onResume uses its
		// visibility to tell that an answer is still outstanding.
		if(progressDialog != null)
			progressDialog.show();
		loginTask.execute();
	}
	
	private void manageGpLogin(Intent intent) {
		AppHelper.logError("Outer Language", "manageGpLogin");
		// resultCode defaults to 0 when the extra is missing, which falls into the generic error
		// branch below.
		int resultCode = intent.getIntExtra("resultCode", 0);
		// Every error dialog shares this OK button, which closes the screen after the message is
		// acknowledged.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
			
		});
		
		switch (resultCode) {
		// On success, the token from the broadcast and the current Games player id replace the
		// stored values. The progress dialog is dismissed before Home is started and this screen
		// finishes.
		case 200:
			
			String authToken = intent.getStringExtra("authToken");
			String playerId = Games.Players.getCurrentPlayerId(apiClient);
			
			AppHelper.getPreferences(activity)
			.edit()
			.putString("playerId", playerId)
			.putString("authToken", authToken)
			.apply();
			
			Intent homeIntent = new Intent(activity, Home.class);
			progressDialog.dismiss();
			startActivity(homeIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
			finish();
			
			break;
		// A 400 answer gets the generic unknown_error message. The user stays here until OK closes
		// the screen.
		case 400:
			
			progressDialog.dismiss();
			builder.setMessage(getString(R.string.unknown_error));
			builder.create().show();
			
			break;
		case 401:
			
			// Not registered yet: prepare fallback registration data from the player id
			String nameTemp = Games.Players.getCurrentPlayerId(apiClient);
			// The fallback names are the player id plus AppHelper.nextId(). The email is built
			// from the first fallback name, so it keeps its id-based form even when Plus later
			// supplies a real name.
			String firstName = nameTemp + AppHelper.nextId();
			String lastName = nameTemp + AppHelper.nextId();
			String playerIdTemp = nameTemp;
			String email = firstName + getString(R.string.gp_registration_mail_suffix);
			
			// Plus may return null or a person without a name. Only in that case do the id-based
			// first and last names remain.
			Person gpPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
			
			if(gpPerson != null && gpPerson.hasName()) {
				Person.Name person = gpPerson.getName();
				firstName = person.getGivenName();
				lastName = person.getFamilyName();
			}
			
			AppHelper.logDebug("outer name = " + firstName);
			AppHelper.logDebug("outer last name = " + lastName);
			AppHelper.logDebug("outer id = " + playerIdTemp);
			AppHelper.logDebug("outer mail = " + email);
			
			// The registration data is stored before Login is opened, replacing the fixed playerId
			// written on the list tap.
			AppHelper.getPreferences(activity).edit()
				.putString("playerId", playerIdTemp)
				.putString("firstName", firstName)
				.putString("lastName", lastName)
				.putString("email", email)
				.apply();
						
			Intent loginIntent = new Intent(activity, Login.class);
			progressDialog.dismiss();
			startActivity(loginIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
			finish();
			break;
		// -2 gets its own connection_timeout message; every other failure code shows
		// unknown_error.
		case -2:
			
			progressDialog.dismiss();
			builder.setMessage(getString(R.string.connection_timeout));
			builder.create().show();
			
			break;
		// 0, which is also the default for a missing extra, -1 and any unlisted code all end in
		// the same unknown_error dialog.
		case 0:
		case -1:
			progressDialog.dismiss();
			builder.setMessage(getString(R.string.unknown_error));
			builder.create().show();
			break;

		default:
			progressDialog.dismiss();
			builder.setMessage(getString(R.string.unknown_error));
			builder.create().show();
			break;
		}
		
	}
	
	@Override
	protected void onStart() {
		AppHelper.logError("Outer Language", "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AppHelper.logError("Outer Language", "onStop");
		super.onStop();
		// While loginFinished is true a connect is in flight, so the client is not disconnected
		// and its callback can still arrive.
		if(!loginFinished) {
			apiClient.disconnect();
		}
	}
	
}
