/*
 * Sets up process-wide state when the application starts and keeps it in static fields for the
 * rest of the app. onCreate restores the saved server environment, starts the ad, Facebook and
 * analytics libraries, applies the saved language, fills in notification defaults and configures
 * the shared ImageLoader. getTracker and applyLanguage read the static app reference set at the
 * start of onCreate, so they depend on it having run. The server environment decides which tracker
 * configuration is loaded.
 */
package com.selvinex.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.selvinex.R;
import com.selvinex.build.ServerEnvironment;
import com.selvinex.data.Countries;
import com.selvinex.scheduler.SampleAlarmReceiver;
import com.selvinex.util.ApiClient;
import com.selvinex.util.AppHelper;

import io.presage.Presage;

import java.util.HashMap;
import java.util.Locale;

public class Core extends Application {
	public static Tracker tracker;
	public static HashMap<String, Object> values = new HashMap<>();
	public static SampleAlarmReceiver alarmReceiver = new SampleAlarmReceiver();
	public static Locale locale;

	private static Application app;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because getTracker and applyLanguage, both called below, read this static
		// reference.
		app = this;

		SharedPreferences preferences = AppHelper.getPreferences(app);
		String appState = preferences.getString("appState", "");
		// An unrecognised saved value makes parse return null, and that null becomes the server,
		// so the checks below pick the live tracker.
		if (!appState.equals("")) {
			Countries.server = ServerEnvironment.parse(appState);
		}
		
		//Presage
		Presage.getInstance().setApplication(app);
		Presage.getInstance().setEnv("production");

		ApiClient.init();
		
		FacebookSdk.sdkInitialize(app);

		// getTracker creates a tracker only when none exists yet; the lines below then replace it
		// with a new one for the current server.
		tracker = getTracker();
		GoogleAnalytics registry = GoogleAnalytics.getInstance(this);
		if (Countries.server == ServerEnvironment.Beta || Countries.server == ServerEnvironment.Alpha) {
			tracker = registry.newTracker(R.xml.trm_beta_tracker);
		} else {
			tracker = registry.newTracker(R.xml.trm_live_tracker);
		}
		applyLanguage();

		AppHelper.logDebug("Locale set");

		boolean notificationsGeneralSet = preferences.contains("notifications_general");
		boolean notificationsOffersSet = preferences.contains("receiveOffers");
		boolean notificationsAffSet = preferences.contains("receiveAffiliation");
		boolean notificationsRaceSet = preferences.contains("receiveRaces");
		boolean notificationsNewsSet = preferences.contains("receiveNews");

		// If any one of the five keys is missing, all five are written as true, which also resets
		// values already stored for the others.
		if (!(notificationsGeneralSet && notificationsOffersSet && notificationsAffSet && notificationsNewsSet && notificationsRaceSet)) {
			preferences.edit()
					.putBoolean("notifications_general", true)
					.putBoolean("receiveRaces", true)
					.putBoolean("receiveNews", true)
					.putBoolean("receiveAffiliation", true)
					.putBoolean("receiveOffers", true)
					.apply();
		}

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();
		// Memory cache limit is 1024 * 1024 * 2 = 2,097,152 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheSize(1024 * 1024 * 2)
				.defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Builds the tracker once under the class lock: the beta configuration for Beta or Alpha, and
	 * the live one for any other server, including null.
	 */
	public static synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics registry = GoogleAnalytics.getInstance(app);
			if (Countries.server == ServerEnvironment.Beta || Countries.server == ServerEnvironment.Alpha) {
				tracker = registry.newTracker(R.xml.trm_beta_tracker);
			} else {
				tracker = registry.newTracker(R.xml.trm_live_tracker);
			}
		}
		return tracker;
	}

	/**
	 * Reads language_pref and applies it to the app's resource configuration. For example, en_US
	 * gives language en and country US, and it gives a language-only locale. An unset value uses
	 * the device default. The result is also kept in the static locale field.
	 */
	public static Locale applyLanguage() {
		SharedPreferences preferences = AppHelper.getPreferences(app);
		String language = preferences.getString("language_pref", "");
		Resources res = app.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		if (!language.equals("")) {
			if (language.contains("_")) {
				String[] languageThings = language.split("_");
				locale = new Locale(languageThings[0], languageThings[1]);
			}

			else locale = new Locale(language);
		}else {
			locale = Locale.getDefault();
		}
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
		return locale;
	}
}
