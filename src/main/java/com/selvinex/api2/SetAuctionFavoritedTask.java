/*
 * Sets the favourite flag of the auction entry identified by staffId: the "setAuctionFavorited"
 * request with the auth token, staff id and flag runs on a worker thread. On the main thread the
 * result code is broadcast under "com.selvinex.GET_DATA", tagged with
 * AuctionDetails.RequestType.SET_FAVORITE.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.AuctionDetails;
import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class SetAuctionFavoritedTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String authToken;
    private int staffId;
    /**
     * Held as 0 or 1 because the server receives it as the string "0" or "1"; the constructor maps
     * true to 1 and false to 0.
     */
    private int favorited;

    private Map<String, Object> response;

    @Override
    protected Void doInBackground(Void... params)
    {
        return sendFavorite(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }

    public SetAuctionFavoritedTask()
    {

    }

    public SetAuctionFavoritedTask(Context context, String authToken, int staffId, boolean favorited)
    {
        this.context = context;
        this.authToken = authToken;
        this.staffId = staffId;
        this.favorited = favorited ? 1 : 0;
    }

    protected Void sendFavorite(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("authToken", authToken);
        request.put("staffId", Integer.toString(staffId));
        request.put("favorited", Integer.toString(favorited));

        response = ApiRequests.sendRequest(context, "setAuctionFavorited", request);
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        int resultCode = (int)response.get("result");

        Intent intent = new Intent("com.selvinex.GET_DATA");
        intent.putExtra("resultCode", resultCode);
        // The type extra tells this reply apart on the GET_DATA action, because that action
        // carries no request-specific name of its own.
        intent.putExtra("type", AuctionDetails.RequestType.SET_FAVORITE);
        context.sendBroadcast(intent);
    }
}
