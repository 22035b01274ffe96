/*
 * Shows the upgrades for one car item type, given by the upgradeType extra, together with the
 * team's money and tickets, and reloads them after a purchase. onCreate shows a non-cancelable
 * loading dialog and fills the fixed parts of the header. Each onResume registers three receivers
 * and starts CarUpgradesTask. upgradesReceiver fills the name, level, finances and list and closes
 * the dialog. buyReceiver, on a 201 result, shows the dialog again and requests basic data and
 * upgrades anew, and basicDataReceiver passes basic data to the important-news display. onPause
 * unregisters all three receivers.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.CarUpgradeAdapter;
import com.selvinex.api2.BasicDataTask;
import com.selvinex.api2.CarUpgradesTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.CarItem;
import com.selvinex.data.CarUpgrade;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class CarItemUpgrade extends Activity {
    // Controllers
    private Activity activity;
    private TextView nameText, levelText;
    private TextView currentMoneyText, ticketsText;
    private ListView upgradeList;
    /**
     * Shown in onCreate and again after a successful purchase; in this class only upgradesReceiver
     * dismisses it.
     */
    public ProgressDialog loadingDialog;
    private LinearLayout piggyContainer;

    // Values
    private HashMap<String, Object> basicData;
    /**
     * upgradeType comes from the starting intent and is reused for the title, the icon name, the
     * adapter and every CarUpgradesTask.
     */
    private String authToken, upgradeType;

    private BroadcastReceiver upgradesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(Context context, Intent intent) {
                    // The result is a parcelable CarItem that carries the finances, the item's
                    // name and level, and its list of upgrades.
                    CarItem carItem = intent.getParcelableExtra("upgradesInfo");
                    int money = carItem.getFinanceAmount();
                    int tickets = carItem.getFinanceTickets();
                    int level = carItem.getItemLevel();
                    String name = carItem.getItemName();
                    ArrayList<CarUpgrade> upgradesArray = carItem.getItems();

                    AppHelper.logWarning("item: " + carItem.toString());

                    nameText.setText(name.toUpperCase());
                    levelText.setText(getString(R.string.level_long).toUpperCase() + " " + level);
                    // Money is formatted by AppHelper.formatMillionsValue, while tickets are shown
                    // as a plain integer.
                    currentMoneyText.setText(AppHelper.formatMillionsValue(money));
                    ticketsText.setText(Integer.toString(tickets));

                    // Attached only on a successful result, so tapping the finances container does
                    // nothing before data loads; each later result replaces the listener.
                    piggyContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity, Finances.class);
                            startActivity(i);
                        }
                    });

                    // Each result installs a new CarUpgradeAdapter, so a refresh after a purchase
                    // replaces the whole list rather than updating it.
                    upgradeList = (ListView) findViewById(R.id.itemupgradeListView);
                    upgradeList.setAdapter(new CarUpgradeAdapter(activity, upgradesArray, upgradeType));
                    // This closes either the dialog from onCreate or the one shown again after a
                    // purchase.
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Context context, int statusCode, AlertDialog.Builder dialog) {
                    loadingDialog.dismiss();
                }
            });
        }
    };

    private BroadcastReceiver basicDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(Context context, Intent intent) {
                    // Kept in a field, but used here only for the important-news display.
                    basicData = (HashMap<String, Object>) intent.getSerializableExtra("basicData");
                    AppHelper.showImportantNews(activity, basicData);
                }

                // Basic data never controls the loading dialog, so a failure here changes nothing
                // on the screen.
                @Override
                public void onError(Context context, int statusCode, AlertDialog.Builder dialog) {
                }
            });
        }
    };

    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A purchase counts as successful only with status 201, unlike the 200 the other two
            // receivers expect.
            ResultHandler.handleResult(activity, intent, 201, new ResultHandler.ResultCallback() {
                @Override
                public void onSuccess(Context context, Intent intent) {
                    // Both requests run in parallel, but only the upgrades result closes the
                    // dialog shown again here, so the screen stays blocked until the refreshed
                    // list arrives or fails.
                    loadingDialog.show();
                    new BasicDataTask(activity, authToken).execute();
                    new CarUpgradesTask(activity, authToken, upgradeType).execute();
                }

                @Override
                public void onError(Context context, int statusCode, AlertDialog.Builder dialog) {
                    // 403 and 404 get their own message on the builder that ResultHandler passes
                    // in; any other code keeps the message the builder already holds.
                    if (statusCode == 403) {
                        dialog.setMessage(getString(R.string.caritemupgrade_not_permitted));
                    } else if (statusCode == 404) {
                        dialog.setMessage(getString(R.string.caritemupgrade_not_found));
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Core.applyLanguage();
        setContentView(R.layout.activity_car_item_upgrade);
        Core.getTracker();
        activity = this;
        // Read once and reused by every task this screen starts.
        authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");

        // The dialog is non-cancelable and shown before any data is requested. The first upgrades
        // result, or its error, dismisses it.
        loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
        loadingDialog.setCancelable(false);

        // The top bar is only a local variable; slot 5 gets a title that depends on upgradeType,
        // slot 3 gets the fixed upgrade label, and the info button shows the stable help text.
        TopActionbar topActionbar = (TopActionbar) findViewById(R.id.itemupgradeTopBar);
        topActionbar.setViewVisibility(7, View.VISIBLE);
        topActionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
        topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topActionbar.setViewVisibility(4, View.GONE);
        topActionbar.setViewVisibility(5, View.VISIBLE);
        topActionbar.setViewVisibility(8, View.VISIBLE);
        topActionbar.setViewVisibility(3, View.VISIBLE);
        topActionbar.setViewText(3, getString(R.string.general_upgrade));
        topActionbar.setTopInfoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showInfoDialog(activity, getString(R.string.info_stable));
            }
        });

        upgradeType = this.getIntent().getStringExtra("upgradeType");
        // The string switch throws NullPointerException if the extra is missing; an unknown type
        // matches no case and sets no text in slot 5.
        switch (upgradeType) {
            case "engine":
                topActionbar.setViewText(5, getString(R.string.stable_engine_label));
                break;
            case "tires":
                topActionbar.setViewText(5, getString(R.string.stable_tires_label));
                break;
            case "chassis":
                topActionbar.setViewText(5, getString(R.string.stable_chassis_label));
                break;
            case "mechel":
                topActionbar.setViewText(5, getString(R.string.stable_mechel_label_long));
                break;
        }

        ImageView upgradeIcon = (ImageView) findViewById(R.id.itemupgradeImage);
        nameText = (TextView) findViewById(R.id.itemupgradeName);
        levelText = (TextView) findViewById(R.id.itemupgradeLevel);
        TextView teamNameText = (TextView) findViewById(R.id.itemupgradeTeamName);
        // The drawable is looked up by a name built from the type, so "engine" resolves
        // img_engine; getIdentifier returns 0 when no such drawable exists.
        int resImage = activity.getResources().getIdentifier("com.selvinex:drawable/img_" + upgradeType, null, null);
        upgradeIcon.setImageResource(resImage);

        // The team name comes from preferences, falls back to the literal default when none is
        // stored, and is shown upper-cased.
        String teamName = AppHelper.getPreferences(activity).getString("teamName", "dummy");
        teamNameText.setText(teamName.toUpperCase());
        piggyContainer = (LinearLayout) findViewById(R.id.itemupgradePiggyContainer);
        currentMoneyText = (TextView) findViewById(R.id.itemupgradeCurrentMoney);
        ticketsText = (TextView) findViewById(R.id.itemupgradeCurrentTickets);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nothing is saved here, so a recreated screen reads upgradeType from its intent again and
     * requests the data anew.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every onResume registers all three receivers, so each must be removed here to keep
        // registrations balanced. Results that arrive while paused are lost, which the request in
        // onResume makes up for.
        activity.unregisterReceiver(upgradesReceiver);
        activity.unregisterReceiver(buyReceiver);
        activity.unregisterReceiver(basicDataReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core.applyLanguage();
        AppHelper.trackScreen("Potenziamento Vettura");
        IntentFilter filterUpgrades = new IntentFilter("com.selvinex.GET_CAR_UPGRADES");
        registerAppReceiver(upgradesReceiver, filterUpgrades);
        IntentFilter filterBuy = new IntentFilter("com.selvinex.BUY_CAR_UPGRADE");
        registerAppReceiver(buyReceiver, filterBuy);
        IntentFilter filterBasic = new IntentFilter("com.selvinex.GET_BASIC_DATA");
        registerAppReceiver(basicDataReceiver, filterBasic);

        // The upgrades are requested on every resume, not only the first; the dialog is not shown
        // again here, so a later refresh replaces the list without blocking the screen.
        new CarUpgradesTask(activity, authToken, upgradeType).execute();
    }

    /**
     * From API 33 (TIRAMISU) receivers are registered with RECEIVER_NOT_EXPORTED, so only this
     * app's broadcasts reach them. Older versions use the plain two-argument registration.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }
}
