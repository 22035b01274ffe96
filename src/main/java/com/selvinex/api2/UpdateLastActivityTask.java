/*
 * Reports the user's activity state to the server with the "updateLastActivity" request: it always
 * carries the auth token, platform, language, Google Play user entry and, when available, the app
 * version, and it adds push settings, social tokens, time zone, current time, driver name and team
 * name when they are set. Callers pick a constructor, adjust it through chained setters that each
 * return this, and then call execute. sendLastActivity builds and sends the request on a worker
 * thread and keeps the reply in response. onResult runs on the main thread: it stores the activity
 * time and team name on 201, shows a toast on 400 or 401, and broadcasts "com.selvinex.POST_DATA"
 * for 403 and 409, and also for 201 when broadcastResult is set.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selvinex.R;
import com.selvinex.application.Core;
import com.selvinex.build.ServerEnvironment;
import com.selvinex.data.Countries;
import com.selvinex.util.ApiRequests;
import com.selvinex.util.AppHelper;

import java.util.HashMap;
import java.util.Map;

public class UpdateLastActivityTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String authToken;
    private String pushToken;
    /**
     * The push flags are stored as 0 or 1 so that they can be sent as "0" or "1".
     */
    private int pushReceiveRaces;
    private int pushReceiveNews;
    private int pushReceiveAffiliation;
    private int pushReceiveOffers;
    private String fbAccessToken;
    private String gpAccessToken;
    /**
     * When true, onResult ignores the reply entirely.
     */
    private boolean disconnect = false;
    private String currentTime;
    private String timezoneCode;
    private String driverNameFirst;
    private String driverNameMiddle;
    private String driverNameLast;
    private String teamName;
    private String lastActivityUpdate;
    /**
     * When true, a 201 reply is broadcast; 403 and 409 are broadcast whatever its value.
     */
    private boolean broadcastResult = false;
    /**
     * On a beta or alpha server this asks the server to drop the Google Play user; on any server
     * it makes onResult ignore the reply.
     */
    private boolean deleteGpUser = false;
    /**
     * Both are sent as "android": platform always goes out as appSystem, while pushSystem goes out
     * only together with a push token.
     */
    private final String platform        = "android";
    private final String pushSystem      = "android";

    private Map<String, Object> response;

    @Override
    protected Void doInBackground(Void... params)
    {
        return sendLastActivity(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }

    public UpdateLastActivityTask()
    {

    }

    public UpdateLastActivityTask(Context context)
    {
        this.context = context;
    }

    public UpdateLastActivityTask(Context context, String authToken, String lastActivityUpdate,
                                  String pushToken, boolean pushReceiveRaces, boolean pushReceiveNews,
                                  boolean pushReceiveAffiliation, boolean pushReceiveOffers,
                                  String fbAccessToken, String timezoneCode, String currentTime)
    {
        this.context = context;
        this.authToken = authToken;
        this.lastActivityUpdate = lastActivityUpdate;
        this.pushToken = pushToken;
        this.pushReceiveRaces = pushReceiveRaces ? 1 : 0;
        this.pushReceiveNews = pushReceiveNews ? 1 : 0;
        this.pushReceiveAffiliation = pushReceiveAffiliation ? 1 : 0;
        this.pushReceiveOffers = pushReceiveOffers ? 1 : 0;
        this.fbAccessToken = fbAccessToken;
        this.timezoneCode = timezoneCode;
        this.currentTime = currentTime;
    }

    /**
     * Same as the previous constructor but without a push token, so push settings are sent only if
     * setPushToken is called later.
     */
    public UpdateLastActivityTask(Context context, String authToken, String lastActivityUpdate,
                                  boolean pushReceiveRaces, boolean pushReceiveNews,
                                  boolean pushReceiveAffiliation, boolean pushReceiveOffers,
                                  String fbAccessToken, String timezoneCode, String currentTime)
    {
        this.context = context;
        this.authToken = authToken;
        this.lastActivityUpdate = lastActivityUpdate;
        this.pushReceiveRaces = pushReceiveRaces ? 1 : 0;
        this.pushReceiveNews = pushReceiveNews ? 1 : 0;
        this.pushReceiveAffiliation = pushReceiveAffiliation ? 1 : 0;
        this.pushReceiveOffers = pushReceiveOffers ? 1 : 0;
        this.fbAccessToken = fbAccessToken;
        this.timezoneCode = timezoneCode;
        this.currentTime = currentTime;
    }

    // Constructor used when setting driverName
    public UpdateLastActivityTask(Context context, String authToken, String driverNameFirst,
                                  String driverNameMiddle, String driverNameLast)
    {
        // Turns on broadcastResult so the caller is told about a 201; the push fields stay 0 and
        // the push token stays null, so no push settings are sent.
        this.context = context;
        broadcastResult = true;
        this.authToken = authToken;
        this.driverNameFirst = driverNameFirst;
        this.driverNameMiddle = driverNameMiddle;
        this.driverNameLast = driverNameLast;
    }

    protected Void sendLastActivity(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("authToken", authToken);
        request.put("appSystem", platform);

        // Push settings travel only with a non-empty token; without one, none of the four flags is
        // sent.
        if(pushToken != null && !pushToken.equals(""))
        {
            request.put("pushSystem", pushSystem);
            request.put("pushToken", pushToken);
            request.put("pushReceiveRaces", Integer.toString(pushReceiveRaces));
            request.put("pushReceiveNews", Integer.toString(pushReceiveNews));
            request.put("pushReceiveAffiliation", Integer.toString(pushReceiveAffiliation));
            request.put("pushReceiveOffers", Integer.toString(pushReceiveOffers));
        }

        // A token equal to "dummy" is skipped, just like a null or empty one.
        if(fbAccessToken != null && !fbAccessToken.equals("") && !fbAccessToken.equals("dummy"))
            request.put("fbAccessToken", fbAccessToken);

        if(gpAccessToken != null && !gpAccessToken.equals("") && !gpAccessToken.equals("dummy"))
            request.put("gpAccessToken", gpAccessToken);

        if(timezoneCode != null && !timezoneCode.equals("")) request.put("timezoneCode", timezoneCode);
        if(currentTime != null && !currentTime.equals("")) request.put("currentTime", currentTime);

        // Other locales send the bare language code, so French gives "fr" whatever its country.
        String currentLocaleLanguage = Core.locale.getLanguage();

        // Send proper language for Brazilian portuguese
        if(currentLocaleLanguage.equals("pt") && Core.locale.getCountry().equals("BR")) currentLocaleLanguage = "pt_br";
        request.put("language", currentLocaleLanguage);

        // Used when setting driverName
        if(driverNameFirst != null && !driverNameFirst.equals("")) request.put("driverNameFirst",
                driverNameFirst);
        // Each name part is sent only when it is non-empty, so a driver with no middle name simply
        // omits driverNameMiddle.
        if(driverNameMiddle != null && !driverNameMiddle.equals("")) request.put("driverNameMiddle",
                driverNameMiddle);
        if(driverNameLast != null && !driverNameLast.equals("")) request.put("driverNameLast",
                driverNameLast);
        // Used when setting teamName
        if(teamName != null && !teamName.equals("")) request.put("teamName", teamName);

        SharedPreferences prefs = AppHelper.getPreferences(context);
        // An absent playerId reads as "", and that empty value is still sent below as gpUserId.
        String gpPlayerId = prefs.getString("playerId", "");
        // The signature is the first eight characters of the MD5 hex of the player id followed by
        // the gpsignature string resource; substring throws if md5Hex returns fewer than eight
        // characters.
        String gpSignature = AppHelper.md5Hex(gpPlayerId + context.getString(R.string.gpsignature)).substring(0, 8);

        boolean enableGamesTestingSignature = Countries.server == ServerEnvironment.Beta
                || Countries.server == ServerEnvironment.Alpha;

        // With deleteGpUser set on any other server, control falls through to the else branch,
        // which sends the normal player id and signature.
        if(deleteGpUser && enableGamesTestingSignature)
        {
            // Deleting the Google Play signature is only allowed on the beta and alpha servers
            request.put("gpUserId", "DELETE");
        }

        else
        {
            request.put("gpUserId", gpPlayerId);
            request.put("gpSignature", gpSignature);
        }

        // Add app version to request
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, versionCode 42 and versionName "1.3" give "vc42-vn1.3".
            String appVersion = "vc" + pi.versionCode + "-vn" + pi.versionName;
            request.put("appVersion", appVersion);
        }

        catch(PackageManager.NameNotFoundException ex)
        {
            // If the package lookup fails, the request still goes out, only without appVersion.
            AppHelper.logCritical("Error while getting packageName | versionName | versionCode");
            ex.printStackTrace();
        }

        response = ApiRequests.sendRequest(context, "updateLastActivity", request);
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        // The result is read before the early return, so the cast runs even when the reply is then
        // ignored.
        int resultCode = (int)response.get("result");
        // If user is deleting Google Play signature or disconnecting (Facebook unlink, logout), it's not
        // necessary to do anything with the result
        if(deleteGpUser || disconnect) return;

        // Codes other than those listed below are dropped without any action.
        switch(resultCode)
        {
            case 201:
                SharedPreferences.Editor editor = AppHelper.getPreferences(context).edit();
                // commit writes synchronously on the main thread; lastActivityUpdate is stored
                // only once the server has accepted it with 201.
                editor.putString("lastActivityUpdate", lastActivityUpdate).commit();

                if(broadcastResult)
                {
                    Intent intent = new Intent("com.selvinex.POST_DATA");
                    intent.putExtra("resultCode", resultCode);
                    context.sendBroadcast(intent);
                }

                // teamName is saved only when it was set through setTeamName and is non-empty,
                // which matches the condition under which it was sent.
                if(teamName != null && !teamName.equals(""))
                        AppHelper.getPreferences(context).edit().putString("teamName", teamName).apply();
                break;

            // Codes 400 and 401 only show the raw code in a toast, such as "resultCode: 401";
            // nothing is broadcast.
            case 400:
                Toast.makeText(context, "resultCode: " + resultCode, Toast.LENGTH_SHORT).show();
                break;

            case 401:
                Toast.makeText(context, "resultCode: " + resultCode, Toast.LENGTH_SHORT).show();
                break;

            // 403 and 409 are broadcast even when broadcastResult is false.
            case 403:
            case 409:
                Intent intent = new Intent("com.selvinex.POST_DATA");
                intent.putExtra("resultCode", resultCode);
                context.sendBroadcast(intent);
                break;
        }
    }

    /**
     * The setters can change any constructed task but must run before execute, because the request
     * is built from the fields only inside doInBackground.
     */
    public UpdateLastActivityTask setAuthToken(String authToken)
    {
        this.authToken = authToken;
        return this;
    }

    public UpdateLastActivityTask setLastActivityUpdate(String lastActivityUpdate)
    {
        this.lastActivityUpdate = lastActivityUpdate;
        return this;
    }

    public UpdateLastActivityTask setPushToken(String pushToken)
    {
        this.pushToken = pushToken;
        return this;
    }

    public UpdateLastActivityTask setPushReceiveRaces(boolean pushReceiveRaces)
    {
        this.pushReceiveRaces = pushReceiveRaces ? 1 : 0;
        return this;
    }

    public UpdateLastActivityTask setPushReceiveNews(boolean pushReceiveNews)
    {
        this.pushReceiveNews = pushReceiveNews ? 1 : 0;
        return this;
    }

    public UpdateLastActivityTask setPushReceiveAffiliation(boolean pushReceiveAffiliation)
    {
        this.pushReceiveAffiliation = pushReceiveAffiliation ? 1 : 0;
        return this;
    }

    public UpdateLastActivityTask setPushReceiveOffers(boolean pushReceiveOffers)
    {
        this.pushReceiveOffers = pushReceiveOffers ? 1 : 0;
        return this;
    }

    public UpdateLastActivityTask setBroadcastResult(boolean broadcastResult)
    {
        this.broadcastResult = broadcastResult;
        return this;
    }

    /**
     * Affects the request only on beta or alpha servers, but it always makes onResult ignore the
     * reply.
     */
    public UpdateLastActivityTask setDeleteGpUser(boolean deleteGpUser)
    {
        this.deleteGpUser = deleteGpUser;
        return this;
    }

    public UpdateLastActivityTask setDisconnect(boolean disconnect)
    {
        this.disconnect = disconnect;
        return this;
    }

    public UpdateLastActivityTask setTeamName(String teamName)
    {
        this.teamName = teamName;
        return this;
    }
}
