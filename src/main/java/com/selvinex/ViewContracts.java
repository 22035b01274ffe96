/*
 * Loads general contract information and a list of contracts for the contract type passed in the
 * starting intent, and handles the result of signing a contract. onCreate shows a non-cancelable
 * progress dialog, registers both receivers and starts one ContractInfoTask. contractInfoReceiver
 * fills the info text and the list, then closes the dialog. signContractReceiver shows a
 * confirmation toast on a 201 result and closes the screen. Both receivers are dropped in onPause
 * and put back in onResume, with the paused flag keeping the first resume from registering them
 * twice.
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
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.ContractsAdapter;
import com.selvinex.api2.ContractInfoTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewContracts extends Activity {

    Activity activity;
    /**
     * Shown from onCreate until a contract-info result arrives; onResume takes its still showing
     * as the sign that the result was missed.
     */
    ProgressDialog progressDialog;
    /**
     * Set by the first onPause and never cleared: each pause unregisters both receivers, so every
     * resume after any pause has to register them again.
     */
    private boolean paused;

    private TopActionbar topBar;
    private TextView contractInfoView;
    private ListView contractList;
    private String authToken;
    /**
     * Taken from the "contractType" extra of the starting intent, and null if that extra is
     * absent; passed both to the task and to ContractsAdapter.
     */
    private String contractType;

    /**
     * Expects result code 200. The progress dialog is dismissed on success and on every error code.
     */
    private BroadcastReceiver contractInfoReceiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(Context context, Intent intent) {
            /*
             * Mostro la lista dei contratti, se li ho.
             * Prima pero', mostro le info generali sui contratti.
             */
                    HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("contractInfo");
                    // The "contractInfo" extra is a map holding the info string and the contract
                    // list; values of another type throw ClassCastException on these casts.
                    String contractInfo = (String) data.get("contractInfo");
                    ArrayList<HashMap<String, Object>> contracts = (ArrayList<HashMap<String, Object>>) data.get("contracts");

                    contractInfoView.setText(contractInfo);
                    ContractsAdapter contractsAdapter = new ContractsAdapter(
                            activity, contracts, contractType);
                    contractList.setAdapter(contractsAdapter);


                    //Nascondo la progress dialog.
                    progressDialog.dismiss();
                }

                @Override
                public void onError(Context context, int resultCode, AlertDialog.Builder dialog) {
                    //Nascondo la progress dialog.
                    progressDialog.dismiss();
                    // Every error code closes the dialog first; a 403 also sets the builder's
                    // message to the not-permitted text.
                    if (resultCode == 403) {
                        dialog.setMessage(getString(R.string.signcontract_not_permitted));
                    }
                }
            });
        }

    };

    /**
     * Expects result code 201; on success the activity finishes instead of refreshing the list.
     */
    private BroadcastReceiver signContractReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(Context context, Intent intent) {
                    Toast.makeText(activity, getString(R.string.contractinfo_signed), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(Context context, int resultCode, AlertDialog.Builder dialog) {
                    // Only a 403 dismisses the progress dialog and sets the not-permitted message;
                    // other error codes leave both as they are.
                    if (resultCode == 403) {
                        //Nascondo la progress dialog.
                        progressDialog.dismiss();
                        dialog.setMessage(getString(R.string.signcontract_not_permitted));
                    }
                }
            });
        }
    };


    /**
     * From Android 13 the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps out; older
     * versions lack the three-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Core.applyLanguage();
		setContentView(R.layout.activity_sign_contract);

        Core.getTracker();

		activity = this;

        //Recupero il nome della scuderia
        SharedPreferences settings = AppHelper.getPreferences(activity);
        // Defaults to "dummy" when no team name is stored; shown uppercased in the top bar.
        String teamName = settings.getString("teamName", "dummy");

        topBar = (TopActionbar) findViewById(R.id.signcontractTopBar);
        topBar.setViewVisibility(7, View.VISIBLE);
        topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
        topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setViewVisibility(4, View.GONE);
        topBar.setViewVisibility(5, View.VISIBLE);
        topBar.setViewText(5, getString(R.string.contractinfo_title));
        topBar.setViewVisibility(8, View.VISIBLE);

        topBar.setViewVisibility(3, View.VISIBLE);
        topBar.setViewText(3, teamName.toUpperCase());

        topBar.setTopInfoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showInfoDialog(activity, getString(R.string.info_finances));
            }
        });

        //Mostro una progress dialog
        progressDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
        // Not cancelable, so the user cannot dismiss it; only the receiver callbacks in this class
        // close it.
        progressDialog.setCancelable(false);

        authToken =settings.getString("authToken", "dummy");
        //Recupero il tipo di contratto passato dall'intent
        Intent intent = getIntent();
        contractType = intent.getStringExtra("contractType");

        contractInfoView = (TextView) findViewById(R.id.signcontractInfo);
        contractList = (ListView)findViewById(R.id.signcontractListView);

        IntentFilter filter = new IntentFilter("com.selvinex.GET_CONTRACT_INFO");
        // Both receivers are registered before the task starts so its result can be received even
        // if it arrives before onResume.
        registerAppReceiver(contractInfoReceiver, filter);

        IntentFilter signContractFilter = new IntentFilter("com.selvinex.SIGN_CONTRACT");
        registerAppReceiver(signContractReceiver, signContractFilter);

        // Started in onCreate, and again in onResume only when its answer came while paused and was
        // missed. Data therefore loads once per activity instance.
        ContractInfoTask task = new ContractInfoTask(activity, authToken, contractType);
        task.execute();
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
    protected void onPause() {
        super.onPause();
        unregisterReceiver(contractInfoReceiver);
        unregisterReceiver(signContractReceiver);
        // Tells onResume that both receivers are now unregistered and must be registered again.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core.applyLanguage();

        AppHelper.trackScreen("Contratti");

        // onCreate's registrations stand until the first pause.
        if (paused) {
            IntentFilter filter = new IntentFilter("com.selvinex.GET_CONTRACT_INFO");
            registerAppReceiver(contractInfoReceiver, filter);

            IntentFilter signContractFilter = new IntentFilter("com.selvinex.SIGN_CONTRACT");
            registerAppReceiver(signContractReceiver, signContractFilter);
            // An answer that came while paused was missed: the dialog still up, ask again.
            if (progressDialog.isShowing()) {
                new ContractInfoTask(activity, authToken, contractType).execute();
            }
        }
    }
}
