/*
 * Buys practice laps for one track: a "buyPractiseLaps" request with the auth token and track id
 * is sent on a worker thread, and the reply is kept in response. On the main thread the reply's
 * result code is broadcast with the action "com.selvinex.BUY_PRACTICE_LAPS".
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class BuyPractiseLapsTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String authToken;
    private int trackId;

    private Map<String, Object> response;

    @Override
    protected Void doInBackground(Void... params)
    {
        return sendPractiseLaps(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }

    public BuyPractiseLapsTask()
    {

    }

    public BuyPractiseLapsTask(Context context, String authToken, int trackId)
    {
        this.context = context;
        this.authToken = authToken;
        this.trackId = trackId;
    }

    protected Void sendPractiseLaps(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("authToken", authToken);
        // The track id goes out as a string, so 12 becomes "12".
        request.put("trackId", Integer.toString(trackId));

        response = ApiRequests.sendRequest(context, "buyPractiseLaps", request);
        return null;
    }

    protected void onResult(Void result)
    {
        // Runs only after sendPractiseLaps has filled response, so the field is read only once the
        // request has returned.
        super.onPostExecute(result);
        int resultCode = (int)response.get("result");

        Intent intent = new Intent("com.selvinex.BUY_PRACTICE_LAPS");
        intent.putExtra("resultCode", resultCode);
        context.sendBroadcast(intent);
    }
}
