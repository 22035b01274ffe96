/*
 * Signs a contract of a given type and id: the "signContract" request carries the auth token,
 * contract type and contract id (as a string), and the reply's result code is broadcast under
 * "com.selvinex.SIGN_CONTRACT". All of this happens inside doInBackground on the worker thread,
 * with no onPostExecute step.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class SignContractTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String authToken;
    private String contractType;
    private int contractId;

    @Override
    protected Void doInBackground(Void... params)
    {
        return signContract(params);
    }

    public SignContractTask()
    {

    }

    public SignContractTask(Context context, String authToken, String contractType, int contractId)
    {
        this.context = context;
        this.authToken = authToken;
        this.contractType = contractType;
        this.contractId = contractId;
    }

    protected Void signContract(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("authToken", authToken);
        request.put("contractType", contractType);
        request.put("contractId", Integer.toString(contractId));

        Map<String, Object> response = ApiRequests.sendRequest(context, "signContract", request);
        // The response is local, so nothing of the reply outlives this method except the result
        // code in the broadcast.
        int resultCode = (int)response.get("result");

        Intent intent = new Intent("com.selvinex.SIGN_CONTRACT");
        intent.putExtra("resultCode", resultCode);
        context.sendBroadcast(intent);

        return null;
    }
}
