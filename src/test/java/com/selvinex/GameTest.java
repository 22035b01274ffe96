/*
 * Shared base for the Robolectric screen tests. Each test class starts one GameServer and points
 * the app at it through the api.url property, and before each test the API client is rebuilt for
 * that address. signIn writes the session preferences a login would leave, and screens opened with
 * open() read them. The helpers drive the main looper: waitFor polls it in real time while
 * background tasks talk to the server, and advance moves its clock forward.
 */
package com.selvinex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selvinex.util.ApiClient;
import com.selvinex.util.AppHelper;

import gameserver.GameServer;
import gameserver.League;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The screen tests' common ground: a stand-in game server per class, the app pointed at it, a signed-in team. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected static GameServer server;
	protected static League league;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GameServer(0);
		league = server.league;
		System.setProperty("api.url", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Cleared so one class's server address is not left behind for the next class.
		System.clearProperty("api.url");
	}

	@Before
	public void useThisServer() {
		// the client keeps the Retrofit it built first (in an earlier test's Core.onCreate): rebuild it as the server pick does
		ApiClient.createRetrofit();
		// Sound is turned off for every test through the app's audio preference.
		prefs().edit().putBoolean("general_audio_pref", false).commit();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return AppHelper.getPreferences(app());
	}

	/** The session a sign-in leaves: the team's token and Play Games player id (its team id when it has none), as the callers of LoginTask save them. */
	protected static League.Team signIn(int teamId) {
		League.Team team = league.teams.get(teamId);
		// league.login issues the token on the server side, so requests that carry it act as this
		// team. playerId falls back to the team id when the team has no gpUserId.
		prefs().edit().putString("authToken", league.login(team))
				.putString("playerId", team.gpUserId.isEmpty() ? String.valueOf(teamId) : team.gpUserId).putInt("teamId", teamId).commit();
		return team;
	}

	/** Runs the main looper, giving the app's tasks time to reach the server, until done holds (or fails after 10 s). */
	protected static void waitFor(String what, BooleanSupplier done) {
		// 500 rounds of 20 ms give about 10 s. The looper runs before each check, so delivered
		// broadcasts and posted UI work are seen first.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Turned into an assertion failure because waitFor declares no checked exceptions.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Lets the main looper's clock run on (delays, polls, dialogs' timers) without waiting for them. */
	protected static void advance(long millis) {
		// idleFor moves the looper's clock forward and runs whatever falls due, with no real
		// sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app(), screen));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		// Runs what the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the activity started last, checked by class. */
	protected static Intent started(Activity activity, Class<? extends Activity> screen) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each started
		// screen can be checked only once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", next);
		org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the dialog shown last, or null when none was. */
	protected static String latestMessage() {
		AlertDialog dialog = latestDialog();
		// The message is a CharSequence; String.valueOf makes it a String that can be compared
		// with equals.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Whether a screen's loading dialog (a ProgressDialog) is still up. */
	protected static boolean loading() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	/** Opens the screen with an expired session, and waits for the message its failed read brings. */
	protected static <T extends Activity> T openExpired(Class<T> screen, Intent intent) {
		// Replaces the signed-in token, so the screen's first read is refused and the
		// session-expired dialog is expected.
		prefs().edit().putString("authToken", "expired").commit();
		T opened = open(screen, intent);
		showsDialog(opened.getString(R.string.session_expired));
		return opened;
	}

	/** Opens the screen, pauses it before its first read answers (action) and resumes it once the answer went by. */
	protected static <T extends Activity> T resumedAfterMissing(String action, Class<T> screen, Intent intent) {
		CountDownLatch held = new CountDownLatch(1); // the app's tasks run one at a time: the screen's read waits for this one
		// The blocking job is queued on the serial executor first, so everything queued after it,
		// the screen's read included, waits for countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		// Paused before the latch is released, so the read answers while the screen's receiver is
		// unregistered.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().pause();
		held.countDown();
		// Checks the application's sent broadcasts, so the wait ends once the answer has gone out
		// even though no receiver took it.
		waitFor("the answer sent while paused", () -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
		// The caller's checks pass only if resuming asks for the data again.
		return controller.resume().get();
	}

	/** Waits until a dialog with the message shows. */
	protected static void showsDialog(String message) {
		waitFor(message, () -> latestDialog() != null && latestDialog().isShowing() && message.equals(latestMessage()));
	}

	/** A finger put on the view at (x, y), its own coordinates, held for holdMillis and lifted. */
	protected static void touch(View view, float x, float y, long holdMillis) {
		long down = SystemClock.uptimeMillis();
		// Both events share the same downTime, so the view treats them as one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		advance(holdMillis);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		advance(100); // a tap's click comes once the pressed state has shown
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the button posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
