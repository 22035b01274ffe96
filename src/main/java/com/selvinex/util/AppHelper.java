/*
 * Static helpers shared across the app. They cover network checks, logout, turning role and
 * news-type codes into string and drawable resources, building the news and credit dialogs, and
 * parsing or formatting money, duration, race-time and date strings. The private "preferences"
 * file returned by getPreferences is the shared state: logout rewrites it, and showImportantNews
 * reads and advances the "lastImportant" news id stored there. Both news dialogs read the same map
 * keys and render the date through getMonthName plus fixed substring positions, so they rely on a
 * "yyyy-MM-dd HH:mm" style prefix. Analytics calls go through the tracker obtained from Core, and
 * nextId hands out ids from one counter shared by all threads.
 */
package com.selvinex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tjeannin.apprate.AppRate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvinex.OuterLanguage;
import com.selvinex.R;
import com.selvinex.application.Core;
import com.selvinex.build.ServerEnvironment;
import com.selvinex.data.Countries;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AppHelper {

    // android code
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. A network that is
        // still connecting also counts as online, so a true result does not mean traffic can flow
        // yet.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Signs the user out and restarts at OuterLanguage with a "logout" extra. On Alpha and Beta
     * builds the whole preferences file is wiped first. On other builds only the three keys below
     * change.
     */
    public static void logout(Activity activity) {
        SharedPreferences preferences = AppHelper.getPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        // The language is read before any clearing so it can be written back afterwards; otherwise
        // the Alpha and Beta wipe would lose it.
        String appLanguage = AppHelper.getPreferences(activity).getString(
                "language_pref", "");

        // detects the server environment
        boolean isNonRealServer = (Countries.server == ServerEnvironment.Beta || Countries.server == ServerEnvironment.Alpha);

        // only clears local data if it's ALPHA or BETA
        if (isNonRealServer)
            editor.clear();

        // Editor.clear() takes effect before the puts when the edit is applied, whatever the call
        // order, so these three values survive a clear. apply() writes to disk asynchronously but
        // updates the in-memory values at once, so the next activity already sees them.
        editor.putString("fbAccessToken", "")
                .putString("language_pref", appLanguage)
                .putBoolean("autoLoginEnabled", true).apply();
        Intent i = new Intent(activity, OuterLanguage.class);
        i.putExtra("logout", true);
        // NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so back
        // cannot return to signed-in screens; finish() then ends the calling activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
        activity.finish();
    }

    // app code
    public static String getRoleName(Context context, int gameRole, int subroleId) {
        // Codes 2, 3, 9 and 10 read the editfilters_spinner_role array at the same index as the
        // code, so that array needs at least 11 entries. Codes 4 to 8 pick a chief, first or
        // second engineer string by subroleId. An unlisted code, or a subroleId other than 0, 1 or
        // 2 under codes 4 to 8, returns the empty string; for example (5, 3) gives "".
        String userRole = "";
        switch (gameRole) {
        case 1:
            userRole = context.getString(R.string.driver);
            break;
        case 2:
            userRole = context.getResources().getStringArray(
                    R.array.editfilters_spinner_role)[2];
            break;
        case 3:
            userRole = context.getResources().getStringArray(
                    R.array.editfilters_spinner_role)[3];
            break;
        case 4:
            if (subroleId == 0) {
                userRole = context.getString(R.string.teaminfo_chassis_chief);
            } else if (subroleId == 1) {
                userRole = context.getString(R.string.teaminfo_chassis_1st_eng);
            } else if (subroleId == 2) {
                userRole = context.getString(R.string.teaminfo_chassis_2nd_eng);
            }
            break;
        case 5:
            if (subroleId == 0) {
                userRole = context.getString(R.string.teaminfo_mechel_chief);
            } else if (subroleId == 1) {
                userRole = context.getString(R.string.teaminfo_mechel_1st_eng);
            } else if (subroleId == 2) {
                userRole = context.getString(R.string.teaminfo_mechel_2nd_eng);
            }
            break;
        case 6:
            if (subroleId == 0) {
                userRole = context.getString(R.string.teaminfo_track_chief);
            } else if (subroleId == 1) {
                userRole = context.getString(R.string.teaminfo_track_1st_eng);
            } else if (subroleId == 2) {
                userRole = context.getString(R.string.teaminfo_track_2nd_eng);
            }
            break;
        case 7:
            if (subroleId == 0) {
                userRole = context.getString(R.string.teaminfo_tyres_chief);
            } else if (subroleId == 1) {
                userRole = context.getString(R.string.teaminfo_tyres_1st_eng);
            } else if (subroleId == 2) {
                userRole = context.getString(R.string.teaminfo_tyres_2nd_eng);
            }
            break;
        case 8:
            if (subroleId == 0) {
                userRole = context.getString(R.string.teaminfo_engine_chief);
            } else if (subroleId == 1) {
                userRole = context.getString(R.string.teaminfo_engine_1st_eng);
            } else if (subroleId == 2) {
                userRole = context.getString(R.string.teaminfo_engine_2nd_eng);
            }
            break;
        case 9:
            userRole = context.getResources().getStringArray(
                    R.array.editfilters_spinner_role)[9];
            break;
        case 10:
            userRole = context.getResources().getStringArray(
                    R.array.editfilters_spinner_role)[10];
            break;
        }
        return userRole;
    }

    /**
     * Malformed Base64 throws IllegalArgumentException, and bytes that
     * are not an image make BitmapFactory return null.
     */
    public static Bitmap decodeBase64Bitmap(String base64String) {
        byte[] decodedByte = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Shows the news dialog only for an item flagged important whose newsId is above the value
     * stored under "lastImportant" (0 if absent). Example: with 41 stored, an important item with
     * id 42 is shown and 42 is stored; a later call with 42 or 40 shows nothing. Unboxing a
     * missing isImportant or newsId throws NullPointerException, and so does a null newsType in
     * the switch.
     */
    public static void showImportantNews(final Activity activity,
            HashMap<String, Object> data) {

        // gets the values from the data map
        String newsDate = (String) data.get("newsDate"), newsContent = (String) data
                .get("newsContent"), newsType = (String) data.get("newsType");
        boolean isImportant = (Boolean) data.get("isImportant");
        // The casts require the map to hold exactly a Boolean and an Integer; any other boxed type
        // throws ClassCastException.
        final int newsId = (Integer) data.get("newsId");

        if (newsId > AppHelper.getPreferences(activity).getInt("lastImportant",
                0)
                && isImportant) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog;

            View developerContentView = activity.getLayoutInflater().inflate(
                    R.layout.activity_news_plus, null);

            ImageView bg = (ImageView) developerContentView
                    .findViewById(R.id.newsplus_bg);
            TextView message = (TextView) developerContentView
                    .findViewById(R.id.newsplus_text);
            TextView date = (TextView) developerContentView
                    .findViewById(R.id.newsplus_date);
            TextView closeButton = (TextView) developerContentView
                    .findViewById(R.id.newsplus_btn_1);
            TextView shareButton = (TextView) developerContentView
                    .findViewById(R.id.newsplus_btn_2);

            // This builder is only handed to AppRate for the race, pole, championship and prize
            // types below. The code here attaches no listeners to its three buttons.
            AlertDialog.Builder ratingDialog;
            ratingDialog = new AlertDialog.Builder(activity);
            ratingDialog.setTitle(activity.getString(R.string.rate_title));
            ratingDialog.setMessage(activity.getString(R.string.rate_message));
            ratingDialog.setPositiveButton(activity.getString(R.string.rate_now),
                    null);
            ratingDialog.setNeutralButton(activity.getString(R.string.rate_later),
                    null);
            ratingDialog.setNegativeButton(
                    activity.getString(R.string.rate_never), null);

            // Chooses the background image; an unlisted type keeps whatever the layout sets. The
            // race, pole, championship and prize types also start AppRate with both minimum
            // thresholds set to zero.
            switch (newsType) {
            case "RACE_WON":
                bg.setImageResource(R.drawable.bg_np_race_won);
                new AppRate(activity).setCustomDialog(ratingDialog).setMinDaysUntilPrompt(0L).setMinLaunchesUntilPrompt(0L).init();
                break;
            case "RACE_PODIUM":
                bg.setImageResource(R.drawable.bg_np_race_podium);
                new AppRate(activity).setCustomDialog(ratingDialog).setMinDaysUntilPrompt(0L).setMinLaunchesUntilPrompt(0L).init();
                break;
            case "CHAMPIONSHIP_PILOTS":
                bg.setImageResource(R.drawable.bg_np_race_podium);
                new AppRate(activity).setCustomDialog(ratingDialog).setMinDaysUntilPrompt(0L).setMinLaunchesUntilPrompt(0L).init();
                break;
            case "CHAMPIONSHIP_BUILDERS":
                bg.setImageResource(R.drawable.bg_np_race_podium);
                new AppRate(activity).setCustomDialog(ratingDialog).setMinDaysUntilPrompt(0L).setMinLaunchesUntilPrompt(0L).init();
                break;
            case "RACE_POLE":
                bg.setImageResource(R.drawable.bg_np_race_won);
                new AppRate(activity).setCustomDialog(ratingDialog).setMinDaysUntilPrompt(0L).setMinLaunchesUntilPrompt(0L).init();
                break;
            case "PRIZE":
                bg.setImageResource(R.drawable.bg_np_race_podium);
                new AppRate(activity).setCustomDialog(ratingDialog).setMinDaysUntilPrompt(0L).setMinLaunchesUntilPrompt(0L).init();
                break;
            case "AUCTION_WON":
                bg.setImageResource(R.drawable.bg_np_auction_won);
                break;
            case "INVESTMENT":
                bg.setImageResource(R.drawable.bg_np_investments);
                break;
            case "CAR_UPGRADE_ENGINE":
                bg.setImageResource(R.drawable.bg_np_upgrade_engine);
                break;
            case "CAR_UPGRADE_MECHEL":
                bg.setImageResource(R.drawable.bg_np_upgrade_mechel);
                break;
            case "CAR_UPGRADE_CHASSIS":
                bg.setImageResource(R.drawable.bg_np_upgrade_chassis);
                break;
            case "CAR_UPGRADE_TIRES":
                bg.setImageResource(R.drawable.bg_np_upgrade_tyres);
                break;
            case "HQ_UPGRADE_WIND":
                bg.setImageResource(R.drawable.bg_np_upgrade_wind);
                break;
            case "HQ_UPGRADE_PRIVATE":
                bg.setImageResource(R.drawable.bg_np_upgrade_private);
                break;
            case "HQ_UPGRADE_RESEARCH":
                bg.setImageResource(R.drawable.bg_np_upgrade_research);
                break;
            case "HQ_UPGRADE_FACTORY":
                bg.setImageResource(R.drawable.bg_np_upgrade_factory);
                break;
            case "HQ_UPGRADE_MUSEUM":
                bg.setImageResource(R.drawable.bg_np_upgrade_museum);
                break;
            case "HQ_UPGRADE_TEST":
                bg.setImageResource(R.drawable.bg_np_upgrade_test);
                break;
            case "HQ_UPGRADE_WELLNESS":
                bg.setImageResource(R.drawable.bg_np_upgrade_wellness);
                break;
            }

            // The commit() below runs synchronously before the dialog opens, so the item counts as
            // seen even if the dialog is never shown to the end or the process dies.
            message.setText(newsContent);

            // saves the last shown important news into preferences
            AppHelper.getPreferences(activity).edit()
                    .putInt("lastImportant", newsId).commit();

            // converts the date
            String monthName = getMonthName(newsDate);

            // newsDate needs at least 16 characters, with the day at 8–9, the hour at 11–12 and
            // the minute at 14–15; a shorter string throws StringIndexOutOfBoundsException. The
            // result reads: day, upper-cased month name, comma, then hours and minutes joined by a
            // dot.
            String day = newsDate.substring(8, 10);
            String hours = newsDate.substring(11, 13);
            String minutes = newsDate.substring(14, 16);

            // creates the date string
            newsDate = day + " " + monthName.toUpperCase() + ", " + hours + "."
                    + minutes;

            // shows the date
            date.setText(newsDate);

            // The dialog is created before the button listeners are set, so the close handler can
            // capture it as a final local.
            builder.setView(developerContentView);

            dialog = builder.create();

            closeButton.setVisibility(View.VISIBLE);
            closeButton.setText(activity.getString(R.string.close));
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The share link is the fb_endpoint_newsplus string with newsId appended directly,
            // passed to the SDK's share dialog.
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setText(activity.getString(R.string.newsplus_share_fb));
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logInfo("SelviNex", "share url: "
                            + activity.getString(R.string.fb_endpoint_newsplus)
                            + newsId);

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(
                                    Uri.parse(activity
                                            .getString(R.string.fb_endpoint_newsplus)
                                            + newsId)).build();
                    new ShareDialog(activity).show(content);
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the same dialog as showImportantNews but shows it every time. It neither checks nor
     * updates "lastImportant" and never starts the rating prompt. It needs the same map keys and
     * the same date layout.
     */
    public static void showNewsDialog(final Activity activity,
            HashMap<String, Object> data) {

        // gets the values from the data map
        String newsDate = (String) data.get("newsDate"), newsContent = (String) data
                .get("newsContent"), newsType = (String) data.get("newsType");

        logInfo("SelviNex", "news type = " + newsType);
        logInfo("SelviNex", "news text = " + newsContent);

        // Here isImportant only decides whether the share button is set up. When it is false, the
        // button keeps the visibility the layout gives it.
        boolean isImportant = (Boolean) data.get("isImportant");
        final int newsId = (Integer) data.get("newsId");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog;

        View developerContentView = activity.getLayoutInflater().inflate(
                R.layout.activity_news_plus, null);

        ImageView bg = (ImageView) developerContentView
                .findViewById(R.id.newsplus_bg);
        TextView message = (TextView) developerContentView
                .findViewById(R.id.newsplus_text);
        TextView date = (TextView) developerContentView
                .findViewById(R.id.newsplus_date);
        TextView closeButton = (TextView) developerContentView
                .findViewById(R.id.newsplus_btn_1);
        TextView shareButton = (TextView) developerContentView
                .findViewById(R.id.newsplus_btn_2);

        // Same type-to-background mapping as showImportantNews; an unlisted type keeps the layout
        // background.
        switch (newsType) {
        case "RACE_WON":
            bg.setImageResource(R.drawable.bg_np_race_won);
            break;
        case "RACE_POLE":
            bg.setImageResource(R.drawable.bg_np_race_won);
            break;
        case "RACE_PODIUM":
            bg.setImageResource(R.drawable.bg_np_race_podium);
            break;
        case "CHAMPIONSHIP_PILOTS":
            bg.setImageResource(R.drawable.bg_np_race_podium);
            break;
        case "CHAMPIONSHIP_BUILDERS":
            bg.setImageResource(R.drawable.bg_np_race_podium);
            break;
        case "PRIZE":
            bg.setImageResource(R.drawable.bg_np_race_podium);
            break;
        case "AUCTION_WON":
            bg.setImageResource(R.drawable.bg_np_auction_won);
            break;
        case "INVESTMENT":
            bg.setImageResource(R.drawable.bg_np_investments);
            break;
        case "CAR_UPGRADE_ENGINE":
            bg.setImageResource(R.drawable.bg_np_upgrade_engine);
            break;
        case "CAR_UPGRADE_MECHEL":
            bg.setImageResource(R.drawable.bg_np_upgrade_mechel);
            break;
        case "CAR_UPGRADE_CHASSIS":
            bg.setImageResource(R.drawable.bg_np_upgrade_chassis);
            break;
        case "CAR_UPGRADE_TIRES":
            bg.setImageResource(R.drawable.bg_np_upgrade_tyres);
            break;
        case "HQ_UPGRADE_WIND":
            bg.setImageResource(R.drawable.bg_np_upgrade_wind);
            break;
        case "HQ_UPGRADE_PRIVATE":
            bg.setImageResource(R.drawable.bg_np_upgrade_private);
            break;
        case "HQ_UPGRADE_RESEARCH":
            bg.setImageResource(R.drawable.bg_np_upgrade_research);
            break;
        case "HQ_UPGRADE_FACTORY":
            bg.setImageResource(R.drawable.bg_np_upgrade_factory);
            break;
        case "HQ_UPGRADE_MUSEUM":
            bg.setImageResource(R.drawable.bg_np_upgrade_museum);
            break;
        case "HQ_UPGRADE_TEST":
            bg.setImageResource(R.drawable.bg_np_upgrade_test);
            break;
        case "HQ_UPGRADE_WELLNESS":
            bg.setImageResource(R.drawable.bg_np_upgrade_wellness);
            break;
        }

        message.setText(newsContent);

        // converts the date
        String monthName = getMonthName(newsDate);

        // Same fixed positions as in showImportantNews: fewer than 16 characters throws
        // StringIndexOutOfBoundsException.
        String day = newsDate.substring(8, 10);
        String hours = newsDate.substring(11, 13);
        String minutes = newsDate.substring(14, 16);

        // creates the date string
        newsDate = day + " " + monthName.toUpperCase() + ", " + hours + "."
                + minutes;

        // shows the date
        date.setText(newsDate);

        builder.setView(developerContentView);

        dialog = builder.create();

        closeButton.setVisibility(View.VISIBLE);
        closeButton.setText(activity.getString(R.string.close));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The share URL is rebuilt on each tap from the string resource and the captured newsId.
        if (isImportant) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setText(activity.getString(R.string.newsplus_share_fb));
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logInfo("SelviNex", "share url: "
                            + activity.getString(R.string.fb_endpoint_newsplus)
                            + newsId);

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(
                                    Uri.parse(activity
                                            .getString(R.string.fb_endpoint_newsplus)
                                            + newsId)).build();
                    new ShareDialog(activity).show(content);
                }
            });
        }

        dialog.show();
    }

    /**
     * Returns the list icon for a news type; any unlisted type falls to the default and gets the
     * mail icon. The initial value is always replaced by a case or the default. All four car
     * upgrades share news_car_upgrade, and "HQ" plus all seven HQ upgrades share news_autodrome. A
     * null type throws NullPointerException.
     */
    public static int getNewsIconRes(String newsType) {
        int iconRes = R.drawable.news_race_won;
        switch (newsType) {
        case "RACE_WON":
            iconRes = R.drawable.news_race_won;
            break;
        case "RACE_PODIUM":
            iconRes = R.drawable.news_race_podium;
            break;
        case "RACE_POLE":
            iconRes = R.drawable.news_race_pole;
            break;
        case "AUCTION":
            iconRes = R.drawable.news_auction;
            break;
        case "AUCTION_WON":
            iconRes = R.drawable.news_team;
            break;
        case "PRIZE":
            iconRes = R.drawable.news_cash;
            break;
        case "CHAMPIONSHIP_PILOTS":
            iconRes = R.drawable.news_race_won;
            break;
        case "CHAMPIONSHIP_BUILDERS":
            iconRes = R.drawable.news_race_won;
            break;
        case "CAR_UPGRADE_TIRES":
            iconRes = R.drawable.news_car_upgrade;
            break;
        case "CAR_UPGRADE_MECHEL":
            iconRes = R.drawable.news_car_upgrade;
            break;
        case "CAR_UPGRADE_CHASSIS":
            iconRes = R.drawable.news_car_upgrade;
            break;
        case "CAR_UPGRADE_ENGINE":
            iconRes = R.drawable.news_car_upgrade;
            break;
        case "CALENDAR":
            iconRes = R.drawable.news_calendar;
            break;
        case "CONTRACT":
            iconRes = R.drawable.news_contract;
            break;
        case "AFFILIATE":
            iconRes = R.drawable.news_affiliation;
            break;
        case "MESSAGE":
            iconRes = R.drawable.news_mail;
            break;
        case "FINANCES":
            iconRes = R.drawable.news_iap;
            break;
        case "WELCOME":
            iconRes = R.drawable.news_welcome;
            break;
        case "INVESTMENT":
            iconRes = R.drawable.news_cash;
            break;
        case "HQ":
            iconRes = R.drawable.news_autodrome;
            break;
        case "HQ_UPGRADE_WIND":
            iconRes = R.drawable.news_autodrome;
            break;
        case "HQ_UPGRADE_PRIVATE":
            iconRes = R.drawable.news_autodrome;
            break;
        case "HQ_UPGRADE_RESEARCH":
            iconRes = R.drawable.news_autodrome;
            break;
        case "HQ_UPGRADE_FACTORY":
            iconRes = R.drawable.news_autodrome;
            break;
        case "HQ_UPGRADE_MUSEUM":
            iconRes = R.drawable.news_autodrome;
            break;
        case "HQ_UPGRADE_TEST":
            iconRes = R.drawable.news_autodrome;
            break;
        case "HQ_UPGRADE_WELLNESS":
            iconRes = R.drawable.news_autodrome;
            break;
        default:
            iconRes = R.drawable.news_mail;
        }
        return iconRes;
    }

    /**
     * Reads the input as an integer count of thousands and shows it in millions with two decimals
     * and an "M" suffix. For example, "2500" gives "2.50M" and "-750" gives "-0.75M".
     * String.format uses the default locale, so the separator may be a comma. Non-numeric input
     * throws NumberFormatException.
     */
    public static String formatMillions(String strNumber) {
        // formats the string into millions
        String temp = String.format("%.2f",
                Integer.parseInt(strNumber) / 1000f);

        // adds the suffix
        temp += "M";

        return temp;
    }

    /**
     * Reverses formatMillions and formatMillionsValue. It strips "M" and spaces, turns a comma
     * into a dot and scales back to thousands, truncating toward zero; "2,50 M" becomes "2.50" and
     * then 2500. Input without an "M" returns 0 without parsing. Text still malformed after
     * stripping throws NumberFormatException.
     */
    public static int parseMillions(String strMillions) {
        int result = 0;
        if (strMillions.contains("M")) {
            strMillions = strMillions.replace("M", "").replace(" ", "")
                    .replace(",", ".");
            // The cast drops any fraction left after scaling, so more than three decimals of
            // millions are lost.
            result = (int) (Float.parseFloat(strMillions) * 1000);
        }
        return result;
    }

    /**
     * Unlike isOnline, this returns true whenever an active network is reported at all, even one
     * that is not yet connected.
     */
    public static boolean isNetworkActive(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Turns "HH:mm:ss" into the shortest clock form. Leading zero units are dropped, and a lower
     * unit is padded to two digits only when a higher unit is shown: "00:00:07" gives "7",
     * "00:02:05" gives "2:05" and "01:02:05" gives "1:02:05". Every minus sign is removed and none
     * is shown, so "-00:01:30" gives "1:30". At least eight characters must remain.
     */
    public static String formatDuration(String duration) {
        if (duration.substring(0, 1).equals("-")) {
            duration = duration.replace("-", "");
        }

        int h = Integer.parseInt(duration.substring(0, 2));
        int m = Integer.parseInt(duration.substring(3, 5));
        int s = Integer.parseInt(duration.substring(6, 8));
        // Seconds start unpadded; a zero is added only in the branches that put minutes in front
        // of them.
        String formattedDuration = Integer.toString(s);
        if (h > 0) {
            if (s < 10)
                formattedDuration = "0" + formattedDuration;
            if (m < 10) {
                formattedDuration = Integer.toString(h) + ":0"
                        + Integer.toString(m) + ":" + formattedDuration;
            } else {
                formattedDuration = Integer.toString(h) + ":"
                        + Integer.toString(m) + ":" + formattedDuration;
            }
        } else {
            if (m > 0) {
                if (s < 10)
                    formattedDuration = "0" + formattedDuration;
                formattedDuration = Integer.toString(m) + ":"
                        + formattedDuration;
            }
        }
        return formattedDuration;
    }
    
    /**
     * Like formatMillions but takes an int and adds " M" with a space. A whole number of millions
     * loses its ".00", so 2000 gives "2 M" while 1500 stays "1.50 M". Only a dot-separated ".00"
     * matches, so in locales that format with a comma the ",00" remains.
     */
    public static String formatMillionsValue(int million) {
        String strValue = "";
        
        float fValue = (float) million / 1000;
            
        strValue = String.format("%.2f", fValue) + " M";                
        // The replace matches the text ".00" anywhere, which in this "%.2f" output can only be the
        // fraction.
        strValue = strValue.replace(".00", "");       
        
        return strValue;
    }

    /**
     * Formats a race time or gap string. An empty string stays empty and "0" becomes "0.000".
     * Inputs of up to ten characters use the two-digit-hour short form, and longer ones use a
     * one-digit-hour long form. A leading minus is removed from the digits but kept as a prefix of
     * the result.
     */
    public static String formatRaceTime(String time) {
        String finalTime = "";

        if (time.equals("")) {
            finalTime = "";
        } else if (time.equals("0")) {
            finalTime = "0.000";
        } else {
            String signal = "";
            // The length is tested before the minus is stripped, so the sign counts toward the ten
            // characters: "-00:01:23" (9 characters) takes the short form and gives "-1:23".
            if (time.length() <= 10) {
                if (time.substring(0, 1).equals("-")) {
                    time = time.replace("-", "");
                    signal = "-";
                }

                logDebug("generalTime = " + time);

                // Short form: characters 0-1 are hours and 3-4 are minutes, and everything from
                // index 5 (the separator after the minutes) onward is appended unchanged after the
                // minute value. "00:01:23" gives "1:23", and "01:02:03" gives "1:02:03".
                int h = Integer.parseInt(time.substring(0, 2));
                int m = Integer.parseInt(time.substring(3, 5));
                String formattedTime = m + time.substring(5);
                if (h > 0) {
                    if (m < 10)
                        formattedTime = "0" + formattedTime;
                    formattedTime = Integer.toString(h) + ":" + formattedTime;
                }
                finalTime = signal + formattedTime;
            } else {
                // replace removes every minus in the string, not just the leading one, before the
                // fixed positions are read.
                if (time.substring(0, 1).equals("-")) {
                    time = time.replace("-", "");
                    signal = "-";
                }

                logDebug("generalTime = " + time);

                // Long form: the hour is one digit at index 0, the minutes are at 2–3, the seconds
                // are at 5–6, and everything from index 7 (such as a fraction) is kept after the
                // seconds. "0:01:23.456" gives "1:23.456", "1:02:03.456" gives "1:02:03.456", and
                // "0:00:05.120" gives "5.120".
                int h = Integer.parseInt(time.substring(0, 1));
                int m = Integer.parseInt(time.substring(2, 4));
                int s = Integer.parseInt(time.substring(5, 7));
                String formattedTime = s + time.substring(7);
                if (h > 0) {
                    if (s < 10)
                        formattedTime = "0" + formattedTime;
                    if (m < 10) {
                        formattedTime = Integer.toString(h) + ":0"
                                + Integer.toString(m) + ":" + formattedTime;
                    } else {
                        formattedTime = Integer.toString(h) + ":"
                                + Integer.toString(m) + ":" + formattedTime;
                    }
                } else {
                    if (m > 0) {
                        if (s < 10)
                            formattedTime = "0" + formattedTime;
                        formattedTime = Integer.toString(m) + ":"
                                + formattedTime;
                    }
                }
                finalTime = signal + formattedTime;
            }
        }
        return finalTime;
    }

    /**
     * Parses a "yyyy-MM-dd" prefix and renders it in the device's default-style date format for
     * the default locale. Any exception, including one from a null or unparsable input, is logged
     * and returns the empty string.
     */
    public static String formatDate(String strD) {
        String formattedDate = "";
        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd");

        SimpleDateFormat sdfOut = (SimpleDateFormat) SimpleDateFormat
                .getDateInstance();

        try {

            // converts into the default date format of the device locale
            Date dateObj = sdfIn.parse(strD);
            // The output format comes from getDateInstance, so its order and separators follow the
            // device locale rather than the input pattern.
            formattedDate = sdfOut.format(dateObj);

        } catch (Exception e) {

            Log.e("SelviNex", "Error while converting date.");
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters. Both checked
     * exceptions are rethrown as RuntimeException; UTF-8 is a charset every Java platform must
     * support.
     */
    public static String md5Hex(String message) {

        byte[] b = new byte[0];
        try {
            b = MessageDigest.getInstance("MD5").digest(
                    message.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(b.length * 2);
        for (byte aB : b) {
            // Masking to 0–255 stops negative bytes from sign-extending (-1 becomes ff), and
            // values below 16 get a leading zero so each byte yields two characters (10 becomes
            // 0a).
            int x = aB & 0xff;
            if (x < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(x));
        }
        return hex.toString();

    }

    /**
     * Every caller here uses the same private "preferences" file, which is how logout and the news
     * dialogs share the language, token and lastImportant keys.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the full month name of the leading "yyyy-MM-dd" in the locale from
     * Core.applyLanguage(). The parser stops after the date and ignores the rest, so full
     * timestamps are accepted. If parsing fails, the calendar keeps its current time, so the
     * current month's name is returned instead of an error.
     */
    public static String getMonthName(String date) {
        // 1. Create Calendar instance
        Calendar calendar = Calendar.getInstance();

        // 2. Define DateFormat
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {

            // 3. Convert String to Date
            Date inputDate = inputDateFormat.parse(date);

            // 4. Set Date to Calendar
            calendar.setTime(inputDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 5. Define DateFormat to display the month only, in the locale
        // given by Core
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("MMMM",
                Core.applyLanguage());

        // 6. Get formatted month from Calendar
        return outputDateFormat.format(calendar.getTime());

    }

    /***********************************************************************
     * 
     * LOGGING METHODS
     * 
     ***********************************************************************/

    public static void logInfo(String tag, String msg) {
    }

    public static void logDebug(String msg) {
    }

    public static void logVerbose(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

    public static void logWarning(String msg) {
    }

    public static void logCritical(String msg) {
    }

    /***********************************************************************
     * 
     * ANALYTICS METHODS
     * 
     ***********************************************************************/
    
    public static void trackScreen(String screenName) {
        // The screen name set on the shared tracker stays there and is attached to later hits sent
        // through it, until another call sets a different one.
        Tracker tracker = Core.getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
    
    /**
     * Sends the transaction hit before the item hit, both under a fixed screen name that then
     * stays set on the tracker.
     */
    public static void trackPurchase(HitBuilders.TransactionBuilder purchase, HitBuilders.ItemBuilder item) {
        Tracker tracker = Core.getTracker();
        tracker.setScreenName("Compra Tickets");
        tracker.send(purchase.build());
        tracker.send(item.build());
    }

    /**
     * Sets the screen name, then sends one event hit with the given category, action and label.
     */
    public static void trackEvent(String screenName, String category, String action, String label) {
        Tracker tracker = Core.getTracker();
        tracker.setScreenName(screenName);
        logDebug("screenName = " + screenName);
        logDebug("category = " + category);
        logDebug("action = " + action);
        logDebug("label = " + label);
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).build());
    }
    
    /**
     * Next id to hand out; it starts at 1 and stays within 1 to 0xFFFFFF.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    // returns a unique id, wrapping back to 1 after 0xFFFFFF
    public static int nextId() {
        // Compare-and-set loop: read the counter, compute its successor, and publish only if no
        // other thread changed it in between; otherwise retry. Example: at 0xFFFFFF (16777215) the
        // call returns 16777215 and stores 1, so 0 is never returned. Ids repeat after the wrap.
        for (;;) {
            final int result = nextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0xFFFFFF) {
                newValue = 1;
            }
            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Shows a dialog with a remote image, a description and an action button, filled from the map
     * keys "type", "target", "description" and "image". Only a "URL" type gives the button an
     * effect; any other type leaves the tap with no action. No dismiss handler is set here, so
     * closing relies on the dialog's default cancel behaviour.
     */
    public static void showCreditDialog(final Activity activity, HashMap<String, Object> data) {
        // gets the type and target from the data map
        final String type = (String) data.get("type"), target = (String) data.get("target"), text = (String) data.get("description"),
                imageUrl = (String) data.get("image");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View developerContentView = activity.getLayoutInflater().inflate(
                R.layout.dialog_credit_modes, null, false);

        ImageView bg = (ImageView) developerContentView
                .findViewById(R.id.dialog_bg);
        TextView message = (TextView) developerContentView
                .findViewById(R.id.credit_modes_text_view);
        Button moreButton = (Button) developerContentView
                .findViewById(R.id.credit_modes_earn_more_btn);
        
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(false).cacheOnDisk(false)
        .build();
        
        // Caching is off in both memory and disk, so the image is fetched anew on each display.
        // ImageLoader must already be initialised with a configuration, or displayImage throws.
        ImageLoader.getInstance().displayImage(imageUrl, bg, options);

        message.setText(text);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // A null type throws NullPointerException when the button is tapped, not when the
                // dialog opens.
                switch (type) {
                case "URL":
                    if (target.startsWith("https://www.facebook.com/")) {
                        String pageUrl = target.replace("https://www.facebook.com/", "fb://page/");
                        try {
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)); 
                            activity.startActivity(i);
                            break;
                        } catch(Exception e) { 
                            String id = pageUrl.replace("fb://page/", "");
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id)); 
                            activity.startActivity(i);
                            break;
                        }
                    } else {
                        // Any other target is opened as-is with ACTION_VIEW.
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                        activity.startActivity(i);
                        break;
                    }  
                default:
                break;
                }
            }
        });

        builder.setView(developerContentView);
        builder.create().show(); 
    }
    
}
