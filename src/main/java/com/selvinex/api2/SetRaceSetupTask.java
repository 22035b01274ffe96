/*
 * Submits a car setup for one race: the race id and all six setup values go out as decimal strings
 * in a "setRaceSetup" request, and the reply's result code is broadcast under
 * "com.selvinex.SET_RACE_SETUP". The request, the reading of the result and the broadcast all run
 * inside doInBackground on the worker thread; there is no onPostExecute, and the reply is held
 * only in a local variable.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class SetRaceSetupTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String authToken;

    private int raceId;
    private int setupWing;
    private int setupSuspensions;
    private int setupTyres;
    private int setupStyle;
    private int setupGear;
    /**
     * Stays 0 for the no-argument constructor; the full constructor always overwrites it.
     */
    private int setupPitstops = 0;

    @Override
    protected Void doInBackground(Void... params)
    {
        return sendRaceSetup(params);
    }

    public SetRaceSetupTask()
    {

    }

    public SetRaceSetupTask(Context context, String authToken, int raceId, int setupWing, int setupSuspension,
                            int setupTyres, int setupStyle, int setupGear, int setupPitstops)
    {
        this.context = context;
        this.authToken = authToken;
        this.raceId = raceId;
        this.setupWing = setupWing;
        // The parameter is named setupSuspension, but it fills setupSuspensions, which is sent
        // under the key "setupSuspensions".
        this.setupSuspensions = setupSuspension;
        this.setupTyres = setupTyres;
        this.setupStyle = setupStyle;
        this.setupGear = setupGear;
        this.setupPitstops = setupPitstops;
    }

    protected Void sendRaceSetup(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("authToken", authToken);
        request.put("raceId", Integer.toString(raceId));
        request.put("setupWing", Integer.toString(setupWing));
        request.put("setupSuspensions", Integer.toString(setupSuspensions));
        request.put("setupTyres", Integer.toString(setupTyres));
        request.put("setupStyle", Integer.toString(setupStyle));
        request.put("setupGear", Integer.toString(setupGear));
        request.put("setupPitstops", Integer.toString(setupPitstops));

        Map<String, Object> response = ApiRequests.sendRequest(context, "setRaceSetup", request);
        // The cast needs an Integer under "result"; if the cast fails, the task ends without any
        // broadcast.
        int resultCode = (int)response.get("result");

        Intent intent = new Intent("com.selvinex.SET_RACE_SETUP");
        intent.putExtra("resultCode", resultCode);
        context.sendBroadcast(intent);
        return null;
    }
}
