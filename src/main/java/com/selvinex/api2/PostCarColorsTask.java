/*
 * Sends the two car colours in a "postCarColors" request and broadcasts the reply's result code
 * under "com.selvinex.CHANGE_CAR_COLORS". There is no onPostExecute, so the request, the reading
 * of the result and the broadcast all happen inside doInBackground on the worker thread.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class PostCarColorsTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String authToken;
    private String color1;
    private String color2;

    private Map<String, Object> response;

    @Override
    protected Void doInBackground(Void... params)
    {
        return postCarColors(params);
    }

    public PostCarColorsTask()
    {

    }

    public PostCarColorsTask(Context context, String authToken, String color1, String color2)
    {
        this.context = context;
        this.authToken = authToken;
        this.color1 = color1;
        this.color2 = color2;
    }

    protected Void postCarColors(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("authToken", authToken);
        // Both colours are passed through exactly as the caller gave them; their format is left to
        // the caller and the server.
        request.put("color1", color1);
        request.put("color2", color2);

        response = ApiRequests.sendRequest(context, "postCarColors", request);
        int resultCode = (int)response.get("result");

        Intent intent = new Intent("com.selvinex.CHANGE_CAR_COLORS");
        intent.putExtra("resultCode", resultCode);
        context.sendBroadcast(intent);

        return null;
    }
}
