package com.selvinex.util;

import android.content.Context;

import com.google.b.i;
import com.google.b.o;

import f.k;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a method name to one call on the shared API service and packs the outcome into a map with a
 * "result" key and, where the case sets it, a "payload" key. Each name needs its own case here and
 * its own method on the service. Most cases share the same shape, and only three also keep a
 * payload on the other branch.
 */
public class ApiRequests {

    // Returns null when no network connection is available
    public static Map<String, Object> sendRequest(Context activity, String method, HashMap<String, Object> parameters) {
        // Stays null unless the network check passes. A null map means dispatchRequest was never
        // called, so callers must null-check it before reading any key.
        Map<String, Object> results        = null;

        // The check runs before every request, so an offline device never reaches the service and
        // never gets a 400 from the catch below.
        if (AppHelper.isNetworkActive(activity)) {
            results = dispatchRequest(activity, method, parameters);
        }

        return results;
    }

    /**
     * Builds a fresh map on each call. "result" holds whatever a() returns on the response, or 400
     * when a JSONException or IOException is caught. "payload" is present only where a branch
     * below sets it, so callers must treat a missing payload as a normal outcome.
     */
    private static Map<String, Object> dispatchRequest(Context activity, String method, HashMap<String, Object> parameters) {
        // Created before the try so the catch can still record a result, and the returned map is
        // never null.
        Map<String, Object> results        =  new HashMap<>();

        try {
            // A method name with no matching case returns this map empty, with no "result" key at
            // all. A null method throws NullPointerException from the switch, and that exception
            // is not among the ones caught below.
            switch (method) {
                case "buyCarUpgrade": {
                    k<o> response = ApiClient.getApiService().buyCarUpgrade(parameters).a();
                    // The body from c() is turned back into text and reparsed as an org.json
                    // object. When b() is false, this case and every case with the same shape
                    // store only the result, with no "payload" key.
                    if (response.b()) {
                        // If this parse throws, "result" has not been set yet, and the catch fills
                        // it with 400, leaving no payload.
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    // Put after the payload on every path, so a stored result from a() means the
                    // payload step has already finished without throwing.
                    results.put("result", response.a());
                    break;
                }
                case "buyHqUpgrade": {
                    k<o> response = ApiClient.getApiService().buyHqUpgrade(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "buyPractiseLaps": {
                    k<o> response = ApiClient.getApiService().buyPractiseLaps(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "postCarColors": {
                    k<o> response = ApiClient.getApiService().postCarColors(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "forgotPassword": {
                    k<o> response = ApiClient.getApiService().forgotPassword(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getAuctionDetails": {
                    k<o> response = ApiClient.getApiService().getAuctionDetails(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getAuctions": {
                    k<o> response = ApiClient.getApiService().getAuctions(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getBasicData": {
                    k<o> response = ApiClient.getApiService().getBasicData(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getCalendar": {
                    k<o> response = ApiClient.getApiService().getCalendar(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getCarUpgrades": {
                    k<o> response = ApiClient.getApiService().getCarUpgrades(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getContractInfo": {
                    k<o> response = ApiClient.getApiService().getContractInfo(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getCreditModes": {
                    k<o> response = ApiClient.getApiService().getCreditModes(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getDriverInfo": {
                    k<o> response = ApiClient.getApiService().getDriverInfo(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getFacebookStandings": {
                    // The two standings calls use a different response type. When b() is true the
                    // payload is a JSONArray, and otherwise it is a JSONObject read from d().g().
                    // Callers must check the payload's type before casting it.
                    k<i> response = ApiClient.getApiService().getFacebookStandings(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONArray(response.c().toString()));
                    }
                    else {
                        // Unlike most cases, the body from d().g() is kept as the payload here, so
                        // it reaches the caller. Text that is not a JSON object throws
                        // JSONException and ends as result 400.
                        results.put("payload", new JSONObject(response.d().g()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getFinances": {
                    k<o> response = ApiClient.getApiService().getFinances(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getHqInfo": {
                    k<o> response = ApiClient.getApiService().getHqInfo(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getHqUpgrades": {
                    k<o> response = ApiClient.getApiService().getHqUpgrades(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getInvestments": {
                    k<o> response = ApiClient.getApiService().getInvestments(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getNews": {
                    k<o> response = ApiClient.getApiService().getNews(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getPractiseSession": {
                    k<o> response = ApiClient.getApiService().getPractiseSession(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getPractiseTracks": {
                    k<o> response = ApiClient.getApiService().getPractiseTracks(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getPrizes": {
                    k<o> response = ApiClient.getApiService().getPrizes(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getRaceGrid": {
                    k<o> response = ApiClient.getApiService().getRaceGrid(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getRaceInfo": {
                    k<o> response = ApiClient.getApiService().getRaceInfo(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getRaceLive": {
                    k<o> response = ApiClient.getApiService().getRaceLive(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getRaceQualify": {
                    k<o> response = ApiClient.getApiService().getRaceQualify(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getStaff": {
                    k<o> response = ApiClient.getApiService().getStaff(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getStaffInfo": {
                    k<o> response = ApiClient.getApiService().getStaffInfo(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getStandings": {
                    k<o> response = ApiClient.getApiService().getStandings(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getStandingsChart": {
                    k<o> response = ApiClient.getApiService().getStandingsChart(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getTeamInfo": {
                    k<o> response = ApiClient.getApiService().getTeamInfo(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "getWorldStandings": {
                    // Same split as the other standings case: a JSONArray when b() is true, and a
                    // JSONObject from d().g() otherwise.
                    k<i> response = ApiClient.getApiService().getWorldStandings(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONArray(response.c().toString()));
                    }
                    else {
                        results.put("payload", new JSONObject(response.d().g()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "inviteFriends": {
                    k<o> response = ApiClient.getApiService().inviteFriends(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "launchPractiseLap": {
                    k<o> response = ApiClient.getApiService().launchPractiseLap(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "launchQualifyLap": {
                    k<o> response = ApiClient.getApiService().launchQualifyLap(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "loginUser": {
                    // Among the cases that parse c() as an object, this is the only one that also
                    // keeps the d().g() body as payload when b() is false. Its caller therefore
                    // gets a payload on both branches unless parsing throws.
                    k<o> response = ApiClient.getApiService().loginUser(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    else {
                        results.put("payload", new JSONObject(response.d().g()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "postAffiliateAnswer": {
                    k<o> response = ApiClient.getApiService().postAffiliateAnswer(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "postAffiliateRequest": {
                    k<o> response = ApiClient.getApiService().postAffiliateRequest(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "postAuctionBid": {
                    k<o> response = ApiClient.getApiService().postAuctionBid(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "postAuctionBuyNow": {
                    k<o> response = ApiClient.getApiService().postAuctionBuyNow(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "postInvestment": {
                    k<o> response = ApiClient.getApiService().postInvestment(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "processIAP": {
                    k<o> response = ApiClient.getApiService().processIAP(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "resetPassword": {
                    k<o> response = ApiClient.getApiService().resetPassword(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "setAuctionFavorited": {
                    k<o> response = ApiClient.getApiService().setAuctionFavorited(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "setRaceSetup": {
                    k<o> response = ApiClient.getApiService().setRaceSetup(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "signContract": {
                    k<o> response = ApiClient.getApiService().signContract(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "signupUser": {
                    k<o> response = ApiClient.getApiService().signupUser(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "updateFacebookFriends": {
                    k<o> response = ApiClient.getApiService().updateFacebookFriends(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                case "updateLastActivity": {
                    k<o> response = ApiClient.getApiService().updateLastActivity(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
                // Case order in a string switch has no effect, so new names can go anywhere in it.
                case "getDailyTicket": {
                    k<o> response = ApiClient.getApiService().getDailyTicket(parameters).a();
                    if (response.b()) {
                        results.put("payload", new JSONObject(response.c().toString()));
                    }
                    results.put("result", response.a());
                    break;
                }
            }
        }
        catch (JSONException | IOException e) {
            // The trace is only printed. The caller sees nothing of the exception except the 400
            // stored below.
            e.printStackTrace();
            // Stored under the same key the success path fills from a(), so callers read both
            // outcomes through one lookup. The payload is absent here, because every parse that
            // can throw runs before any put in its case.
            results.put("result", 400);
        }

        // Never null here, but it may be empty when the method name matched no case.
        return results;
    }

}
