/*
 * Holds one shared Retrofit setup and the ApiService built from it for the whole app. init builds
 * the pieces lazily and leaves any existing ones alone, while createRetrofit always rebuilds both.
 * Both pick the base address from Countries.server, with a system property override. Responses go
 * through a lenient Gson that turns date fields into Date objects by trying a fixed list of
 * patterns in order.
 */
package com.selvinex.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import com.selvinex.api.ApiService;
import com.selvinex.data.Countries;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class ApiClient {

    /**
     * These static fields are shared by every caller; apiService stays null until init or
     * createRetrofit has run.
     */
    private static ApiClient instance;
    private static ApiService apiService;
    private static Retrofit retrofit;

    /**
     * Patterns are tried in this order and the first that parses wins, so the pattern with a time
     * part must come before the date-only one.
     */
    private static final String[] dateFormats = {
            "yyyy-MM-dd H:mm:ss",
            "yyyy-MM-dd",
            ""
    };

    public static void init() {
        if (instance == null) {
            instance = new ApiClient();
        }
        // Each piece is built only if still null, so repeated init calls keep the first setup even
        // if Countries.server has changed since; createRetrofit is the way to rebuild.
        if (retrofit == null) {
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create();

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Level NONE keeps the interceptor in the chain but logs nothing.
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .build();

            String url;
            switch (Countries.server) {
                case Live_US:
                    url = "http://apiusa.game.example";
                    break;
                case Beta:
                    url = "http://apibeta.game.example";
                    break;


                case Live_EU:
                    url = "http://api.game.example";
                    break;
                default:
                    url = "http://10.0.0.20/game";
            }
            // An api.url system property, when set, replaces the address chosen from the server
            // setting.
            url = System.getProperty("api.url", url);

            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }
        if (apiService == null) {
            apiService = retrofit.create(ApiService.class);
        }
    }

    /**
     * Unlike init, this always builds a new Retrofit and ApiService from the current server
     * setting, replacing the shared ones.
     */
    public static void createRetrofit() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        String url;
        switch (Countries.server) {
            case Live_US:
                url = "http://apiusa.game.example";
                break;
            case Beta:
                url = "http://apibeta.game.example";
                break;


            case Live_EU:
                url = "http://api.game.example";
                break;
            default:
                url = "http://10.0.0.20/game";
        }
        url = System.getProperty("api.url", url);

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static ApiService getApiService() {
        return apiService;
    }

    private static class DateDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return parseDate(json, typeOfT, context);
        }

        public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            for (String format : dateFormats) {
                try {
                    // An empty JSON string yields null on the first pass; otherwise a failed
                    // parse, such as a date-only value against the pattern with a time part,
                    // throws ParseException and moves on to the next pattern.
                    return json.getAsString().equals("") ? null : new SimpleDateFormat(format, Locale.getDefault()).parse(json.getAsString());
                } catch (ParseException e) {
                    // try the next format
                }
            }
            // Reaching here means no pattern parsed the value, so Gson reports a parse failure
            // listing the patterns tried.
            throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported formats: " + Arrays.toString(dateFormats));
        }
    }

}
