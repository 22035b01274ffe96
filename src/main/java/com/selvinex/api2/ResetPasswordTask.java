/*
 * Sets a new password from the email, reset token and new password: the "resetPassword" request
 * runs on a worker thread. Then, on the main thread, the caller's progress dialog is dismissed and
 * the result code picks a toast message.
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

public class ResetPasswordTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String token;
    private String email;
    private String password;
    private ProgressDialog progressDialog;

    private Map<String, Object> response;

    @Override
    protected Void doInBackground(Void... params)
    {
        return resetPassword(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }

    public ResetPasswordTask()
    {

    }

    /**
     * The parameters come in the order email then token, while the fields are declared token then
     * email; the assignments match by name, so callers must pass the email first.
     */
    public ResetPasswordTask(Context context, String email, String token, String password,
                             ProgressDialog progressDialog)
    {
        this.context = context;
        this.token = token;
        this.email = email;
        this.password = password;
        this.progressDialog = progressDialog;
    }

    protected Void resetPassword(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("email", email);
        request.put("token", token);
        request.put("password", password);

        response = ApiRequests.sendRequest(context, "resetPassword", request);
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        int resultCode = (int)response.get("result");
        // Dismissed before the switch, so the dialog closes for every result code.
        progressDialog.dismiss();

        // Codes 200, 402 and 404 each show their own string resource, for example 404 shows
        // reset_psw_invalid_token; any other code only closes the dialog.
        switch(resultCode)
        {
            case 200:
                Toast.makeText(context, context.getString(R.string.reset_password_ok), Toast.LENGTH_SHORT).show();
                break;

            case 402:
                Toast.makeText(context, context.getString(R.string.reset_psw_too_short), Toast.LENGTH_SHORT).show();
                break;

            case 404:
                Toast.makeText(context, context.getString(R.string.reset_psw_invalid_token), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
