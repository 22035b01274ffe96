/*
 * Drives the Home activity against the in-process league that GameTest provides. Each test signs
 * in as a numbered team, opens Home and waits for the first refresh, then checks views, dialogs
 * and started activities against that team's League data. The daily ticket is exercised two ways:
 * through Home's dialog, and directly through DailyTicketTask and the broadcast it sends. The last
 * two tests feed raw touches into the containers of the top bar.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvinex.api2.DailyTicketTask;
import com.selvinex.data.Countries;
import com.selvinex.util.AppHelper;

import gameserver.League;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Home's refresh (team, standings, race button, important news, push token) and the daily credit. */
public class HomeTest extends GameTest {

	/**
	 * The token the push registration is expected to produce; it is compared both with the team's
	 * server activity and with the stored preference.
	 */
	private static final String GCM_TOKEN = "local-XXX-com.selvinex";

	/**
	 * Opening alone is not enough, because the finances button only gets its click listener once
	 * the first refresh has answered. Waiting for that listener marks the refresh as done before
	 * any view is read.
	 */
	private static Home openHome() {
		Home home = open(Home.class);
		waitFor("the first refresh", () -> home.findViewById(R.id.home_finances_btn).hasOnClickListeners());
		return home;
	}

	@Test
	public void theFirstRefreshShowsTheTeamAndSendsThePushToken() {
		League.Team team = signIn(1);
		Home home = openHome();
		assertEquals("SCUDERIA DEMO", text(home, R.id.ccTopRightTextViewR));
		assertEquals(AppHelper.formatMillions(String.valueOf(team.money)), text(home, R.id.home_coins_view));
		assertEquals(String.valueOf(team.tickets), text(home, R.id.home_tikets_view));
		// The standing is the one-based place in the current ranking, prefixed with D:. For
		// example, index 2 in the ranking gives D:3.
		assertEquals("D:" + (league.ranking(System.currentTimeMillis()).indexOf(team) + 1), text(home, R.id.home_pilot_standing));
		assertEquals(team.news.get(0).content, ((TextView) latestDialog().findViewById(R.id.newsplus_text)).getText().toString());
		assertEquals(team.news.get(0).id, prefs().getInt("lastImportant", 0));
		started(home, Calendar.class); // a new season opens the calendar once

		League.Race race = league.currentRace(System.currentTimeMillis());
		// The status string is mapped to its index in the fixed order FUTURE, QUALIFY, WAITRACE,
		// RACE, ENDED. The same index picks the button label and the activity the button opens;
		// QUALIFY gives 1, so status_qualify and Qualify.
		int status = List.of("FUTURE", "QUALIFY", "WAITRACE", "RACE", "ENDED").indexOf(race.status(System.currentTimeMillis()));
		assertEquals(home.getString(new int[]{R.string.status_future, R.string.status_qualify, R.string.status_waitrace, R.string.status_race,
				R.string.status_ended}[status]), text(home, R.id.home_race_btn));
		click(home, R.id.home_race_btn);
		assertEquals(race.id, started(home, List.of(Future.class, Qualify.class, Waitrace.class, Race.class, Ended.class).get(status)).getIntExtra("raceId", 0));

		// The token reaches the server asynchronously, after the refresh, hence the wait.
		// pushReceiveRaces is sent along with it as "1".
		waitFor("the push token at the server", () -> GCM_TOKEN.equals(team.activity.get("pushToken")));
		assertEquals("1", team.activity.get("pushReceiveRaces"));
		assertEquals(GCM_TOKEN, prefs().getString("registration_id", ""));
	}

	@Test
	public void aStoredPushTokenIsSentAsItIs() throws Exception {
		League.Team team = signIn(2);
		// The stored token is paired with the current versionCode so it counts as current; the
		// test then expects it at the server and in preferences unchanged.
		int version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
		prefs().edit().putString("registration_id", "stored-token").putInt("appVersion", version).commit();
		openHome();
		waitFor("the stored token at the server", () -> team.activity.containsKey("pushToken"));
		assertEquals("stored-token", team.activity.get("pushToken"));
		assertEquals("stored-token", prefs().getString("registration_id", ""));
	}

	@Test
	public void anExpiredSessionLogsOut() {
		// There is no signIn here, so the preferences hold a token that no signIn produced, and
		// the first request is answered as an expired session.
		prefs().edit().putString("authToken", "expired").putString("playerId", "1").commit();
		Home home = open(Home.class);
		waitFor("the session-expired message", () -> latestDialog() != null
				&& home.getString(R.string.session_expired).equals(latestMessage()));
		press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(started(home, OuterLanguage.class).getBooleanExtra("logout", false));
	}

	@Test
	public void theDailyTicketIsClaimedOnceADay() {
		League.Team team = signIn(3);
		// Read before Home opens, so that the claim shows up as exactly one more ticket.
		int tickets = team.tickets;
		Home home = openHome();
		click(home, R.id.home_dailycredit);
		AlertDialog dialog = latestDialog();
		Button free = dialog.findViewById(R.id.daily_credit_free_btn);
		assertTrue(free.isEnabled());
		free.performClick();
		// The claim updates both the server team and Home's counter. Waiting on the view keeps the
		// assertions from running before the answer arrives.
		waitFor("the new ticket count on Home", () -> text(home, R.id.home_tikets_view).equals(String.valueOf(tickets + 1)));
		assertEquals(tickets + 1, team.tickets);

		click(home, R.id.home_dailycredit);
		dialog = latestDialog();
		// The same day, the second dialog keeps the free button disabled. Earn-more then opens
		// Finances with fromDailyCredit set.
		assertFalse(dialog.findViewById(R.id.daily_credit_free_btn).isEnabled());
		dialog.findViewById(R.id.daily_credit_earn_more_btn).performClick();
		assertTrue(started(home, Finances.class).getBooleanExtra("fromDailyCredit", false));
	}

	@Test
	public void aSecondClaimTheSameDayIsRefused() {
		League.Team team = signIn(4);
		// Writes today's date, in the yyyy-MM-dd form the league compares, so the server treats
		// today's ticket as taken.
		team.dailyTicketDay = League.date(System.currentTimeMillis(), "yyyy-MM-dd");
		int tickets = team.tickets;
		int[] result = new int[1];
		// DailyTicketTask reports through a broadcast carrying resultCode. The one-element array
		// lets the anonymous receiver hand the code back; 0 means no answer yet.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = intent.getIntExtra("resultCode", 0);
			}
		}, new IntentFilter("com.selvinex.GET_DAILY_TICKET"));
		new DailyTicketTask(app(), prefs().getString("authToken", "")).execute();
		waitFor("the answer", () -> result[0] != 0);
		// 403 is the refusal, and the ticket count must not change.
		assertEquals(403, result[0]);
		assertEquals(tickets, team.tickets);
	}

	@Test
	public void theRaceButtonComesBackWhenTheStatusMovesOn() {
		signIn(5);
		League.Race race = league.currentRace(System.currentTimeMillis());
		int laps = race.laps;
		race.laps = 0; // every lap of the live race is run: the standings are loading
		Home home = openHome();
		assertFalse(home.findViewById(R.id.home_race_btn).isEnabled());

		// Laps are restored before the claim, so the refresh that follows the claim sees a status
		// that has moved on.
		race.laps = laps;
		click(home, R.id.home_dailycredit);
		latestDialog().findViewById(R.id.daily_credit_free_btn).performClick(); // the claim refreshes the screen
		waitFor("the race button enabled", () -> home.findViewById(R.id.home_race_btn).isEnabled());
	}

	@Test
	public void theTopLeftButtonTakesATapInItsCorner() {
		signIn(6);
		Home home = openHome();
		// Clears activities started during the first refresh, such as Calendar for a new season,
		// so that started() finds the one the touch opens.
		shadowOf(home).clearNextStartedActivities();
		touch(home.findViewById(R.id.ccTopLeftBtnContainer), 1, 1, 50); // the drawn button's top-left corner
		started(home, Settings.class);
	}

	@Test
	public void theTopRightCornerTakesATap() {
		signIn(7);
		Home home = openHome();
		View right = home.findViewById(R.id.ccTopRightContainer);
		// The last pixel column and the third-last row, both still inside the container. The tap
		// shows the server's name as a toast.
		touch(right, right.getWidth() - 1, right.getHeight() - 3, 50); // the drawn area's bottom-right corner
		assertEquals(Countries.server.toString(), ShadowToast.getTextOfLatestToast());
	}
}
