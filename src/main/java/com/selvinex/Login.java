/*
 * Lets the user pick Facebook login, email login or signup, and turns login outcomes into
 * navigation. A Facebook login runs through the SDK callback registered in onCreate. That callback
 * saves the access token, fetches the profile fields, keeps them in fbUserInfo and starts a
 * LoginTask with the token. Outcomes arrive as com.selvinex.LOGIN broadcasts, which are caught
 * only between onResume and onPause. Broadcasts flagged fbLogin go to handleResult, which on 401
 * opens Signup prefilled from fbUserInfo. Success stores authToken in the preferences and replaces
 * this screen with Home, as does a Signup that returns RESULT_OK to onActivityResult.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api2.LoginTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	
	/**
	 * Set to this in onCreate, so the anonymous listeners and receivers can pass it wherever a
	 * Context or Activity is needed.
	 */
	private Activity 			activity;
	
	private ImageView			signupView;
	private ImageView			classicLoginView;
	private ImageView			fbLoginView;
	
	private TopActionbar		actionBar;
	
	private CallbackManager 	callbackManager;
	/**
	 * Holds the profile returned by the Graph request in handleLoginResult, which handleResult
	 * reads to prefill Signup on a 401. It stays null until that request completes, and it can
	 * stay null if the request returns no object.
	 */
	private JSONObject			fbUserInfo;
	private ProgressDialog 		progressDialog;
	
	private Bundle				savedState;
	
	/**
	 * Starts from the intent's logout extra and becomes true when Signup returns RESULT_CANCELED.
	 */
	private boolean 		logoutRequested	= false;
	
	/**
	 * A missing resultCode reads as 0, which counts as an error, so only an explicit 200 logs in.
	 * Broadcasts flagged fbLogin get the toast and signup handling of handleResult, and all others
	 * get dialogs.
	 */
	private BroadcastReceiver fbResultReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int resultCode 	= intent.getIntExtra("resultCode", 0);
			boolean isFbLogin 		= intent.getBooleanExtra("fbLogin", false);
			intent.getBooleanExtra("gpLogin", false);
			
			if (isFbLogin) {
				handleResult(intent);
			}
			
			else if (resultCode != 200) {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	    		
				// Only -2 and 401 get their own messages, connection_timeout and
				// login_unauthorized. The codes -1, 0, 400 and any other code all show
				// unknown_error.
				switch (resultCode) {
					case -2:
						builder.setMessage(getString(R.string.connection_timeout));	
						builder.create().show();
						break;
					case -1:
						builder.setMessage(getString(R.string.unknown_error));	
						builder.create().show();
						break;
					case 0:
						builder.setMessage(getString(R.string.unknown_error));	
						builder.create().show();
						break;
					case 400:
						builder.setMessage(getString(R.string.unknown_error));	
						builder.create().show();
						break;
					case 401:
						builder.setMessage(getString(R.string.login_unauthorized));	
						builder.create().show();
						break;
					default:
						builder.setMessage(getString(R.string.unknown_error));
						builder.create().show();
						break;
				}
			}
			else {
				// commit writes synchronously, so the token is stored before Home starts. finish
				// then removes this screen, so Back from Home does not return here.
				String authToken = intent.getStringExtra("authToken");
				
				// Login OK, saviamo il token e andiamo alla Home
				AppHelper.getPreferences(activity)
					.edit()
					.putString("authToken", authToken)
					.commit();

				startActivity(new Intent(activity, Home.class));
				finish();
			}
		}
	};
	
	/**
	 * Passes com.selvinex.POST_DATA broadcasts to ResultHandler with 200 as the expected code.
	 * Both callbacks are empty, so the only effect is whatever ResultHandler itself does.
	 */
	private BroadcastReceiver postDataReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {}
				
				@Override
				public void onError(Context context, int resultCode, AlertDialog.Builder dialog) {}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Core.applyLanguage();
		Core.getTracker();

		savedState = savedInstanceState;
		activity = this;
		
		logoutRequested = getIntent().getBooleanExtra("logout", false);
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(getString(R.string.loading_progress));
		progressDialog.setCancelable(false);
		
		// Created before any login can start, because onActivityResult forwards every result to
		// this manager and the SDK delivers its outcome through it to the callback registered
		// below.
		callbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
			
			// Errors and cancellations leave the screen unchanged and show no message.
			@Override
			public void onError(FacebookException arg0) {
			}
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onSuccess(Object result) {
				handleLoginResult((LoginResult) result);
			}

			// Saves the Facebook token under fbAccessToken, where handleResult reads it back for
			// the signup intent, then asks the Graph API for the user's own profile. The LoginTask
			// is created only inside the completion callback, so fbUserInfo is always assigned
			// before the task starts.
			public void handleLoginResult(final LoginResult result) {
				// Salva l'access token
				AppHelper.getPreferences(activity)
					.edit()
					.putString("fbAccessToken", result.getAccessToken().getToken())
					.commit();

				GraphRequest request = GraphRequest.newMeRequest(
					result.getAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							fbUserInfo = object;
							new LoginTask(activity, "dummy", "dummy", result.getAccessToken().getToken()).execute();
						}
					});
				Bundle parameters = new Bundle();
				// handleResult reads first_name, last_name and email out of these fields.
				parameters.putString("fields", "email,name,first_name,last_name");
				request.setParameters(parameters);
				request.executeAsync();	
			}
		});
		
		initViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result goes to the Facebook manager first, because that is how the SDK login
		// started from initViews reaches its callback. Request code 1 belongs to the Signup
		// screen, which is opened both from initViews and from handleResult.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(activity, Home.class));
				finish();
			}
			else if (resultCode == RESULT_CANCELED) {
				// A canceled signup only sets the flag, and the user stays on this screen.
				logoutRequested = true;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Receivers are added in onResume and removed here. Outcomes broadcast while another
		// screen such as Signup is on top are therefore not received by this activity.
		unregisterReceiver(fbResultReceiver);
		unregisterReceiver(postDataReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Login");
		
		// Registra un broadcast receiver per il risultato di una richiesta di login
		IntentFilter filter = new IntentFilter("com.selvinex.LOGIN");
		// From API 33 a runtime receiver must declare whether other apps may send to it.
		// RECEIVER_NOT_EXPORTED accepts only this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(fbResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(fbResultReceiver, filter);
		}
		
		IntentFilter postFilter = new IntentFilter("com.selvinex.POST_DATA");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(postDataReceiver, postFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(postDataReceiver, postFilter);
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Handles Facebook login outcomes with toasts instead of dialogs. A missing resultCode reads
	 * as 0 and shows the generic error. A 401 shows no error: it opens Signup with request code 1,
	 * so onActivityResult decides what happens next.
	 */
	private void handleResult(Intent intent) {
		int resultCode = intent.getIntExtra("resultCode", 0);
		
		if (resultCode == 200) {
			String authToken = intent.getStringExtra("authToken");
			
			// Login OK, saviamo il token e andiamo alla Home
			AppHelper.getPreferences(activity)
				.edit()
				.putString("authToken", authToken)
				.commit();

			startActivity(new Intent(activity, Home.class));
			finish();
		}
		else if (resultCode == 400) {
			Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
		}
		else if (resultCode == 401) {
			// Falls back to the string dummy when no token was stored.
			String fbToken = AppHelper.getPreferences(activity).getString("fbAccessToken", "dummy");
			
			Intent signupIntent = new Intent(activity, Signup.class);
			
			// Without a profile, Signup opens as a plain signup. getString throws when a field is
			// absent, so extras put before that field stay; for example, a profile without email
			// still carries fbToken, fbSignup and both names.
			if (fbUserInfo != null) {
				try {
					signupIntent.putExtra("fbToken", fbToken);
					signupIntent.putExtra("fbSignup", true);
					signupIntent.putExtra("firstName", fbUserInfo.getString("first_name"));
					signupIntent.putExtra("lastName", fbUserInfo.getString("last_name"));
					signupIntent.putExtra("email", fbUserInfo.getString("email"));
				} catch (JSONException e) {
					AppHelper.logCritical("Error while getting user details");
					e.printStackTrace();
				}
			}
			
			startActivityForResult(signupIntent, 1);
		}
		else if (resultCode == 0) {
			Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
		}
		else if (resultCode == -1) {
			Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
		}
		else if (resultCode == -2) {
			Toast.makeText(activity, getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Must run after the callback manager exists, because the Facebook button wired here starts
	 * the SDK login that reports back through onActivityResult.
	 */
	private void initViews() {
		setContentView(R.layout.activity_alt_login);
		
		// Inizializziamo la forst Action Bar
		actionBar = (TopActionbar) findViewById(R.id.altl_top_bar);
		actionBar.setViewVisibility(7, View.VISIBLE);
		actionBar.setViewImageResource(6, R.drawable.cc_top_left_settings_selector);
		actionBar.setTopLeftBtnOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, OuterLanguage.class);
				startActivity(intent);
			}
		});
		
		actionBar.setViewVisibility(9, View.INVISIBLE);
		
		signupView 	= (ImageView) findViewById(R.id.altl_signup);
		classicLoginView 	= (ImageView) findViewById(R.id.altl_classic_login);
		fbLoginView 	= (ImageView) findViewById(R.id.altl_fb_login);
		
		fbLoginView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The email permission is what lets the Graph request return the email field that
				// is later passed to Signup.
				LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile", "user_friends"));
			}
		});
		
		classicLoginView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginClassic.class);
				startActivity(intent);
			}
		});
		
		signupView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent signupIntent = new Intent(activity, Signup.class);
				// Uses the same request code as the Facebook signup path, so onActivityResult
				// treats both paths alike.
				startActivityForResult(signupIntent, 1);
			}
		});
	}
}
