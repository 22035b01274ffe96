/*
 * Registers a new account: the account fields, optional Facebook and Google Play tokens and the
 * locale language are sent as a "signupUser" request on a worker thread, and the reply is kept in
 * response. On the main thread the result code is broadcast under "com.selvinex.SIGN_UP", and when
 * it is 201 the authToken from the reply's payload is added to the same intent. SignupBuilder
 * collects the fields one setter at a time and is the only way to reach the private full
 * constructor that also takes the Google Play token and user id.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String email;
    private String password;
    private String firstname;
    private String lastname;
    private String countryCode;
    private String teamName;
    private String language;
    private String timezoneId;
    private String fbAccessToken;
    private String gpAccessToken;
    private String gpUserId;

    private Map<String, Object> response;

    @Override
    protected Void doInBackground(Void... params)
    {
        return sendSignup(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }

    public SignupTask()
    {

    }

    /**
     * Leaves gpAccessToken and gpUserId null, so a task built through this constructor never sends
     * the Google Play keys.
     */
    public SignupTask(Context context, String email, String password, String firstname, String lastname,
                      String countryCode, String teamName, String language, String timezoneId, String fbAccessToken)
    {
        this.context = context;
        this.email = email;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.countryCode = countryCode;
        this.teamName = teamName;
        this.language = language;
        this.timezoneId = timezoneId;
        this.fbAccessToken = fbAccessToken;
    }

    /**
     * Private, so only SignupBuilder.build can supply the Google Play fields.
     */
    private SignupTask(Context context, String email, String password, String firstname, String lastname,
                       String countryCode, String teamName, String language, String timezoneId, String fbAccessToken,
                       String gpAccessToken, String gpUserId)
    {
        this.context = context;
        this.email = email;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.countryCode = countryCode;
        this.teamName = teamName;
        this.language = language;
        this.timezoneId = timezoneId;
        this.fbAccessToken = fbAccessToken;
        this.gpAccessToken = gpAccessToken;
        this.gpUserId = gpUserId;
    }

    protected Void sendSignup(Void... params)
    {
        HashMap<String, Object> request = new HashMap<>();
        request.put("firstname", firstname);
        request.put("lastname", lastname);
        request.put("email", email);
        request.put("password", password);
        // countryCode must be non-null here; it is upper-cased before sending, so "de" goes out as
        // "DE".
        request.put("countryCode", countryCode.toUpperCase());
        request.put("teamName", teamName);
        request.put("timezoneId", timezoneId);
        // The language is read from Core.locale at send time, so a German locale gives "de".
        request.put("language", Core.locale.getLanguage());
        // Each optional token is added only when it is non-null and non-empty, so an empty token
        // from the builder omits the key instead of sending a blank value.
        if(fbAccessToken != null && !fbAccessToken.equals("")) request.put("fbAccessToken", fbAccessToken);
        if(gpAccessToken != null && !gpAccessToken.equals("")) request.put("gpAccessToken", gpAccessToken);
        if(gpUserId != null && !gpUserId.equals("")) request.put("gpUserId", gpUserId);

        response = ApiRequests.sendRequest(context, "signupUser", request);
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        int resultCode = (int)response.get("result");

        Intent intent = new Intent("com.selvinex.SIGN_UP");
        intent.putExtra("resultCode", resultCode);

        // Only 201 is treated as a success that carries a payload; other codes broadcast just the
        // result code.
        if(resultCode == 201)
        {
            try
            {
                // The payload must be a JSONObject; getString throws JSONException when authToken
                // is missing, which is logged and leaves the intent without authToken, but the
                // intent is still broadcast.
                JSONObject payload = (JSONObject)response.get("payload");
                String authToken = payload.getString("authToken");
                intent.putExtra("authToken", authToken);
            }

            catch(JSONException ex)
            {
                Log.e("SelviNex", "Error while getting authToken (signupUser).");
                ex.printStackTrace();
            }
        }

        // Sent for every result code, including a 201 whose authToken could not be read.
        context.sendBroadcast(intent);
    }

    /**
     * Chained setters fill the fields and each returns this; any field left unset reaches the task
     * as null. Because sendSignup upper-cases countryCode, setCountryCode must be called before
     * build for the task to run.
     */
    public static class SignupBuilder
    {
        private Context context;
        private String email;
        private String password;
        private String firstname;
        private String lastname;
        private String countryCode;
        private String teamName;
        private String language;
        private String timezoneId;
        private String fbAccessToken;
        private String gpAccessToken;
        private String gpUserId;

        public SignupBuilder(Context context)
        {
            this.context = context;
        }

        public SignupBuilder setEmail(String email)
        {
            this.email = email;
            return this;
        }

        public SignupBuilder setPassword(String password)
        {
            this.password = password;
            return this;
        }

        public SignupBuilder setFirstname(String firstname)
        {
            this.firstname = firstname;
            return this;
        }

        public SignupBuilder setLastname(String lastname)
        {
            this.lastname = lastname;
            return this;
        }

        public SignupBuilder setCountryCode(String countryCode)
        {
            this.countryCode = countryCode;
            return this;
        }

        public SignupBuilder setTeamName(String teamName)
        {
            this.teamName = teamName;
            return this;
        }

        public SignupBuilder setLanguage(String language)
        {
            this.language = language;
            return this;
        }

        public SignupBuilder setTimezoneId(String timezoneId)
        {
            this.timezoneId = timezoneId;
            return this;
        }

        /**
         * setGpUserId and setGpAccessToken are the only route by which the Google Play keys reach
         * the request.
         */
        public SignupBuilder setGpUserId(String gpUserId)
        {
            this.gpUserId = gpUserId;
            return this;
        }

        public SignupBuilder setFbAccessToken(String fbAccessToken)
        {
            this.fbAccessToken = fbAccessToken;
            return this;
        }

        public SignupBuilder setGpAccessToken(String gpAccessToken)
        {
            this.gpAccessToken = gpAccessToken;
            return this;
        }

        /**
         * Builds a new task from the current field values; the builder can be reused, and each
         * call yields a separate task, since an AsyncTask instance executes only once.
         */
        public SignupTask build()
        {
            return new SignupTask(
                context,
                email,
                password,
                firstname,
                lastname,
                countryCode,
                teamName,
                language,
                timezoneId,
                fbAccessToken,
                gpAccessToken,
                gpUserId
            );
        }
    }
}
