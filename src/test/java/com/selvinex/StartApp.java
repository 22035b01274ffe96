/*
 * Runs the app end to end for a person to watch. A test game server starts and api.url is set in
 * @BeforeClass, before Robolectric creates the application, then one loop advances the main looper
 * in 100 ms steps, prints each new screen's visible texts and any showing dialog, and on every
 * started intent builds that activity from the intent. When OuterLanguage is current it picks the
 * first language once, and it stops after Home has had extra ticks for its first refresh, or after
 * 600 ticks without reaching Home.
 */
package com.selvinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The app's start (README: mvn -q test -Pstart), not part of the test run: the stand-in game server, the app pointed at
 * it through api.url, FirstSplash launched under Robolectric and the app's own flow followed to Home, printing each
 * screen with the texts it shows. The only user act is OuterLanguage's language pick.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final Logger OKHTTP_LOG = Logger.getLogger("okhttp3.OkHttpClient");

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which url() then reports.
		GameServer server = new GameServer(0);
		// set before the application starts, so Core's ApiClient.init() takes it
		System.setProperty("api.url", server.url());
		System.out.println("Stand-in game server at " + server.url());
		// WARNING hides the request and answer bodies, leaving only the screen printout.
		OKHTTP_LOG.setLevel(Level.WARNING); // the app logs every request and answer body
	}

	@Test
	public void start() throws Exception {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(FirstSplash.class).setup();
		boolean picked = false;
		boolean printed = false;
		// At most 600 ticks, each 20 ms of real time plus 100 ms of looper time, bound the run.
		for (int tick = 0; tick < 600; tick++) {
			Thread.sleep(20); // the tasks post to the server on background threads
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Activity activity = screen.get();
			// Each screen prints once, on the first tick it is current; the flag is cleared again
			// when a new screen is built.
			if (!printed) {
				print(activity);
				printed = true;
			}
			// picked limits the pick to one even if OuterLanguage stays up while the sign-in runs.
			if (activity instanceof OuterLanguage && !picked) {
				ListView languages = activity.findViewById(R.id.outers_list);
				System.out.println("  (picks the language \"" + languages.getItemAtPosition(0) + "\")");
				languages.performItemClick(null, 0, 0);
				picked = true;
			}
			// Takes the intent off the queue, so each started screen is followed once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				continue;
			}
			// The old screen is paused and stopped before the next one is built from the intent.
			screen.pause().stop();
			// The component's class name picks the activity, and passing the intent keeps its
			// extras.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			if (screen.get() instanceof Home) {
				// Home is printed only after 100 more ticks, so its texts show the data from its
				// first refresh.
				for (int i = 0; i < 100; i++) { // Home's first basic-data refresh
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
				print(screen.get());
				return;
			}
			printed = false;
		}
		System.out.println("Home was not reached.");
	}

	private static void print(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
		// The latest dialog may belong to an earlier screen, so it is printed only while it is
		// showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			List<String> said = new ArrayList<>();
			collect(dialog.getWindow().getDecorView(), said);
			System.out.println("   dialog: " + String.join(" | ", said));
		}
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all its children, so hidden texts
		// never print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out; the others are trimmed and added in depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
