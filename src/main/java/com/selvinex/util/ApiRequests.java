/*
 * Sends one named request through the service from ApiClient.getApiService() and returns the
 * outcome as a plain map, with a "result" status code and, on some paths, a "payload" parsed into
 * org.json types. sendRequest is the entry point: it checks connectivity through AppHelper and
 * only then calls dispatchRequest. dispatchRequest picks the service method by matching the method
 * string, runs it synchronously with execute(), and converts the Gson body into a JSONObject or
 * JSONArray. Both methods are static and each dispatch fills its own map, so no state is shared
 * between calls. Because execute() blocks until the response arrives or fails, the calling thread
 * waits for the whole exchange.
 */
package com.selvinex.util;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so it is used without an instance and keeps nothing
 * between requests.
 */
public class ApiRequests {

    // Returns null when no network connection is available
    public static Map<String, Object> sendRequest(Context context, String method, HashMap<String, Object> parameters) {
        // Starts as null and is replaced only when the connectivity check passes. A null return
        // therefore means no request was attempted, while a non-null map means dispatch ran, even
        // if it ended in an error.
        Map<String, Object> results        = null;

        // Connectivity is checked once, before dispatch. If the link drops after this point,
        // execute() fails with an IOException inside dispatchRequest, and the caller gets a map
        // with result 400 instead of null.
        if (AppHelper.isNetworkActive(context)) {
            results = dispatchRequest(context, method, parameters);
        }

        return results;
    }

    /**
     * Builds a fresh map on each call. "result" holds whatever code() returns on the response, or 400
     * when a JSONException or IOException is caught. "payload" is present only where a branch
     * below sets it, so callers must treat a missing payload as a normal outcome.
     */
    private static Map<String, Object> dispatchRequest(Context context, String method, HashMap<String, Object> parameters) {
        // Local to this call and returned as is, with no other reference kept by this class, so
        // callers may change it freely.
        Map<String, Object> results        =  new HashMap<>();

        // The try wraps both the network call and the parsing in each case. Only JSONException and
        // IOException are caught below, so any other exception raised in a case leaves this method
        // and sendRequest unhandled.
        try {
            // Matching uses String.equals, so names are case-sensitive and must be exact. There is
            // no default branch: a name with no case, such as "getnews", skips the switch and
            // returns an empty map with no "result" key. A null method throws NullPointerException
            // when the switch evaluates it, and the catch does not handle that.
            switch (method) {
                case "buyCarUpgrade": {
                    // Each case fetches the service from ApiClient and passes the parameters map
                    // straight to the matching service method. execute() sends the request on the
                    // current thread and returns once the response is complete; a transport
                    // failure throws IOException, which lands in the catch below.
                    Response<JsonObject> response = ApiClient.getApiService().buyCarUpgrade(parameters).execute();
                    // The body from body() is turned back into text and reparsed as an org.json
                    // object. When isSuccessful() is false, this case and every case with the same shape
                    // store only the result, with no "payload" key.
                    if (response.isSuccessful()) {
                        // Even with a 2xx code, body text that new JSONObject cannot parse as an
                        // object throws here, so the caller sees result 400 rather than the
                        // server's status. Example: a 200 with a parsable body gives a payload
                        // plus result 200, while a 404 skips this line and gives result 404 alone.
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    // Put after the payload on every path, so a stored result from code() means the
                    // payload step has already finished without throwing.
                    results.put("result", response.code());
                    // The break is required. Without it, control would fall into the next case,
                    // send a second request and overwrite "result" with that call's code.
                    break;
                }
                // This case and the rest of the switch repeat the steps of the first case:
                // execute, parse body() on success, store code(), break. Only the two standings
                // cases and loginUser depart from this, by also reading the error body.
                case "buyHqUpgrade": {
                    Response<JsonObject> response = ApiClient.getApiService().buyHqUpgrade(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "buyPractiseLaps": {
                    Response<JsonObject> response = ApiClient.getApiService().buyPractiseLaps(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "postCarColors": {
                    Response<JsonObject> response = ApiClient.getApiService().postCarColors(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                // As in the other plain cases, a failed call here keeps no payload, so any error
                // text the server sent is dropped and only code() reaches the caller.
                case "forgotPassword": {
                    Response<JsonObject> response = ApiClient.getApiService().forgotPassword(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getAuctionDetails": {
                    Response<JsonObject> response = ApiClient.getApiService().getAuctionDetails(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getAuctions": {
                    Response<JsonObject> response = ApiClient.getApiService().getAuctions(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getBasicData": {
                    Response<JsonObject> response = ApiClient.getApiService().getBasicData(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getCalendar": {
                    Response<JsonObject> response = ApiClient.getApiService().getCalendar(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getCarUpgrades": {
                    Response<JsonObject> response = ApiClient.getApiService().getCarUpgrades(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getContractInfo": {
                    Response<JsonObject> response = ApiClient.getApiService().getContractInfo(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getCreditModes": {
                    Response<JsonObject> response = ApiClient.getApiService().getCreditModes(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getDriverInfo": {
                    Response<JsonObject> response = ApiClient.getApiService().getDriverInfo(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getFacebookStandings": {
                    // The two standings calls use a different response type. When isSuccessful() is true the
                    // payload is a JSONArray, and otherwise it is a JSONObject read from errorBody().string().
                    // Callers must check the payload's type before casting it.
                    Response<JsonArray> response = ApiClient.getApiService().getFacebookStandings(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONArray(response.body().toString()));
                    }
                    else {
                        // Unlike most cases, the body from errorBody().string() is kept as the payload here, so
                        // it reaches the caller. Text that is not a JSON object throws
                        // JSONException and ends as result 400.
                        results.put("payload", new JSONObject(response.errorBody().string()));
                    }
                    // On a failed call this line runs only after the error body has parsed. For
                    // example, a 404 whose error body is a JSON object yields that object as
                    // payload and 404 as result.
                    results.put("result", response.code());
                    break;
                }
                case "getFinances": {
                    Response<JsonObject> response = ApiClient.getApiService().getFinances(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getHqInfo": {
                    Response<JsonObject> response = ApiClient.getApiService().getHqInfo(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getHqUpgrades": {
                    Response<JsonObject> response = ApiClient.getApiService().getHqUpgrades(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getInvestments": {
                    Response<JsonObject> response = ApiClient.getApiService().getInvestments(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getNews": {
                    Response<JsonObject> response = ApiClient.getApiService().getNews(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getPractiseSession": {
                    Response<JsonObject> response = ApiClient.getApiService().getPractiseSession(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getPractiseTracks": {
                    Response<JsonObject> response = ApiClient.getApiService().getPractiseTracks(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getPrizes": {
                    Response<JsonObject> response = ApiClient.getApiService().getPrizes(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getRaceGrid": {
                    Response<JsonObject> response = ApiClient.getApiService().getRaceGrid(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getRaceInfo": {
                    Response<JsonObject> response = ApiClient.getApiService().getRaceInfo(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getRaceLive": {
                    Response<JsonObject> response = ApiClient.getApiService().getRaceLive(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getRaceQualify": {
                    Response<JsonObject> response = ApiClient.getApiService().getRaceQualify(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getStaff": {
                    Response<JsonObject> response = ApiClient.getApiService().getStaff(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getStaffInfo": {
                    Response<JsonObject> response = ApiClient.getApiService().getStaffInfo(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                // Despite the similar name, this case uses the JsonObject shape: its payload is a
                // JSONObject and is present only on success, unlike the two standings cases that
                // read the error body.
                case "getStandings": {
                    Response<JsonObject> response = ApiClient.getApiService().getStandings(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getStandingsChart": {
                    Response<JsonObject> response = ApiClient.getApiService().getStandingsChart(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getTeamInfo": {
                    Response<JsonObject> response = ApiClient.getApiService().getTeamInfo(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "getWorldStandings": {
                    // Same split as the other standings case: a JSONArray when isSuccessful() is true, and a
                    // JSONObject from errorBody().string() otherwise.
                    Response<JsonArray> response = ApiClient.getApiService().getWorldStandings(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONArray(response.body().toString()));
                    }
                    else {
                        // string() reads the whole error body and closes it, so the body can be
                        // read only once; the parsed object stored here is the only copy left for
                        // later use.
                        results.put("payload", new JSONObject(response.errorBody().string()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "inviteFriends": {
                    Response<JsonObject> response = ApiClient.getApiService().inviteFriends(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "launchPractiseLap": {
                    Response<JsonObject> response = ApiClient.getApiService().launchPractiseLap(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "launchQualifyLap": {
                    Response<JsonObject> response = ApiClient.getApiService().launchQualifyLap(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "loginUser": {
                    // Among the cases that parse body() as an object, this is the only one that also
                    // keeps the errorBody().string() body as payload when isSuccessful() is false. Its caller therefore
                    // gets a payload on both branches unless parsing throws.
                    Response<JsonObject> response = ApiClient.getApiService().loginUser(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    else {
                        // An error body that is not a JSON object makes this constructor throw
                        // JSONException. The login then reports result 400 with no payload,
                        // whatever status the server sent.
                        results.put("payload", new JSONObject(response.errorBody().string()));
                    }
                    // Example: a 401 whose error body is a JSON object ends with that object under
                    // "payload" and 401 under "result", so the caller can read the server's
                    // message as well as the status.
                    results.put("result", response.code());
                    break;
                }
                case "postAffiliateAnswer": {
                    Response<JsonObject> response = ApiClient.getApiService().postAffiliateAnswer(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "postAffiliateRequest": {
                    Response<JsonObject> response = ApiClient.getApiService().postAffiliateRequest(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "postAuctionBid": {
                    Response<JsonObject> response = ApiClient.getApiService().postAuctionBid(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "postAuctionBuyNow": {
                    Response<JsonObject> response = ApiClient.getApiService().postAuctionBuyNow(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "postInvestment": {
                    Response<JsonObject> response = ApiClient.getApiService().postInvestment(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "processIAP": {
                    Response<JsonObject> response = ApiClient.getApiService().processIAP(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "resetPassword": {
                    Response<JsonObject> response = ApiClient.getApiService().resetPassword(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "setAuctionFavorited": {
                    Response<JsonObject> response = ApiClient.getApiService().setAuctionFavorited(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "setRaceSetup": {
                    Response<JsonObject> response = ApiClient.getApiService().setRaceSetup(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "signContract": {
                    Response<JsonObject> response = ApiClient.getApiService().signContract(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "signupUser": {
                    // Unlike loginUser, a failed signup keeps no error body, so the caller sees
                    // only the status code.
                    Response<JsonObject> response = ApiClient.getApiService().signupUser(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "updateFacebookFriends": {
                    Response<JsonObject> response = ApiClient.getApiService().updateFacebookFriends(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                case "updateLastActivity": {
                    Response<JsonObject> response = ApiClient.getApiService().updateLastActivity(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    break;
                }
                // This case is placed last, but it matches like every other. Labels in a String
                // switch are unique, so their order has no effect on which case runs.
                case "getDailyTicket": {
                    Response<JsonObject> response = ApiClient.getApiService().getDailyTicket(parameters).execute();
                    if (response.isSuccessful()) {
                        results.put("payload", new JSONObject(response.body().toString()));
                    }
                    results.put("result", response.code());
                    // No case follows, so this break is not needed to stop fall-through. It keeps
                    // the case the same shape as the rest, so a case added below stays separate.
                    break;
                }
            }
        }
        catch (JSONException | IOException e) {
            // printStackTrace() writes the exception to standard error and nothing rethrows it, so
            // the caller learns of the failure only through the result value stored next.
            e.printStackTrace();
            // Stored under the same key the success path fills from code(), so callers read both
            // outcomes through one lookup. The payload is absent here, because every parse that
            // can throw runs before any put in its case.
            results.put("result", 400);
        }

        // Never null here, so a null seen by a caller always comes from the offline path in
        // sendRequest.
        return results;
    }

}
