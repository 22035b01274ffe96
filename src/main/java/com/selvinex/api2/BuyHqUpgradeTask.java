/*
 * Buys an HQ upgrade: doInBackground sends a "buyHqUpgrade" request with the auth token, HQ type
 * and level on a worker thread and keeps the reply in response. onPostExecute then runs on the
 * main thread, reads the reply's result code and broadcasts it under the action
 * "com.selvinex.POST_DATA".
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class BuyHqUpgradeTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String authToken;
    private String hqType;
    private int level;

    private Map<String, Object> response;

    @Override
    protected Void doInBackground(Void... params)
    {
        return sendHqUpgrade(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }

    public BuyHqUpgradeTask()
    {

    }

    public BuyHqUpgradeTask(Context context, String authToken, String hqType, int level)
    {
        this.context = context;
        this.authToken = authToken;
        this.hqType = hqType;
        this.level = level;
    }

    protected Void sendHqUpgrade(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("authToken", authToken);
        request.put("hqType", hqType);
        // The level is sent as a decimal string, so level 3 goes out as "3".
        request.put("level", Integer.toString(level));

        response = ApiRequests.sendRequest(context, "buyHqUpgrade", request);
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        // The "result" entry must hold an Integer; a null or a value of another type makes this
        // unboxing cast throw before any broadcast is sent.
        int resultCode = (int)response.get("result");

        Intent intent = new Intent("com.selvinex.POST_DATA");
        intent.putExtra("resultCode", resultCode);
        context.sendBroadcast(intent);
    }
}
