/*
 * Drives the Settings preference screen against the league's test server: each test signs a team
 * in, opens Settings, taps a preference row through the real ListView and then checks both the
 * saved preferences and the league's own Team object. Taps and dialog buttons are followed by
 * idling the main looper so the UI work they post runs before anything is inspected. Effects that
 * depend on a server answer are awaited with waitFor rather than asserted at once.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;


import gameserver.League;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.LocalPlayer;

/** Settings — team rename, notification switch, Facebook connect and disconnect, logout. */
public class SettingsTest extends GameTest {

	/** Signs the team in as Home's first refresh leaves it: its name and Pro flag saved. */
	private static League.Team signedIn(int teamId) {
		League.Team team = signIn(teamId);
		// Stores what Home would, so Settings opens with the team's name and Pro state without
		// running Home first.
		prefs().edit().putString("teamName", team.name).putBoolean("isPro", team.pro).commit();
		return team;
	}

	/** Taps the preference's row in the settings list. */
	private static Preference tap(Settings settings, String key) {
		// If the key names no preference this is null, no row matches it, and the AssertionError
		// below is thrown.
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Matches by identity against the adapter's items instead of a fixed position, so
			// reordering the preferences does not shift which row is tapped.
			if (rows.getItem(i) == preference) {
				// performItemClick needs a row view; getView with a null convertView builds a
				// fresh one.
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				// Runs whatever the click posted, such as opening a dialog, before the caller
				// looks for it.
				shadowOf(Looper.getMainLooper()).idle();
				return preference;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	/** Types a team name into the team-name dialog and confirms it. */
	private static void rename(Settings settings, String name) {
		EditTextPreference teamName = (EditTextPreference) tap(settings, "team_name_pref");
		// EditTextPreference takes its value from this EditText when the positive button closes
		// the dialog, so the text must be set before the press.
		teamName.getEditText().setText(name);
		((AlertDialog) teamName.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses OK on the newest dialog, such as the go-Pro prompt or the logout question.
	 */
	private static void confirm() {
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void aProTeamRenamesItself() {
		League.Team team = signedIn(2);
		Settings settings = open(Settings.class);
		rename(settings, "Red Comet Works");
		// The name is saved only after the server accepts it, so the test waits for the preference
		// instead of reading it at once.
		waitFor("the new name saved", () -> "Red Comet Works".equals(prefs().getString("teamName", "")));
		// team is the league's object, so its new name proves the server took the rename, not only
		// the local copy.
		assertEquals("Red Comet Works", team.name);
		assertEquals("Red Comet Works", settings.findPreference("team_name_pref").getSummary());
	}

	@Test
	public void renamesThatAreRefused() {
		League.Team pro = signedIn(2);
		String name = pro.name;
		Settings settings = open(Settings.class);
		// Four characters is too short and is turned down on the device with a toast.
		rename(settings, "Tiny");
		assertEquals(settings.getString(R.string.team_name_pref_too_short), ShadowToast.getTextOfLatestToast());
		// A name another team already holds is refused by the server with a dialog; the last
		// assert shows team 3 holds it.
		rename(settings, "Blue Arrow GP");
		showsDialog(settings.getString(R.string.signup_invalid_teamname));
		assertEquals(name, pro.name);
		assertEquals(name, settings.findPreference("team_name_pref").getSummary());

		League.Team plain = signedIn(3);
		Settings notPro = open(Settings.class);
		// Team 3 is not Pro, so even a free name is stopped with the go-Pro prompt, whose OK opens
		// BuyTickets.
		rename(notPro, "Blue Arrow Racing");
		showsDialog(notPro.getString(R.string.go_pro_bro));
		confirm();
		started(notPro, BuyTickets.class);
		assertEquals("Blue Arrow GP", plain.name);
	}

	@Test
	public void notificationsSwitchedOffStopPushesAndReminders() {
		League.Team team = signedIn(4);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		waitFor("Home's push token at the server", () -> "1".equals(team.activity.get("pushReceiveRaces")));
		// Set by hand so that finding it cleared afterwards shows the alarms were cancelled.
		prefs().edit().putBoolean("alarmStarted", true).commit();
		home.pause().stop();

		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		// The switch defaults to on, so one tap turns it off.
		tap(settings.get(), "notifications_general");
		assertFalse(prefs().getBoolean("notifications_general", true));
		settings.pause().stop();
		for (String key : new String[]{"receiveRaces", "receiveNews", "receiveAffiliation", "receiveOffers"})
			assertFalse(key, prefs().getBoolean(key, true));
		assertFalse("cancelAlarms ran", prefs().getBoolean("alarmStarted", true));

		// Home comes back to the front and sends the new push flags, which the server then holds
		// as "0" for every topic.
		home.restart().resume();
		waitFor("the push flags off at the server", () -> "0".equals(team.activity.get("pushReceiveRaces")));
		for (String key : new String[]{"pushReceiveNews", "pushReceiveAffiliation", "pushReceiveOffers"})
			assertEquals(key, "0", team.activity.get(key));
	}

	@Test
	public void facebookConnectsAndDisconnects() {
		League.Team team = signedIn(5);
		Settings settings = open(Settings.class);
		tap(settings, "fb_pref");
		// The account counts as linked when the server holds the token "local-fb-" plus the local
		// player's id.
		waitFor("the account linked at the server", () -> team.fbToken.equals("local-fb-" + LocalPlayer.id()));
		assertEquals(team.fbToken, prefs().getString("fbAccessToken", ""));
		assertEquals(settings.getString(R.string.fb_connected), settings.findPreference("fb_pref").getSummary());

		// The same row, tapped again while connected, unlinks the account.
		tap(settings, "fb_pref");
		waitFor("the account unlinked at the server", () -> team.fbToken.isEmpty());
		// The "?" default tells an emptied token apart from a key that was never written.
		assertEquals("", prefs().getString("fbAccessToken", "?"));
		assertEquals(settings.getString(R.string.settings_general_fb_desc), settings.findPreference("fb_pref").getSummary());
	}

	@Test
	public void logoutGoesBackToTheLanguagePick() {
		League.Team team = signedIn(6);
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		tap(settings.get(), "logout_pref");
		showsDialog(settings.get().getString(R.string.are_you_sure_logout));
		confirm();
		Intent next = started(settings.get(), OuterLanguage.class);
		assertTrue(next.getBooleanExtra("logout", false));
		assertTrue(settings.get().isFinishing());
		settings.pause().stop();
		// After Settings stops, the server's pushToken for the team reads "dummy", so this device
		// gets no more pushes.
		waitFor("this device's pushes stopped at the server", () -> "dummy".equals(team.activity.get("pushToken")));
	}
}
