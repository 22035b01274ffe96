/*
 * Shows the team's finance amount, its tickets and the list of investments, and refreshes them
 * after an investment is posted. onCreate sets up the top bar with the stored team name, shows a
 * non-cancelable progress, registers the GET_INVESTMENTS and POST_INVESTMENTS receivers and starts
 * an InvestmentsTask. investmentsReceiver fills the texts and the list and dismisses the progress;
 * on a 201, postInvestmentReceiver shows the progress again and starts BasicDataTask and
 * InvestmentsTask together. basicDataReceiver is registered on every resume and hands the stored
 * basic data to AppHelper.showImportantNews. onPause removes all three receivers, and onResume
 * registers the first two again only after a pause.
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
import android.widget.ListView;
import android.widget.TextView;

import com.selvinex.adapters.InvestmentsAdapter;
import com.selvinex.api2.BasicDataTask;
import com.selvinex.api2.InvestmentsTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Investments extends Activity {

	private Activity activity;
	/**
	 * Filled by basicDataReceiver; null until the first basic-data broadcast arrives.
	 */
	private HashMap<String, Object> basicData;
	
	private ProgressDialog progressDialog;
	/**
	 * False until the first onPause; onResume uses it to tell whether the receivers from onCreate
	 * need registering again.
	 */
	private boolean paused;
	
	private TopActionbar topActionbar;
	
    private TextView amountText;
    private TextView ticketsText;
    private TextView infoText;
    private ListView investmentsList;
	/**
	 * Read once in onCreate, with "dummy" as the fallback, and reused by every task started later,
	 * including the re-request in onResume and the refresh after posting.
	 */
	private String authToken;
	
	// GESTIONE
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//applico la lingua salvata
		Core.applyLanguage();
		
		//applico la vista
		setContentView(R.layout.activity_investments);
		
		//setto l'activity
		activity = this;
		
		//recupero il nome salvato della squadra
		SharedPreferences preferences = AppHelper.getPreferences(activity);
		// Falls back to "dummy" when no team name is stored; it is shown upper-cased at top bar
		// index 3.
		String teamName = preferences.getString("teamName", "dummy");
		
		//inizializzo la topbar (visibilità degli elementi per indice)
		this.topActionbar = (TopActionbar) findViewById(R.id.investmentsTopBar);
		topActionbar.setAutoscroll(true);
		
		topActionbar.setViewVisibility(7, View.VISIBLE);
		
		//setto l'action sul bottone indietro
		topActionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topActionbar.setViewVisibility(4, View.GONE);
		//setto il titolo
		topActionbar.setViewVisibility(5, View.VISIBLE);
		
		//setto la stringa
		topActionbar.setViewText(5, getString(R.string.investments_title));
		
		topActionbar.setViewVisibility(8, View.VISIBLE);
		
		//setto il nome della squadra
		topActionbar.setViewVisibility(3, View.VISIBLE);
		topActionbar.setViewText(3, teamName.toUpperCase());
		// The info button opens a dialog with the finances help text.
		topActionbar.setTopInfoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_finances));
			}
		});
		
        //init del progress dialog
        progressDialog = LoadingDialog.showProgress(activity, getString( R.string.loading_progress ));
        // Not cancelable, so it stays up until a response is handled; onResume checks it to decide
        // whether to ask for the list again.
        progressDialog.setCancelable(false);
		
		//inizializzo le variabili
        amountText = (TextView)findViewById(R.id.investmentsAmount);
        ticketsText = (TextView)findViewById(R.id.investmentsTickets);
        infoText = (TextView)findViewById(R.id.investmentsInfo);
        investmentsList = (ListView)findViewById(R.id.investmentsListView);
		
  		//recupero il token di auth
  		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
  		
  		//definisco e registro i receiver
  		IntentFilter investmentsIntentFilter = new IntentFilter("com.selvinex.GET_INVESTMENTS");
  		// From API 33 both receivers are registered as not exported, so broadcasts from other apps
  		// are not delivered to them; older versions use the call without the flag.
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
  			this.registerReceiver(investmentsReceiver, investmentsIntentFilter, Context.RECEIVER_NOT_EXPORTED);
  		} else {
  			this.registerReceiver(investmentsReceiver, investmentsIntentFilter);
  		}
  		IntentFilter postInvestmentIntentFilter = new IntentFilter("com.selvinex.POST_INVESTMENTS");
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
  			this.registerReceiver(postInvestmentReceiver, postInvestmentIntentFilter, Context.RECEIVER_NOT_EXPORTED);
  		} else {
  			this.registerReceiver(postInvestmentReceiver, postInvestmentIntentFilter);
  		}
  		
  		//avvio il task dell'elenco
  		InvestmentsTask investmentsTask = new InvestmentsTask(activity, authToken);
  		// Started only after both receivers exist, so the list broadcast is not missed.
  		investmentsTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only delegates to the superclass; nothing is saved, so a recreated activity fetches
	 * everything again in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		//unregistro il receiver
		this.unregisterReceiver(investmentsReceiver);
		this.unregisterReceiver(postInvestmentReceiver);
		// basicDataReceiver can be removed on every pause because onResume registers it on every
		// resume, the first one included.
		this.unregisterReceiver(basicDataReceiver);
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//applico la lingua salvata
		Core.applyLanguage();
		
		// The two receivers from onCreate are registered again only after a pause, while
		// basicDataReceiver has no onCreate registration and is added on every resume.
		IntentFilter investmentsIntentFilter = new IntentFilter("com.selvinex.GET_INVESTMENTS");
  		//i receiver registrati in onCreate valgono fino alla prima pausa
  		if (paused) {
  			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
  				this.registerReceiver(investmentsReceiver, investmentsIntentFilter, Context.RECEIVER_NOT_EXPORTED);
  			} else {
  				this.registerReceiver(investmentsReceiver, investmentsIntentFilter);
  			}
  			//la risposta arrivata durante la pausa e' persa: col progress ancora su, la richiedo
  			if (progressDialog.isShowing()) {
  				// A list response sent while paused was not delivered, so if the progress is still
  				// showing the list is requested again with the saved token.
  				new InvestmentsTask(activity, authToken).execute();
  			}
  		}
  		// Registered on each resume, so a GET_BASIC_DATA broadcast is handled only while the
  		// activity is in the foreground.
  		IntentFilter basicDataIntentFilter = new IntentFilter("com.selvinex.GET_BASIC_DATA");
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
  			this.registerReceiver(basicDataReceiver, basicDataIntentFilter, Context.RECEIVER_NOT_EXPORTED);
  		} else {
  			this.registerReceiver(basicDataReceiver, basicDataIntentFilter);
  		}
  		IntentFilter postInvestmentIntentFilter = new IntentFilter("com.selvinex.POST_INVESTMENTS");
  		// Like investmentsReceiver, this one was registered in onCreate, so it is added back only
  		// after a pause.
  		if (paused) {
  			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
  				this.registerReceiver(postInvestmentReceiver, postInvestmentIntentFilter, Context.RECEIVER_NOT_EXPORTED);
  			} else {
  				this.registerReceiver(postInvestmentReceiver, postInvestmentIntentFilter);
  			}
  		}
	}
	
	//HANDLERS
	//il receiver del broadcast di gestione
	private BroadcastReceiver investmentsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects 200; onSuccess reads the investmentsInfo extra from the intent it receives.
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Context context, Intent intent) {
					
					//recupero la risposta
					HashMap<String, Object> investmentsInfo = (HashMap<String, Object>) intent.getSerializableExtra("investmentsInfo");
					
					//scompongo la risposta in variabili
					int amount = (Integer)investmentsInfo.get("financeAmount");
					// A missing financeAmount or financeTickets makes the Integer unboxing throw
					// NullPointerException before any view is updated.
					int tickets = (Integer)investmentsInfo.get("financeTickets");
					//investments
					ArrayList<HashMap<String, Object>> investments = (ArrayList<HashMap<String, Object>>) investmentsInfo.get("investments");
					
					//setto i dati
					amountText.setText(AppHelper.formatMillions(Integer.toString(amount)) + " ");
					// Both numbers get a trailing space, so 3 tickets show as "3 "; the amount
					// goes to AppHelper.formatMillions as a decimal string first.
					ticketsText.setText(Integer.toString(tickets) + " ");
					// A new adapter replaces the list contents on each response.
					investmentsList.setAdapter(new InvestmentsAdapter(activity, investments));
					
        			//dismetto il progress
        			progressDialog.dismiss();
				}
				
				// Only dismisses the progress; the alert is left to ResultHandler.
				@Override
				public void onError(Context context, int errorCode, AlertDialog.Builder simpleAlert) {
					//dismetto il progress
					progressDialog.dismiss();
				}
			});
		}
	};
	
	//il receiver del broadcast di gestione
	private BroadcastReceiver postInvestmentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A posted investment counts as successful only with code 201, not 200.
			ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {
					
					//avvio il progress
					progressDialog.show();
					
					//avvio il task del recupero delle basicData()
			  		BasicDataTask basicDataTask = new BasicDataTask(activity, authToken);
					// The progress shown above stays up while both tasks run, because only
					// investmentsReceiver dismisses it, so it closes once the refreshed list
					// arrives.
					basicDataTask.execute();
					
			  		//riavvio il task di recupero investimenti
			  		InvestmentsTask investmentsTask = new InvestmentsTask(activity, authToken);
			  		investmentsTask.execute();
				}
				
				@Override
				public void onError(Context context, int errorCode, AlertDialog.Builder simpleAlert) {
					// 403 and 404 get their own messages, and any other code keeps the builder's
					// text; the progress is not touched on error, since nothing showed it for a
					// failed post.
					if(errorCode == 403){
						//risorse insufficienti
						simpleAlert.setMessage(getString(R.string.postinvestment_no_res));
					} else if(errorCode == 404){
						//investimento non trovato
						simpleAlert.setMessage(getString(R.string.postinvestment_invest_notfound));
					}
				}
			});
		}
	};
	
	//il receiver del broadcast di gestione
	private BroadcastReceiver basicDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects 200 and keeps the basicData extra in the field before passing it to
			// AppHelper.showImportantNews.
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Context context, Intent intent) {
					
					//recupero i basic data
					basicData = (HashMap<String, Object>)intent.getSerializableExtra("basicData");
					
					//mostro l'eventuale pop-up
					AppHelper.showImportantNews(activity, basicData);
				}
				
				// Nothing here waits on this response, because the progress is dismissed by
				// investmentsReceiver, so errors need no handling beyond ResultHandler.
				@Override
				public void onError(Context context, int errorCode, AlertDialog.Builder simpleAlert) {
					//non devo fare null'altro
				}
			});
		}
	};
	
	
}
