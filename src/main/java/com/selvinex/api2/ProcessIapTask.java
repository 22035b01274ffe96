/*
 * Reports an in-app purchase to the server: the "processIAP" request carries the auth token,
 * purchase type, purchase data, its signature and an optional sponsor, and it runs on a worker
 * thread. On the main thread the reply's result code is broadcast under "com.selvinex.POST_DATA",
 * together with the request code set by setRequestCode and the original purchase data, so a
 * receiver can match the reply to the purchase it started.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class ProcessIapTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String authToken;
    private String type;
    private String purchaseData;
    private String dataSignature;
    private String sponsor;

    private Map<String, Object> response;
    /**
     * Never sent to the server; it is only echoed back in the broadcast, and it stays 0 unless
     * setRequestCode is called before execute.
     */
    private int requestCode;

    @Override
    protected Void doInBackground(Void... params)
    {
        return processIap(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }

    public ProcessIapTask()
    {

    }

    public ProcessIapTask(Context context, String authToken, String type, String purchaseData, String dataSignature)
    {
        this.context = context;
        this.authToken = authToken;
        this.type = type;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
    }

    /**
     * Same as the five-argument constructor, plus a sponsor that is sent only when it is
     * non-empty.
     */
    public ProcessIapTask(Context context, String authToken, String type, String purchaseData, String dataSignature,
                          String sponsor)
    {
        this.context = context;
        this.authToken = authToken;
        this.type = type;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.sponsor = sponsor;
    }

    protected Void processIap(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("authToken", authToken);
        request.put("type", type);
        request.put("purchaseData", purchaseData);
        request.put("dataSignature", dataSignature);
        // A null or empty sponsor leaves the key out of the request entirely.
        if(sponsor != null && !sponsor.equals("")) request.put("sponsor", sponsor);

        response = ApiRequests.sendRequest(context, "processIAP", request);
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        int resultCode = (int)response.get("result");

        Intent intent = new Intent("com.selvinex.POST_DATA");
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("purchaseData", purchaseData);
        context.sendBroadcast(intent);
    }

    public void setRequestCode(int requestCode)
    {
        this.requestCode = requestCode;
    }
}
