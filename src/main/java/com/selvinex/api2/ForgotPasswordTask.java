/*
 * Asks the server to send a password reset code to an email address: the "forgotPassword" request
 * runs on a worker thread. Then, on the main thread, the progress dialog passed in by the caller
 * is dismissed and a toast is shown on success.
 */
package com.selvinex.api2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selvinex.R;
import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String email;
    private ProgressDialog progressDialog;

    private Map<String, Object> response;

    @Override
    protected Void doInBackground(Void... params)
    {
        return forgotPassword(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }

    public ForgotPasswordTask()
    {

    }

    public ForgotPasswordTask(Context context, String email, ProgressDialog progressDialog)
    {
        this.context = context;
        this.email = email;
        this.progressDialog = progressDialog;
    }

    protected Void forgotPassword(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("email", email);

        response = ApiRequests.sendRequest(context, "forgotPassword", request);
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        int resultCode = (int)response.get("result");
        // Dismissed before the switch, so the dialog closes for every result code and not only for
        // 200.
        progressDialog.dismiss();

        switch(resultCode)
        {
            // Only 200 is handled; any other code closes the dialog without a message.
            case 200:
                Toast.makeText(context, context.getString(R.string.reset_code_sent), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
