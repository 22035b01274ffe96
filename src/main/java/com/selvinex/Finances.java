/*
 * Hosts the finances pages in a ViewPager with a circle indicator and keeps the top bar title
 * matched to the current page. Page 0 is the general finances page and page 1 the earn-tickets
 * page, and the fromDailyCredit extra makes the screen open on page 1. Through dispatch, other
 * code can register or unregister broadcast receivers on this activity and open the Facebook game
 * request dialog. A successful request sends the chosen recipients with FriendInviteTask.
 */
package com.selvinex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.api.EventBus;
import com.selvinex.api2.FriendInviteTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.finances.EarnTicketsFragment;
import com.selvinex.finances.FinancesFragment;
import com.selvinex.util.AppHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * Schermata che implementa il ViewPager che contiene le sezioni della sezioni delle finanze
 */
public class Finances extends FragmentActivity implements EventBus {

	private Activity activity;

	private String authToken;

	private ViewPager pager;

	private TopActionbar topBar;

	private GameRequestDialog gameRequestDialog;
	private CallbackManager callbackManager;

	// Indica se l'activity viene aperta dal credito giornaliero
	private boolean fromDailyCredit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Core.applyLanguage();

		setContentView(R.layout.activity_finances);
		Core.getTracker();

		activity = this;

		callbackManager = CallbackManager.Factory.create();
		gameRequestDialog = new GameRequestDialog(activity);
		// Recipients from a successful request go to FriendInviteTask. Cancel and error are
		// ignored.
		gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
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
		
		// Verifico se si proviene dal credito giornaliero
		fromDailyCredit = getIntent().getBooleanExtra("fromDailyCredit", false);
		
		// Recupero l'authToken dalle preferenze
		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");

		topBar = (TopActionbar) findViewById(R.id.finances_topbar);

		topBar.setAutoscroll(true);
		topBar.setViewVisibility(7, View.VISIBLE);
		topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topBar.setTopLeftBtnOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		topBar.setViewVisibility(4, View.GONE);
		topBar.setViewVisibility(5, View.VISIBLE);
		topBar.setViewVisibility(8, View.VISIBLE);
		topBar.setViewVisibility(3, View.VISIBLE);
		
		String teamName = AppHelper.getPreferences(activity).getString("teamName", "dummy");
		topBar.setViewText(3, teamName.toUpperCase());
		
		topBar.setTopInfoOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_finances));
				AppHelper.trackEvent("Finanze", "User Input", "click", "Tutorial");
			}
		});
		
		pager = (ViewPager) findViewById(R.id.finances_pager);

		// The support FragmentManager owns the page fragments the adapter creates.
		FinancesPagerAdapter adapter = new FinancesPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		// Inizializzo l'indicatore del ViewPager
		CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.finances_pager_indicator);
		titleIndicator.setViewPager(pager);
		
		// The page listener is attached only after this initial selection, so the title for the
		// starting page is set here by hand. For example, fromDailyCredit true starts on page 1
		// with the earn-more title upper-cased.
		if ( fromDailyCredit ) {	
			titleIndicator.setCurrentItem(1);
			topBar.setViewText(5, getString(R.string.finances_earn_more_title).toUpperCase());
		} else {
			titleIndicator.setCurrentItem(0);
			topBar.setViewText(5, getString(R.string.finances_general_title));
		}

		// Position 0 shows the general title and any other position the earn-more title
		// upper-cased. The listener is set on the indicator, which is bound to the pager.
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				if (position == 0)
					topBar.setViewText(5, getString(R.string.finances_general_title));
				else
					topBar.setViewText(5, getString(R.string.finances_earn_more_title).toUpperCase());
			}

			public void onPageScrollStateChanged(int state) {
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
	}

	@Override
	protected void onResume() {
		super.onResume();

		Core.applyLanguage();

		AppHelper.trackScreen("Finanze");
	};

	private class FinancesPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Position 0 is FinancesFragment and every other position is EarnTicketsFragment. Adding a
		 * page means changing both this count and getItem().
		 */
		int pageCount = 2;

		public FinancesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
			// position yet, so each call builds a fresh instance.
			return (position == 0) ? FinancesFragment.newInstance() : EarnTicketsFragment.newInstance();
		}

		@Override
		public int getCount() {
			return pageCount;
		}

	}
	
	/**
	 * Register_receiver expects the IntentFilter at varargs[0] and the BroadcastReceiver at
	 * varargs[1]. Unregister_receiver expects the receiver at varargs[0], and Finances_main_invite
	 * opens the game request dialog. An event with no case here does nothing.
	 */
	@Override
	public void dispatch(Event event, Object... varargs) {
		switch (event) {
		case Register_receiver:
			IntentFilter filter = (IntentFilter) varargs[0];
			// On TIRAMISU and later, RECEIVER_NOT_EXPORTED limits the receiver to this app's own
			// broadcasts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver((BroadcastReceiver) varargs[1], filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver((BroadcastReceiver) varargs[1], filter);
			}
			break;
		case Unregister_receiver:
			// Throws IllegalArgumentException if this receiver was not registered through the case
			// above.
			unregisterReceiver((BroadcastReceiver) varargs[0]);
			break;
		case Finances_main_invite:
			showInviteDialog();
			break;
		}
	}
	
	/**
	 * The fixed-message request's result reaches the callback registered in onCreate through
	 * onActivityResult.
	 */
	private void showInviteDialog() {
		gameRequestDialog.show(new GameRequestContent.Builder().setMessage("Come and see").build());	
	}
	
}
