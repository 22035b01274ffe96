/*
 * Asks the server to refresh the user's Facebook friends using only the auth token:
 * "updateFacebookFriends" is sent on a worker thread. On the main thread the result code is
 * broadcast under the "com.selvinex.POST_DATA" action.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class UpdateFacebookFriendsTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String authToken;

    private Map<String, Object> response;

    @Override
    protected Void doInBackground(Void... params)
    {
        return updateFacebookFriends(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }

    public UpdateFacebookFriendsTask()
    {

    }

    public UpdateFacebookFriendsTask(Context context, String authToken)
    {
        this.context = context;
        this.authToken = authToken;
    }

    protected Void updateFacebookFriends(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("authToken", authToken);

        response = ApiRequests.sendRequest(context, "updateFacebookFriends", request);
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        // The broadcast carries only the result code, with no extra naming this request, on the
        // same action that other tasks here also use.
        int resultCode = (int)response.get("result");

        Intent intent = new Intent("com.selvinex.POST_DATA");
        intent.putExtra("resultCode", resultCode);
        context.sendBroadcast(intent);
    }
}
