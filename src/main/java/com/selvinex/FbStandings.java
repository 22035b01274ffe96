/*
 * Shows the standings among the user's Facebook friends and lets the user refresh the friend list
 * or invite friends. Every onResume shows the loading dialog if needed, registers three receivers
 * and asks the server for the standings, and onPause unregisters all three. A refresh tap starts
 * UpdateFacebookFriendsTask. A successful result on com.selvinex.POST_DATA then starts a new
 * standings request, whose result redraws the list and restores the refresh button. An invite goes
 * through the SDK game request dialog, its recipients are sent with FriendInviteTask, and the
 * invite receiver shows a toast.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.FriendsAdapter;
import com.selvinex.api2.FacebookStandingsTask;
import com.selvinex.api2.FriendInviteTask;
import com.selvinex.api2.UpdateFacebookFriendsTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Schermata per la visualizzazione delle classifica fra gli amici
 */
public class FbStandings extends Activity {

	private Activity activity;

	/**
	 * Read once in onCreate and used by every task this screen starts.
	 */
	private String authToken;

	private GameRequestDialog gameRequestDialog;
	private ProgressDialog loadingDialog;
	/**
	 * Shared by the game request callback and onActivityResult. The dialog's result reaches the
	 * FacebookCallback only when onActivityResult forwards it here.
	 */
	private CallbackManager callbackManager;

	private TextView friendsDescView;
	private Button refreshButton;
	private Button inviteButton;
	private ListView friendsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Core.applyLanguage();

		setContentView(R.layout.activity_fb_standings);
		Core.getTracker();

		activity = this;

		callbackManager = CallbackManager.Factory.create();
		gameRequestDialog = new GameRequestDialog(activity);
		// After the request dialog succeeds, the chosen recipients are sent to the server. The
		// result comes back on "com.selvinex.FB_INVITE". Cancel and error do nothing.
		gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			// getRequestRecipients supplies the list sent with FriendInviteTask. The request id
			// and the whole result are only logged.
			public void onSuccess(GameRequestDialog.Result result) {
				String id = result.getRequestId();

				List<String> recipients = result.getRequestRecipients();

				new FriendInviteTask(activity, authToken, recipients).execute();

				AppHelper.logDebug("id = " + id);
				AppHelper.logDebug("result = " + result);
			}

			public void onCancel() {
			}

			public void onError(FacebookException error) {
			}
		});

		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");

		TopActionbar topBar = (TopActionbar) findViewById(R.id.fb_standings_topbar);

		topBar.setViewVisibility(7, View.VISIBLE);
		topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topBar.setTopLeftBtnOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		topBar.setViewVisibility(4, View.GONE);
		topBar.setViewVisibility(5, View.VISIBLE);
		topBar.setViewText(5, getString(R.string.fb_standings_title));
		topBar.setViewVisibility(8, View.VISIBLE);
		topBar.setViewVisibility(1, View.VISIBLE);
		topBar.setTopInfoOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_standings));
			}
		});

		friendsDescView = (TextView) findViewById(R.id.fb_friends_standings_desc);
		refreshButton = (Button) findViewById(R.id.fb_standings_refresh_list);
		inviteButton = (Button) findViewById(R.id.fb_standings_invite);
		friendsList = (ListView) findViewById(R.id.fb_standings_friends_list);

		// The first tap removes this listener, shows the loading label on a gray background and
		// starts the friends update. The button then has no listener until the standings receiver
		// installs a new one, so repeated taps start no further updates.
		refreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refreshButton.setOnClickListener(null);
				refreshButton.setText(getString(R.string.loading_progress).toUpperCase());
				refreshButton.setBackgroundResource(R.drawable.trm_nine_half_light_gray_img);
				new UpdateFacebookFriendsTask(activity, authToken).execute();
			}
		});

		inviteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The request carries only a fixed message; the recipients are picked inside the
				// SDK dialog.
				gameRequestDialog.show(new GameRequestContent.Builder().setMessage("Come and see").build());
			}
		});

	}

	// Registra l'activity presso il servizio gms
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// Deregistra l'activity dal servizio gms
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Helper nativo facebook per la gestione del callback restituito da uno dei dialog dell'SDK, coordinato con i metodi
		// 'on----' di FacebookCallback
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// These three calls pair with the registrations in onResume. Unregistering a receiver that
		// is not registered throws IllegalArgumentException, so the two methods must stay in step.
		unregisterReceiver(standingsReceiver);
		unregisterReceiver(sessionReceiver);
		unregisterReceiver(inviteReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Core.applyLanguage();

		AppHelper.trackScreen("Classifica Amici");

		// Display dialog, unless the one from before a pause is still up: the request below answers it too
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
			loadingDialog.setCancelable(false);
		}

		// Display facebook friends standings
		IntentFilter standingsFilter = new IntentFilter("com.selvinex.GET_DATA");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(standingsReceiver, standingsFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(standingsReceiver, standingsFilter);
		}

		// Update facebook friends
		IntentFilter sessionFilter = new IntentFilter("com.selvinex.POST_DATA");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sessionReceiver, sessionFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sessionReceiver, sessionFilter);
		}
		
		// All three receivers are in place before the standings request below is sent.
		IntentFilter inviteFilter = new IntentFilter("com.selvinex.FB_INVITE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(inviteReceiver, inviteFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(inviteReceiver, inviteFilter);
		}

		// Richiedo la classifica degli amici al server
		new FacebookStandingsTask(activity, authToken).execute();
	}

	/**
	 * Passes 201 to ResultHandler, unlike the 200 of the other receivers. Both success and error
	 * dismiss the loading dialog and show a short toast.
	 */
	private BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
				public void onSuccess(Context context, Intent extras) {
					loadingDialog.dismiss();
					Toast.makeText(activity, getString(R.string.fb_invite_success), Toast.LENGTH_SHORT).show();
				}

				public void onError(Context context, int errorCode, AlertDialog.Builder builder) {
					loadingDialog.dismiss();
					Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	/**
	 * Each result sets a new FriendsAdapter, so a refresh rebuilds the whole list.
	 */
	private BroadcastReceiver standingsReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {

				@SuppressWarnings("unchecked")
				public void onSuccess(Context context, Intent extras) {
					final ArrayList<HashMap<String, Object>> standings = (ArrayList<HashMap<String, Object>>) extras.getSerializableExtra("fbStandings");

					friendsList.setAdapter(new FriendsAdapter(activity, standings));

					// The position indexes the same list given to the adapter. The stored teamId
					// (default 0) opens Stable; any other teamId opens ViewOtherTeam with that id.
					friendsList.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent;
							int teamId = (Integer) standings.get(position).get("teamId");
							if (teamId == AppHelper.getPreferences(activity).getInt("teamId", 0)) {
								intent = new Intent(activity, Stable.class);
							} else {
								intent = new Intent(activity, ViewOtherTeam.class);
								intent.putExtra("teamId", teamId);
							}

							startActivity(intent);
						}
					});

					// Refresh del database degli amici FB
					refreshButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							refreshButton.setOnClickListener(null);
							refreshButton.setText(getString(R.string.loading_progress).toUpperCase());
							refreshButton.setBackgroundResource(R.drawable.trm_nine_half_light_gray_img);
							new UpdateFacebookFriendsTask(activity, authToken).execute();
						}
					});

					// This restores the normal label and background that the refresh tap replaced with
					// the loading label and the gray one.
					refreshButton.setText(getString(R.string.fb_standings_refresh));
					refreshButton.setBackgroundResource(R.drawable.trm_nine_half);

					loadingDialog.dismiss();
				}

				public void onError(Context context, int errorCode, AlertDialog.Builder builder) {
					loadingDialog.dismiss();
				}
			});
		}
	};

	/**
	 * On success, the friends update result chains a new standings request. That result, on
	 * com.selvinex.GET_DATA, resets the refresh button and dismisses the loading dialog.
	 */
	private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {

				public void onSuccess(Context context, Intent extras) {

					new FacebookStandingsTask(activity, authToken).execute();

				}

				public void onError(Context context, int errorCode, AlertDialog.Builder builder) {
					// Only 500 sets the session-expired message and a close button and dismisses
					// the loading dialog. Any other code leaves the builder as ResultHandler
					// passed it.
					if (errorCode == 500) {
						builder.setMessage(getString(R.string.fb_session_expired_msg));
						builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						loadingDialog.dismiss();
					}
				}
			});
		}
	};
}
