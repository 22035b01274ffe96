/*
 * Covers each way a player gets a session: Play Games sign-in started by picking a language, the
 * Facebook button, e-mail and password with its reset, and signup for a player the league does not
 * know. Each test drives the real activities, waits for the next started screen or a toast, and
 * then checks the saved preferences and that the saved authToken maps to the expected team in
 * league.tokens. The identity the sign-in helpers report comes from the LocalPlayer.ID system
 * property, so playAs swaps it and the @After method restores it. api.url is swapped the same way,
 * and restored in a finally block, for the server-pick test.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import gameserver.GameServer;
import gameserver.League;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.LocalPlayer;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Play Games sign-in from the language pick, Facebook login, e-mail login with password reset, signup. */
public class SignInTest extends GameTest {

	/** The local player of this machine, team 1's account. */
	private static final String PLAYER = LocalPlayer.id();

	/** The stand-ins sign in another, unknown player until the test ends. */
	private static void playAs(String playerId) {
		// A system property lasts for the whole JVM, so without the reset below it would carry
		// into later tests.
		System.setProperty(LocalPlayer.ID, playerId);
	}

	@After
	public void backToTheLocalPlayer() {
		// Runs after every test, whether or not that test called playAs.
		System.setProperty(LocalPlayer.ID, PLAYER);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits until the screen has moved on, and returns where to. */
	private static Intent next(Activity activity, Class<? extends Activity> screen) {
		// Stops waiting once the activity finishes or starts anything; the started call then
		// checks the target, so a move to the wrong screen fails there instead of timing out.
		waitFor(screen.getSimpleName(), () -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null);
		return started(activity, screen);
	}

	private static OuterLanguage pickALanguage() {
		// fromSplash marks the pick as the one SecondSplash opens on a first run, as SplashTest
		// expects it to be sent.
		OuterLanguage pick = open(OuterLanguage.class, new Intent(app(), OuterLanguage.class).putExtra("fromSplash", true));
		ListView languages = pick.findViewById(R.id.outers_list);
		// Row 1 with no view is enough for the list's click listener; the first test expects
		// lang_alias[1] saved for it.
		languages.performItemClick(null, 1, 1);
		return pick;
	}

	@Test
	public void aLanguagePickSignsThePlayGamesPlayerInAndOpensHome() {
		OuterLanguage pick = pickALanguage();
		next(pick, Home.class);
		assertEquals(app().getResources().getStringArray(R.array.lang_alias)[1], prefs().getString("language_pref", ""));
		assertEquals(PLAYER, prefs().getString("playerId", ""));
		// Team 1 is the local player's account, so the token saved after sign-in must belong to
		// it.
		assertSame(league.teams.get(1), league.tokens.get(prefs().getString("authToken", "")));
	}

	@Test
	public void theFacebookButtonLogsALinkedTeamIn() {
		Login login = open(Login.class);
		click(login, R.id.altl_fb_login);
		next(login, Home.class);
		// The Facebook token takes the form "local-fb-" plus the player's id.
		assertEquals("local-fb-" + PLAYER, prefs().getString("fbAccessToken", ""));
		assertSame(league.teams.get(1), league.tokens.get(prefs().getString("authToken", "")));
	}

	@Test
	public void unknownPlayersAreSentOnToLoginAndSignup() {
		// A player id that no team in the league holds.
		playAs("100000000000000000777");
		Intent login = next(pickALanguage(), Login.class);
		assertEquals("100000000000000000777", prefs().getString("playerId", ""));
		assertEquals(LocalPlayer.givenName(), prefs().getString("firstName", ""));
		// The "dummy" default coming back means no authToken was saved at all.
		assertEquals("dummy", prefs().getString("authToken", "dummy"));

		Login facebook = open(Login.class, login);
		click(facebook, R.id.altl_fb_login);
		// With no linked team, Facebook login leads to Signup, which gets the token and the
		// player's details in its extras instead of a session.
		Intent signup = next(facebook, Signup.class);
		assertEquals("local-fb-100000000000000000777", signup.getStringExtra("fbToken"));
		assertTrue(signup.getBooleanExtra("fbSignup", false));
		assertEquals(LocalPlayer.familyName(), signup.getStringExtra("lastName"));
		assertEquals(LocalPlayer.email(), signup.getStringExtra("email"));
	}

	@Test
	public void anEmailAndPasswordLogIn() {
		LoginClassic login = open(LoginClassic.class);
		type(login, R.id.loginMailView, "manager3@example.com");
		type(login, R.id.loginPasswordView, "password3");
		click(login, R.id.loginBtn);
		Intent home = next(login, Home.class);
		// FLAG_ACTIVITY_CLEAR_TASK keeps Back from returning to the login screens once Home opens.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertSame(league.teams.get(3), league.tokens.get(prefs().getString("authToken", "")));
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldLogsNobodyIn() {
		// A one-slot array lets the anonymous receiver count the com.selvinex.LOGIN broadcasts the
		// app sends.
		int[] answers = new int[1];
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers[0]++;
			}
		}, new IntentFilter("com.selvinex.LOGIN"));
		LoginClassic login = open(LoginClassic.class);
		type(login, R.id.loginMailView, "manager3@example.com");
		// With the password left empty the form marks the field with an error and sends nothing.
		click(login, R.id.loginBtn);
		EditText password = login.findViewById(R.id.loginPasswordView);
		assertEquals(login.getString(R.string.signup_no_password), String.valueOf(password.getError()));

		// Team 3's password is password3, so this login is refused by the server.
		type(login, R.id.loginPasswordView, "password4");
		click(login, R.id.loginBtn);
		showsDialog(login.getString(R.string.login_unauthorized));
		assertEquals("one request: the one with both fields", 1, answers[0]);
		// A refused login must not start any screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheCodeTheServerSent() {
		League.Team team = league.teams.get(6);
		LoginClassic login = open(LoginClassic.class);
		type(login, R.id.loginMailView, team.email);
		// With the e-mail typed, the label's dialog offers to send a code; its positive button
		// asks the server for one.
		click(login, R.id.forgot_psw_label);
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor("the code", () -> login.getString(R.string.reset_code_sent).equals(ShadowToast.getTextOfLatestToast()));
		// The code is read from the league's team, where the server stored it.
		String code = team.resetToken;

		click(login, R.id.forgot_psw_label);
		// The neutral button opens the dialog for entering a code and a new password.
		press(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
		// The code typed next is always different from the real one: 654321 when the real code is
		// 123456, otherwise 123456.
		AlertDialog reset = latestDialog();
		((EditText) reset.findViewById(R.id.dialog_reset_psw_code)).setText(code.equals("123456") ? "654321" : "123456");
		((EditText) reset.findViewById(R.id.dialog_reset_psw_psw)).setText("new-password6");
		press(reset, AlertDialog.BUTTON_POSITIVE);
		waitFor("the refusal", () -> login.getString(R.string.reset_psw_invalid_token).equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves team 6's old password in place.
		assertEquals("password6", team.password);

		click(login, R.id.forgot_psw_label);
		press(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
		reset = latestDialog();
		((EditText) reset.findViewById(R.id.dialog_reset_psw_code)).setText(code);
		((EditText) reset.findViewById(R.id.dialog_reset_psw_psw)).setText("new-password6");
		press(reset, AlertDialog.BUTTON_POSITIVE);
		waitFor("the new password", () -> login.getString(R.string.reset_password_ok).equals(ShadowToast.getTextOfLatestToast()));

		// Logging in with the new password proves the reset reached the server.
		type(login, R.id.loginPasswordView, "new-password6");
		click(login, R.id.loginBtn);
		next(login, Home.class);
		assertSame(team, league.tokens.get(prefs().getString("authToken", "")));
	}

	@Test
	public void aNewTeamSignsUpAndLogsIn() {
		// The player's details that Signup fills the new team from, as a Play Games sign-in leaves
		// them.
		prefs().edit().putString("playerId", "100000000000000000888").putString("firstName", "Ada").putString("lastName", "Rossi")
				.putString("email", "ada@example.com").commit();
		Login login = open(Login.class);
		click(login, R.id.altl_signup);
		// Opened with the intent Login started, so Signup sees the same extras.
		Signup signup = open(Signup.class, started(login, Signup.class));
		type(signup, R.id.signupTeamName, "Nuova Scuderia");
		((CheckBox) signup.findViewById(R.id.signupTosAccept)).setChecked(true);
		click(signup, R.id.submitSignupBtn);
		// Signup finishes with RESULT_OK and the league's new team is checked before Login moves
		// on.
		waitFor("the signup", signup::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());

		League.Team team = league.byName("Nuova Scuderia");
		assertEquals("ada@example.com", team.email);
		assertEquals("100000000000000000888", team.gpUserId);
		assertSame(team, league.tokens.get(prefs().getString("authToken", "")));
		// Robolectric does not pass a finished activity's result back on its own, so it is handed
		// to Login here; only then does Login start Home.
		shadowOf(login).receiveResult(new Intent(login, Signup.class), Activity.RESULT_OK, null);
		started(login, Home.class);
	}

	@Test
	public void signupRefusesAShortOrTakenTeamName() {
		prefs().edit().putString("playerId", "100000000000000000999").putString("firstName", "Bo").putString("lastName", "Holm")
				.putString("email", "bo@example.com").commit();
		Signup signup = open(Signup.class);
		((CheckBox) signup.findViewById(R.id.signupTosAccept)).setChecked(true);
		// A short name is caught on the form before any request.
		type(signup, R.id.signupTeamName, "Tiny");
		click(signup, R.id.submitSignupBtn);
		EditText teamName = signup.findViewById(R.id.signupTeamName);
		assertEquals(signup.getString(R.string.team_name_pref_too_short), String.valueOf(teamName.getError()));
		// Counted before the taken-name attempt, so an unchanged count afterwards shows no team
		// was created.
		int teams = league.teams.size();

		// Written in lower case, yet refused as taken, so the name check ignores case.
		type(signup, R.id.signupTeamName, "blue arrow gp");
		click(signup, R.id.submitSignupBtn);
		showsDialog(signup.getString(R.string.signup_invalid_teamname));
		assertFalse(signup.isFinishing());
		assertEquals(teams, league.teams.size());
	}

	@Test
	public void theServerPickTalksToTheServerItPoints() throws Exception {
		// Port 0 lets the system choose a free port; this server has a league apart from the base
		// server's.
		GameServer picked = new GameServer(0);
		try {
			System.setProperty("api.url", picked.url());
			next(pickALanguage(), Home.class);
			// Only the second server's league holds this token, which proves the app talked to the
			// URL it was pointed to.
			assertSame(picked.league.teams.get(1), picked.league.tokens.get(prefs().getString("authToken", "")));
		} finally {
			// Points the app back at the base server and stops the extra one even when an assert
			// fails.
			System.setProperty("api.url", server.url());
			picked.stop();
		}
	}

	@Test
	public void anEmailLoginKeepsThePasswordOutOfTheLog() {
		StringBuilder log = new StringBuilder();
		// Collects every message OkHttpClient's java.util.logging logger publishes during the
		// login.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				log.append(record.getMessage()).append('\n');
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger okhttp = Logger.getLogger(OkHttpClient.class.getName());
		okhttp.addHandler(handler);
		try {
			LoginClassic login = open(LoginClassic.class);
			type(login, R.id.loginMailView, "manager3@example.com");
			type(login, R.id.loginPasswordView, "password3");
			click(login, R.id.loginBtn);
			next(login, Home.class);
		} finally {
			// Removed in finally so the handler stops collecting once this test ends, pass or
			// fail.
			okhttp.removeHandler(handler);
		}
		// The collected log is the failure message, so any leaking line is shown.
		assertFalse(log.toString(), log.toString().contains("password3"));
	}

	@Test
	public void aFacebookSignupIsLinkedForTheNextFacebookLogin() {
		// playAs and the prefs name the same new player, so the Facebook token and the signup
		// refer to one id.
		playAs("100000000000000000555");
		prefs().edit().putString("playerId", "100000000000000000555").putString("firstName", "Cy").putString("lastName", "Berg")
				.putString("email", "cy@example.com").commit();
		Login login = open(Login.class);
		click(login, R.id.altl_fb_login);
		Signup signup = open(Signup.class, next(login, Signup.class));
		type(signup, R.id.signupTeamName, "Scuderia Berg");
		((CheckBox) signup.findViewById(R.id.signupTosAccept)).setChecked(true);
		click(signup, R.id.submitSignupBtn);
		waitFor("the signup", signup::isFinishing);

		// A fresh Login; the Facebook token saved with the signup now maps to the new team, so it
		// goes straight to Home.
		Login again = open(Login.class);
		click(again, R.id.altl_fb_login);
		next(again, Home.class);
		assertSame(league.byName("Scuderia Berg"), league.tokens.get(prefs().getString("authToken", "")));
	}
}
