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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvinex.api2.AuctionBidTask;
import com.selvinex.api2.AuctionBuyNowTask;
import com.selvinex.api2.AuctionDetailsTask;
import com.selvinex.api2.SetAuctionFavoritedTask;
import com.selvinex.application.Core;
import com.selvinex.build.ServerEnvironment;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.Countries;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one staff member's auction: details, bid history, bidding, buy-now and favourite. All
 * server replies come back as "com.selvinex.GET_DATA" broadcasts carrying "type" and
 * "resultCode". Details are polled repeatedly, at a rate that depends on the time left and the bid
 * status.
 */
public class AuctionDetails extends Activity {

    /***** Data ****/
    private boolean favorited = false;

    /***** Views ****/
    private TextView roleLabel, firstNameLabel, lastNameLabel, stat1Label, stat2Label, stat3Label, stat4Label, stat5Label, stat6Label, 
    financesAmount, financesTickets, expirationLabel, statusLabel, minBidLabel, bidAmountInput, buyNowAmount, buyNowTickets, 
    currentBidderLabel, currentBidAmount, roundLabel;
    private ImageView flagImage, averageImage, favoriteImage, favoriteButton;
    private Button submitBidButton, buyNowButton;
    private LinearLayout bidContainer, financesContainer;

    /****** Other *******/
    private AuctionDetailsTask refreshTask, detailsTask;
    private int staffId;
    private String authToken;
    private Activity activity;
    private ArrayList<HashMap<String, Object>> bids;
    private int bidStatus;
    private ProgressDialog loadingDialog;
    private Timer countdownTimer, timer;
    private String countdownText;
    private int refreshInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Core.applyLanguage();
        setContentView(R.layout.activity_auction_details);

        // Stop any running timers
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        // Start initialization

        activity = this;
        bids = new ArrayList<HashMap<String, Object>>();

        // Top Bar (first argument selects the bar element)
        TopActionbar topBar = (TopActionbar) findViewById(R.id.auctiondetails_topbar);
        topBar.setViewVisibility(7, View.VISIBLE);
        topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
        topBar.setTopLeftBtnOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop any running timers
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                if (refreshTask != null) {
                    refreshTask.cancel(true);
                }
                if (detailsTask != null) {
                    detailsTask.cancel(true);
                }
                closeScreen();
            }
        });
        topBar.setViewVisibility(4, View.GONE);
        topBar.setViewVisibility(5, View.VISIBLE);
        topBar.setViewText(5, getString(R.string.auctiondetails_title));
        topBar.setViewVisibility(8, View.VISIBLE);
        topBar.setViewVisibility(3, View.VISIBLE);
        topBar.setViewText(3, getString(R.string.market_title));
        topBar.setTopInfoOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showInfoDialog(activity, getString(R.string.info_market));
            }
        });

        // Labels
        roleLabel = (TextView) findViewById(R.id.auctiondetails_role_label);
        firstNameLabel = (TextView) findViewById(R.id.auctiondetails_firstname);
        lastNameLabel = (TextView) findViewById(R.id.auctiondetails_lastname);
        flagImage = (ImageView) findViewById(R.id.auctiondetails_flag);

        // Progress Dialog
        loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
        loadingDialog.setCancelable(false);

        // Objects

        averageImage = (ImageView) findViewById(R.id.auctiondetails_average);
        stat1Label = (TextView) findViewById(R.id.auctiondetails_stat1);
        stat2Label = (TextView) findViewById(R.id.auctiondetails_stat2);
        stat3Label = (TextView) findViewById(R.id.auctiondetails_stat3);
        stat4Label = (TextView) findViewById(R.id.auctiondetails_stat4);
        stat5Label = (TextView) findViewById(R.id.auctiondetails_stat5);
        stat6Label = (TextView) findViewById(R.id.auctiondetails_stat6);
        financesContainer = (LinearLayout) findViewById(R.id.auctiondetails_finances_container);
        financesAmount = (TextView) findViewById(R.id.auctiondetails_finances_amount);
        financesTickets = (TextView) findViewById(R.id.auctiondetails_finances_tickets);
        favoriteImage = (ImageView) findViewById(R.id.auctiondetails_favorite);
        favoriteButton = (ImageView) findViewById(R.id.auctiondetails_favorite_btn);
        expirationLabel = (TextView) findViewById(R.id.auctiondetails_expiration);
        statusLabel = (TextView) findViewById(R.id.auctiondetails_status);
        minBidLabel = (TextView) findViewById(R.id.auctiondetails_min_bid);
        bidAmountInput = (TextView) findViewById(R.id.auctiondetails_enter_bid);
        submitBidButton = (Button) findViewById(R.id.auctiondetails_submit_bid);
        buyNowButton = (Button) findViewById(R.id.auctiondetails_buynow_btn);
        buyNowAmount = (TextView) findViewById(R.id.auctiondetails_buynow_amount);
        buyNowTickets = (TextView) findViewById(R.id.auctiondetails_buynow_tickets);
        currentBidderLabel = (TextView) findViewById(R.id.auctiondetails_current_bid_name_big);
        currentBidAmount = (TextView) findViewById(R.id.auctiondetails_current_amount);
        roundLabel = (TextView) findViewById(R.id.auctiondetails_current_round);
        bidContainer = (LinearLayout) findViewById(R.id.auctiondetails_bid_containers);

        // Get extras

        staffId = getIntent().getIntExtra("staffId", 0);
        AppHelper.logDebug("staffId = " + staffId);

        // Load token
        SharedPreferences prefs = AppHelper.getPreferences(activity);
        // When no token is stored, this fallback string is sent instead.
        authToken = prefs.getString("authToken", "dummy");

        timer = new Timer();
    }

    /**
     * However the screen closes (back, an error dialog, the buy-now dialog, or the system), its
     * timer threads end with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        timer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (refreshTask != null){ refreshTask.cancel(true); }
        if (detailsTask != null) { detailsTask.cancel(true); }

        // Unregister Receivers
        unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackScreen("Dettaglio Asta");
        Core.applyLanguage();

        // Register broadcast receiver
        IntentFilter filter = new IntentFilter("com.selvinex.GET_DATA");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }

        // Make first API request
        refreshTask = new AuctionDetailsTask(activity, authToken, staffId);
        refreshTask.execute();
        // Marks this request so that the first polling delay is measured from it.
        AppHelper.getPreferences(activity).edit().putLong("last_auction_details", Calendar.getInstance().getTimeInMillis()).apply();
    }

    /**
     * Rebuilds the whole history list. Each bid map needs a String teamName and int amount,
     * teamLevel and teamId.
     */
    private void renderBids(ArrayList<HashMap<String, Object>> newBids) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Destroy old data
        bidContainer.removeAllViews();

        // Start rendering loop
        for (HashMap<String, Object> bid : newBids) {
            View row = inflater.inflate(R.layout.auctiondetails_bid_row, null);

            TextView nameText, levelText, amountText;
            nameText = (TextView) row.findViewById(R.id.auctiondetails_row_name);
            levelText = (TextView) row.findViewById(R.id.auctiondetails_row_level);
            amountText = (TextView) row.findViewById(R.id.auctiondetails_row_amount);

            View divider = new View(activity);
            // A one-pixel divider follows every row, including the last.
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(getResources().getColor(R.color.black_90));

            // Fill out with data
            String teamName = (String) bid.get("teamName");
            int amount = (int) bid.get("amount");
            int teamLevel = (int) bid.get("teamLevel");
            nameText.setText(teamName.toUpperCase());
            amountText.setText(AppHelper.formatMillionsValue(amount));
            levelText.setText(Integer.toString(teamLevel));

            // Set click listener
            final int teamId = (int) bid.get("teamId");
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent screenIntent;
                    SharedPreferences prefs = AppHelper.getPreferences(activity);
                    // The user's own team id is read at tap time and defaults to 0. The user's own
                    // team opens Stable, and any other team opens ViewOtherTeam.
                    int ownTeamId = prefs.getInt("teamId", 0);
                    if (teamId != ownTeamId) {
                        screenIntent = new Intent(activity, ViewOtherTeam.class);
                        screenIntent.putExtra("teamId", teamId);
                    } else {
                        screenIntent = new Intent(activity, Stable.class);
                    }
                    startActivity(screenIntent);
                }
            });

            // Add row and divider to container
            bidContainer.addView(row);
            bidContainer.addView(divider);
        }
    }

    /**
     ************************************************************** API RECEIVER ***********************************************************************
     */

    public enum RequestType {
        DETAILS,
        POST_BID,
        POST_BUYNOW,
        SET_FAVORITE
    }

    /**
     * One receiver handles all four request types, told apart by the "type" extra. It is
     * registered only between onResume and onPause, so replies arriving while paused do not reach
     * this screen.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int resultCode = intent.getIntExtra("resultCode", 0);
            final RequestType requestType = (RequestType) intent.getSerializableExtra("type");
            // This builder is shared by every error message. Its Cancel button closes the screen,
            // so dismissing any error that uses it leaves this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeScreen();
                }
            });

            // The missing-type toast appears only against Beta and Alpha servers.
            if (Countries.server == ServerEnvironment.Beta || Countries.server == ServerEnvironment.Alpha) {
                if (requestType == null) {
                    Toast.makeText(activity, "NULL TYPE", Toast.LENGTH_SHORT).show();
                }
            }

            AppHelper.logDebug("api type: " + requestType);

            if (requestType == RequestType.DETAILS) {
                if (resultCode == 200) {

                    // Get data
                    HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("auctionDetails");
                    final String firstName = (String) data.get("staffFirstName");
                    String lastName = (String) data.get("staffLastName");
                    String countryCode = (String) data.get("countryCode");
                    int roleId = (int) data.get("roleId");
                    int subroleId = (int) data.get("subroleId");
                    // The map values must be boxed with matching types: Float here, Integer for
                    // the int fields, Boolean for isFavorited. A missing key makes the unboxing
                    // cast throw NullPointerException.
                    float statsAverage = (float) data.get("statsAverage");
                    int statsDriverConcentration = (int) data.get("statsDriverConcentration");
                    int statsDriverColdness = (int) data.get("statsDriverColdness");
                    int statsDriverIntelligence = (int) data.get("statsDriverIntelligence");
                    int statsDriverExperience = (int) data.get("statsDriverExperience");
                    int statsDriverSetup = (int) data.get("statsDriverSetup");
                    int statsDriverTalent = (int) data.get("statsDriverTalent");
                    int statsStaff1 = (int) data.get("statsStaff1");
                    int statsStaff2 = (int) data.get("statsStaff2");
                    int statsStaff3 = (int) data.get("statsStaff3");
                    int statsStaff4 = (int) data.get("statsStaff4");
                    int statsStaff5 = (int) data.get("statsStaff5");
                    int statsStaff6 = (int) data.get("statsStaff6");
                    boolean isFavorited = (boolean) data.get("isFavorited");
                    bidStatus = (int) data.get("bidStatus");
                    int bidMinimum = (int) data.get("bidMinimum");
                    int bidLatestAmount = (int) data.get("bidLatestAmount");
                    String bidLatestTeamName = (String) data.get("bidLatestTeamName");
                    int buynowTickets = (int) data.get("buynowTickets");
                    int buynowAmount = (int) data.get("buynowAmount");
                    int financeTickets = (int) data.get("financeTickets");
                    int financeAmount = (int) data.get("financeAmount");
                    final int secondsToEnd = (int) data.get("secondsToEnd");
                    int bidTurn = (int) data.get("bidTurn");

                    // bidTurn is passed as a String, so the format resource needs a string
                    // placeholder.
                    roundLabel.setText(String.format(getString(R.string.auctiondetails_round_count), bidTurn + ""));

                    // Auct. history
                    ArrayList<HashMap<String, Object>> newBids = (ArrayList<HashMap<String, Object>>) data.get("bids");

                    // Start data population
                    String[] rolesNames = getResources().getStringArray(R.array.editfilters_spinner_role);
                    String roleTranslated = "";
                    // Roles 4 to 8 have sub-roles: 0 is chief, 1 is first engineer, and any other
                    // value is second engineer. Every other role indexes the role name array
                    // directly, so roleId must be a valid index into it.
                    switch (roleId) {
                        case 4:
                            switch (subroleId) {
                                case 0:
                                    roleTranslated = getString(R.string.teaminfo_chassis_chief);
                                    break;
                                case 1:
                                    roleTranslated = getString(R.string.teaminfo_chassis_1st_eng);
                                    break;
                                default:
                                    roleTranslated = getString(R.string.teaminfo_chassis_2nd_eng);
                                    break;
                            }
                            break;
                        case 5:
                            switch (subroleId) {
                                case 0:
                                    roleTranslated = getString(R.string.teaminfo_mechel_chief);
                                    break;
                                case 1:
                                    roleTranslated = getString(R.string.teaminfo_mechel_1st_eng);
                                    break;
                                default:
                                    roleTranslated = getString(R.string.teaminfo_mechel_2nd_eng);
                                    break;
                            }
                            break;
                        case 6:
                            switch (subroleId) {
                                case 0:
                                    roleTranslated = getString(R.string.teaminfo_track_chief);
                                    break;
                                case 1:
                                    roleTranslated = getString(R.string.teaminfo_track_1st_eng);
                                    break;
                                default:
                                    roleTranslated = getString(R.string.teaminfo_track_2nd_eng);
                                    break;
                            }
                            break;
                        case 7:
                            switch (subroleId) {
                                case 0:
                                    roleTranslated = getString(R.string.teaminfo_tyres_chief);
                                    break;
                                case 1:
                                    roleTranslated = getString(R.string.teaminfo_tyres_1st_eng);
                                    break;
                                default:
                                    roleTranslated = getString(R.string.teaminfo_tyres_2nd_eng);
                                    break;
                            }
                            break;
                        case 8:
                            switch (subroleId) {
                                case 0:
                                    roleTranslated = getString(R.string.teaminfo_engine_chief);
                                    break;
                                case 1:
                                    roleTranslated = getString(R.string.teaminfo_engine_1st_eng);
                                    break;
                                default:
                                    roleTranslated = getString(R.string.teaminfo_engine_2nd_eng);
                                    break;
                            }
                            break;
                        default:
                            roleTranslated = rolesNames[roleId];
                            break;
                    }
                    roleLabel.setText(roleTranslated);
                    firstNameLabel.setText(firstName);
                    lastNameLabel.setText(lastName);
                    // The flag drawable is looked up by name. For example, "IT" resolves to
                    // "flag_it_big".
                    flagImage.setImageResource(getResources().getIdentifier("flag_" + countryCode.toLowerCase() + "_big", "drawable", "com.selvinex"));

                    // Stuff bars
                    int averageDrawable = getResources().getIdentifier("ico_" + Math.round(statsAverage) + "_7", "drawable", "com.selvinex");
                    averageImage.setImageResource(averageDrawable);

                    // Role 1 uses the driver stats and keeps the label text from the layout. Every
                    // other role relabels the six stats from its own array.
                    if (roleId == 1) {
                        stat1Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsDriverConcentration + "_7", "drawable", "com.selvinex")), null);
                        stat2Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsDriverColdness + "_7", "drawable", "com.selvinex")), null);
                        stat3Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsDriverIntelligence + "_7", "drawable", "com.selvinex")), null);
                        stat4Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsDriverExperience + "_7", "drawable", "com.selvinex")), null);
                        stat5Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsDriverSetup + "_7", "drawable", "com.selvinex")), null);
                        stat6Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsDriverTalent + "_7", "drawable", "com.selvinex")), null);
                    } else {
                        String[] roleStatsStrs = null;
                        switch (roleId) {
                            case 2:
                                roleStatsStrs = getResources().getStringArray(R.array.stats_names_role2);
                                break;
                            case 3:
                                roleStatsStrs = getResources().getStringArray(R.array.stats_names_role3);
                                break;
                            case 9:
                                roleStatsStrs = getResources().getStringArray(R.array.stats_names_role9);
                                break;
                            case 10:
                                roleStatsStrs = getResources().getStringArray(R.array.stats_names_role10);
                                break;
                            // Roles 4 to 8 and any unlisted role use the role-4 names. Each array
                            // needs at least six entries.
                            default:
                                roleStatsStrs = getResources().getStringArray(R.array.stats_names_role4);
                                break;
                        }
                        stat1Label.setText(roleStatsStrs[0]);
                        stat2Label.setText(roleStatsStrs[1]);
                        stat3Label.setText(roleStatsStrs[2]);
                        stat4Label.setText(roleStatsStrs[3]);
                        stat5Label.setText(roleStatsStrs[4]);
                        stat6Label.setText(roleStatsStrs[5]);

                        stat1Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsStaff1 + "_7", "drawable", "com.selvinex")), null);
                        stat2Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsStaff2 + "_7", "drawable", "com.selvinex")), null);
                        stat3Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsStaff3 + "_7", "drawable", "com.selvinex")), null);
                        stat4Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsStaff4 + "_7", "drawable", "com.selvinex")), null);
                        stat5Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsStaff5 + "_7", "drawable", "com.selvinex")), null);
                        stat6Label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getResources().getIdentifier("ico_" + statsStaff6 + "_7", "drawable", "com.selvinex")), null);
                    }

                    // Finances
                    financesContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent screenIntent = new Intent(activity, Finances.class);
                            startActivity(screenIntent);
                        }
                    });
                    financesAmount.setText(AppHelper.formatMillionsValue(financeAmount) + " ");
                    financesTickets.setText(Integer.toString(financeTickets) + " ");

                    // Favorites
                    favorited = isFavorited;
                    if (favorited) {
                        favoriteImage.setImageResource(R.drawable.ico_favorite);
                        favoriteButton.setImageResource(R.drawable.ico_favorite);
                    } else {
                        favoriteImage.setImageResource(R.drawable.ico_favorite_gray);
                        favoriteButton.setImageResource(R.drawable.ico_favorite_gray);
                    }
                    favoriteImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each toggle flips the shared flag but repaints only its own icon.
                            // The other icon follows on the next details response.
                            favorited = !favorited;
                            if (favorited) {
                                favoriteImage.setImageResource(R.drawable.ico_favorite);
                            } else {
                                favoriteImage.setImageResource(R.drawable.ico_favorite_gray);
                            }
                            new SetAuctionFavoritedTask(activity, authToken, staffId, favorited).execute();
                        }
                    });
                    favoriteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            favorited = !favorited;
                            if (favorited) {
                                favoriteButton.setImageResource(R.drawable.ico_favorite);
                            } else {
                                favoriteButton.setImageResource(R.drawable.ico_favorite_gray);
                            }
                            new SetAuctionFavoritedTask(activity, authToken, staffId, favorited).execute();
                        }
                    });

                    minBidLabel.setText(getString(R.string.auctiondetails_bid_min) + " " + AppHelper.formatMillionsValue(bidMinimum) + " ");
                    // The bid field is prefilled with the minimum bid without the " M" suffix, so
                    // the user edits a bare number.
                    bidAmountInput.setText(((AppHelper.formatMillionsValue(bidMinimum)).replace(" M", "")));
                    buyNowAmount.setText(AppHelper.formatMillionsValue(buynowAmount));
                    buyNowTickets.setText(Integer.toString(buynowTickets));
                    currentBidderLabel.setText(String.format(getString(R.string.auctiondetails_current_label), bidLatestTeamName.toUpperCase()));
                    currentBidderLabel.setSelected(true); // Makes label scroll when overflowing
                    currentBidAmount.setText(AppHelper.formatMillionsValue(bidLatestAmount) + " ");

                    // Bid Containers
                    submitBidButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Bids and buy-now are sent only while status is 100 or 150. For any
                            // other status the tap does nothing and shows no message.
                            if(bidStatus == 100 || bidStatus == 150) {
                                String enteredBid = bidAmountInput.getText().toString();
                                if(enteredBid.length() > 0) {
                                    // The input holds a plain millions figure, with " M" stripped
                                    // at prefill. The suffix is added back so parseMillions
                                    // receives the same form that formatMillionsValue produces.
                                    new AuctionBidTask(activity, authToken, staffId, AppHelper.parseMillions(enteredBid + " M")).execute();
                                    AppHelper.trackEvent("Dettaglio Asta", "User Input", "click", "Punta");
                                } else {
                                    Toast.makeText(activity, getString(R.string.auctiondetails_insert_bid), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    buyNowButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(bidStatus == 100 || bidStatus == 150) {
                                new AuctionBuyNowTask(activity, authToken, staffId).execute();
                                AppHelper.trackEvent("Dettaglio Asta", "User Input", "click", "Compra Ora");
                            }
                        }
                    });

                    // Update history if there are new bids
                    if (bids.size() != newBids.size()) {
                        renderBids(newBids);
                        bids = newBids;
                    }

                    // Refresh
                    final Calendar expiration = Calendar.getInstance();
                    // Expiration is pinned to the device clock: now plus the server's seconds
                    // left. secondsToEnd * 1000 is int arithmetic and stays in range only up to
                    // 2,147,483 seconds (about 24.8 days).
                    expiration.add(Calendar.MILLISECOND, secondsToEnd * 1000);

                    // Update countdown
                    if(countdownTimer == null && bidStatus != 200 && bidStatus != 120) {
                        countdownTimer = new Timer();
                        countdownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                final Date now = Calendar.getInstance().getTime();
                                long timeToExpiration = expiration.getTime().getTime() - now.getTime();


                                // Decrease api refresh if user in close to auction expiration or winning state
                                if (refreshInterval != 1000 && (timeToExpiration <= 20 * 1000 || bidStatus == 150)) {
                                    refreshInterval = 1000;
                                } else if (refreshInterval != 5000 && timeToExpiration <= 60 * 1000 * 2 && timeToExpiration > 20 * 1000 && bidStatus == 100) {
                                    // If users is close to end but not winning, decrease a little less
                                    refreshInterval = 5000;
                                } else if (refreshInterval != 15000 && timeToExpiration > 60 * 1000 * 2 && bidStatus == 100) {
                                    // If users is far from end, decrease as much as possible
                                    refreshInterval = 15000;
                                }

                                // Long division already truncates. Example: 3,725,000 ms gives
                                // secs 3725, mins 62, hours 1. The two lines below turn that into
                                // 1 h, 2 min, 5 s, shown as "01:02:05".
                                int secs = (int) Math.floor(timeToExpiration / 1000);
                                int mins = (int) Math.floor(timeToExpiration / (60 * 1000));
                                int hours = (int) Math.floor(timeToExpiration / (60 * 60 * 1000));

                                mins -= hours * 60;
                                secs -= (hours * 60 * 60) + (mins * 60);

                                countdownText = (hours < 10 ? ("0" + hours) : Integer.toString(hours)) + ":"
                                        + (mins < 10 ? ("0" + mins) : Integer.toString(mins)) + ":"
                                        + (secs < 10 ? ("0" + secs) : Integer.toString(secs));

                                // Only show the countdown while at least one second is left
                                if (timeToExpiration >= 1000) {
                                    // Separators become '-' before the text is handed to
                                    // formatDuration.
                                    countdownText = AppHelper.formatDuration(countdownText.replace(":", "-" ));
                                    // Views may only be touched on the UI thread, and this task
                                    // runs on the Timer thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            expirationLabel.setText(" " + countdownText);
                                        }
                                    });
                                }
                            }
                        }, 0, 1000);
                    }

                    // Translate displayed status
                    switch (bidStatus) {
                        case 100:
                            statusLabel.setText(getString(R.string.auctiondetails_status_open));
                            break;

                        case 150:
                            statusLabel.setText(getString(R.string.auctiondetails_status_restricted));
                            break;

                        case 200:
                            if(countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            statusLabel.setText(getString(R.string.auctiondetails_status_closed));
                            expirationLabel.setText(getString(R.string.auctiondetails_status_closed));
                            break;

                        case 0:
                        case 120:
                            if(countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            statusLabel.setText(getString(R.string.auctiondetails_status_waiting));
                            expirationLabel.setText(getString(R.string.auctiondetails_status_waiting));
                            break;
                    }

                    // last_auction_details holds the start time of the most recent details
                    // request. Every request path writes it, so the polling delay is always
                    // measured from the latest fetch.
                    long lastCall = AppHelper.getPreferences(activity).getLong("last_auction_details", 0);
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    long diff = currentTime - lastCall;

                    // Register periodic refresh
                    detailsTask = new AuctionDetailsTask(activity, authToken, staffId);
                    // If the interval has already passed, the next fetch starts at once. Otherwise
                    // it is scheduled for the remainder. Example: interval 5000, last call 1200 ms
                    // ago, so the delay is 3800 ms. With refreshInterval still 0, diff is at least
                    // 0 and the fetch is immediate. A closed auction (200) stops polling.
                    if(diff >= refreshInterval && bidStatus != 200) {
                        detailsTask.execute();
                        AppHelper.getPreferences(activity).edit().putLong("last_auction_details", Calendar.getInstance().getTimeInMillis()).apply();
                    } else if(bidStatus != 200) {
                        Handler refreshHandler = new Handler();
                        refreshHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // detailsTask is read when the delay ends. If onPause or back
                                // cancelled it in the meantime, no new fetch is started and
                                // polling stops.
                                if(!detailsTask.isCancelled()) {
                                    detailsTask = new AuctionDetailsTask(activity, authToken, staffId);
                                    detailsTask.execute();
                                    AppHelper.getPreferences(activity).edit().putLong("last_auction_details", Calendar.getInstance().getTimeInMillis()).apply();
                                }
                            }
                        }, refreshInterval - diff);
                    }

                    // Dismiss loading dialog
                    loadingDialog.dismiss();

                } else if (resultCode == 400) {
                    loadingDialog.dismiss();
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == 401) {
                    loadingDialog.dismiss();
                    builder.setMessage(getString(R.string.session_expired));
                    builder.create().show();
                } else if (resultCode == 403) {
                    loadingDialog.dismiss();
                    builder.setMessage(getString(R.string.auctiondetails_forbidden));
                    builder.create().show();
                } else if (resultCode == 404) {
                    loadingDialog.dismiss();
                    builder.setMessage(getString(R.string.auctiondetails_not_found));
                    builder.create().show();
                } else if (resultCode == 0) {
                    loadingDialog.dismiss();
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == -1) {
                    loadingDialog.dismiss();
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == -2) {
                    // ConnectionTimeoutError
                    loadingDialog.dismiss();
                    builder.setMessage(getString(R.string.connection_timeout));
                    builder.create().show();
                }

                // POST BID
            } else if (requestType == RequestType.POST_BID) {
                // A placed bid triggers an immediate refresh and resets the polling timestamp.
                if (resultCode == 201) {
                    Toast.makeText(activity, getString(R.string.auctiondetails_bid_post_ok), Toast.LENGTH_SHORT).show();
                    refreshTask = new AuctionDetailsTask(activity, authToken, staffId);
                    refreshTask.execute();
                    AppHelper.getPreferences(activity).edit().putLong("last_auction_details", Calendar.getInstance().getTimeInMillis()).apply();
                } else if (resultCode == 400) {
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == 401) {
                    builder.setMessage(getString(R.string.session_expired));
                    builder.create().show();

                } else if (resultCode == 403) {
                    builder.setMessage(getString(R.string.auctiondetails_forbidden));
                    builder.create().show();
                } else if (resultCode == 404) {
                    builder.setMessage(getString(R.string.auctiondetails_not_found));
                    builder.create().show();
                } else if (resultCode == 405) {
                    Toast.makeText(activity, getString(R.string.auctiondetails_insufficient_funds), Toast.LENGTH_SHORT).show();
                } else if (resultCode == 406) {
                    // A bid that is too low also refreshes, so the shown minimum catches up.
                    Toast.makeText(activity, getString(R.string.auctiondetails_bid_too_low), Toast.LENGTH_SHORT).show();
                    refreshTask = new AuctionDetailsTask(activity, authToken, staffId);
                    refreshTask.execute();
                    AppHelper.getPreferences(activity).edit().putLong("last_auction_details", Calendar.getInstance().getTimeInMillis()).apply();
                } else if (resultCode == 0) {
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == -1) {
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == -2) {
                    // ConnectionTimeoutError
                    builder.setMessage(getString(R.string.connection_timeout));
                    builder.create().show();
                }

                // POST BUYNOW
            } else if (requestType == RequestType.POST_BUYNOW) {
                if (resultCode == 201) {
                    // After a successful buy-now the only button closes the screen.
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setMessage(getString(R.string.auctiondetails_buynow_succesfull));
                    alert.setPositiveButton(getString(R.string.positive_btn),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeScreen();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else if (resultCode == 400) {
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == 401) {
                    builder.setMessage(getString(R.string.session_expired));
                    builder.create().show();
                } else if (resultCode == 403) {
                    builder.setMessage(getString(R.string.auctiondetails_forbidden));
                    builder.create().show();
                } else if (resultCode == 404) {
                    builder.setMessage(getString(R.string.auctiondetails_not_found));
                    builder.create().show();
                } else if (resultCode == 405) {
                    Toast.makeText(activity, getString(R.string.auctiondetails_insufficient_funds), Toast.LENGTH_SHORT).show();
                } else if (resultCode == 0) {
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == -1) {
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == -2) {
                    // ConnectionTimeoutError
                    builder.setMessage(getString(R.string.connection_timeout));
                    builder.create().show();
                }

                // SAVE FAVORITES
            } else if (requestType == RequestType.SET_FAVORITE) {
                if (resultCode == 201) {
                    // The message reflects the flag at the time the reply arrives, which may
                    // include taps made after the request was sent.
                    if (favorited) {
                        Toast.makeText(activity, getString(R.string.auctiondetails_favorited_state_add), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, getString(R.string.auctiondetails_favorited_state_remove), Toast.LENGTH_SHORT).show();
                    }
                } else if (resultCode == 400) {
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == 401) {
                    builder.setMessage(getString(R.string.session_expired));
                    builder.create().show();
                } else if (resultCode == 403) {
                    builder.setMessage(getString(R.string.auctiondetails_forbidden));
                    builder.create().show();
                } else if (resultCode == 404) {
                    builder.setMessage(getString(R.string.auctiondetails_not_found));
                    builder.create().show();
                } else if (resultCode == 0) {
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == -1) {
                    builder.setMessage(getString(R.string.unknown_error));
                    builder.create().show();
                } else if (resultCode == -2) {
                    // ConnectionTimeoutError
                    builder.setMessage(getString(R.string.connection_timeout));
                    builder.create().show();
                }
            }
        }
    };

    /**
     * Same shutdown as the top-left button: stop the countdown and both fetch tasks, then finish.
     */
    @Override
    public void onBackPressed() {

        // Stop any running timers
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (detailsTask != null) {
            detailsTask.cancel(true);
        }

        closeScreen();
    }

    /**
     * Always reports RESULT_OK to the caller, including after errors.
     */
    private void closeScreen(){
        setResult(RESULT_OK);
        this.finish();
    }
}
