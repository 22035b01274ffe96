/*
 * Drives the race weekend and practice screens under Robolectric against the shared in-process
 * `league`, checking each screen's rows, texts and error dialogs against the league's own data.
 * Before any test runs, every race's times are copied into TIMES. Tests then move races into a
 * chosen status with at() or place(), and putBack restores them after each test. Screens that keep
 * running are built through screen() or leftWhileLoading() and recorded in `running`, so they can
 * be closed afterwards. The qualifying helpers must be called in order: qualify() opens Qualify,
 * startLap() presses its start button, lap() runs laps on LaunchQualifyLap, and back() returns the
 * result to Qualify.
 */
package com.selvinex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import gameserver.League;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The race weekend (Calendar, Future, Qualify and LaunchQualifyLap, Waitrace, Race and Ended, a later race from Home) and practice. */
public class RaceWeekendTest extends GameTest {

	private static final Map<Integer, long[]> TIMES = new HashMap<>();
	/**
	 * An instance field, and JUnit creates a new instance for each test, so this list starts empty
	 * in every test and holds only that test's controllers.
	 */
	private final List<ActivityController<?>> running = new ArrayList<>();

	@BeforeClass
	public static void keepTimes() {
		// The array order fixes the indexes putBack reads: 0 is qStart, 1 qEnd, 2 start, 3 end. It
		// runs before any test has moved a race, so it captures the league's own layout.
		for (League.Race r : league.races.values()) TIMES.put(r.id, new long[]{r.qStart, r.qEnd, r.start, r.end});
	}

	/** Stops the screens that poll on timers and puts every race back in its place (a moved race's result is computed again). */
	@After
	public void putBack() {
		for (ActivityController<?> c : running) c.close();
		// Race fields are changed under the league's lock, as everywhere else in this class,
		// because the server's answers read the same races from other threads.
		synchronized (league) {
			for (League.Race r : league.races.values()) {
				long[] t = TIMES.get(r.id);
				// Comparing start alone is enough, since at() always moves all four times
				// together. A race whose start differs was moved, and its cached result belongs to
				// the moved times.
				if (r.start != t[2]) r.result = null;
				r.qStart = t[0]; r.qEnd = t[1]; r.start = t[2]; r.end = t[3];
			}
		}
	}

	@Test
	public void theCalendarOpensEachRaceByItsStatus() {
		signIn(1);
		Calendar calendar = open(Calendar.class);
		ListView list = calendar.findViewById(R.id.calendarListView);
		// The adapter is only set once the server's answer has arrived, so waiting for it to be
		// non-null means waiting for the load to finish.
		waitFor("the races", () -> list.getAdapter() != null);
		// The keys are the strings Race.status returns; a status missing here would give started()
		// a null class.
		Map<String, Class<? extends Activity>> screens = Map.of("FUTURE", Future.class, "QUALIFY", Qualify.class,
				"WAITRACE", Waitrace.class, "RACE", Race.class, "ENDED", Ended.class);
		// The rows are compared index by index with this list, so the calendar must show the races
		// in league.races' iteration order.
		List<League.Race> races = new ArrayList<>(league.races.values());
		assertEquals(races.size(), list.getCount());
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < races.size(); i++) {
			// A null convertView makes the adapter inflate a fresh row for position i, so rows can
			// be read without laying out the ListView.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(races.get(i).track.name.toUpperCase(), text(row, R.id.calendar_row_name));
			list.performItemClick(row, i, i);
			// The status is taken at click time, so it names the screen the click should have
			// chosen.
			String status = races.get(i).status(System.currentTimeMillis());
			assertEquals(races.get(i).id, started(calendar, screens.get(status)).getIntExtra("raceId", 0));
			if (!seen.contains(status)) seen.add(status);
		}
		// The seeded layout covers all five statuses, so every branch of the calendar's click
		// handler was taken at least once.
		assertEquals(5, seen.size());
	}

	@Test
	public void futureShowsTheRaceAndAnUnknownOneDoesNotExist() {
		signIn(1);
		// Race 6 is expected to be in the future here; putBack restores its times between tests.
		League.Race race = league.races.get(6);
		Future future = open(Future.class, race(Future.class, 6));
		waitFor("the race info", () -> text(future, R.id.futureRaceName).length() > 0);
		assertEquals(race.track.name.toUpperCase(), text(future, R.id.futureRaceName));
		// The laps value is shown with a leading space.
		assertEquals(" " + race.laps, text(future, R.id.futureRaceLaps));
		assertEquals(League.date(race.start, "HH:mm"), text(future, R.id.futureRaceHour));
		assertEquals(race.track.recordDriver.longName().toUpperCase(), text(future, R.id.futureBestLapDriver));
		// There is no race 99 in the league, so Future shows the not-found dialog, and error()
		// returns its message.
		assertEquals(app().getString(R.string.future_race_not_found), error(() -> open(Future.class, race(Future.class, 99))));
	}

	@Test
	public void aGoodSetupBeatsABadOneAndTheLapsCountDownToTheLast() {
		signIn(1);
		// Race 5 is expected to be in qualifying, with the player starting on five laps.
		League.Race race = league.races.get(5);
		ActivityController<Qualify> qualify = qualify(race(Qualify.class, 5));
		assertEquals(league.qualifyOrder(race).size(), ((ListView) qualify.get().findViewById(R.id.qualifyStandingsListView)).getCount());
		// Two laps follow, one bad and one good, so the count goes from 5 to 3.
		assertEquals("5 laps left", text(qualify.get(), R.id.qualifyLapsLeft));
		Intent first = startLap(qualify);
		ActivityController<LaunchQualifyLap> screen = screen(LaunchQualifyLap.class, first);
		// Both laps run on the same screen, and the bad one goes first so that best can only equal
		// the good time.
		long bad = lap(screen.get(), setup(race, false)), good = lap(screen.get(), setup(race, true));
		// The message shows both times if the comparison fails.
		assertTrue(bad + " vs " + good, good < bad);
		assertEquals("3 laps left", text(screen.get(), R.id.launchQualifyLapsLeft));
		League.Quali mine = race.quali.get(1);
		assertEquals(3, mine.lapsLeft);
		assertEquals(good, mine.best);
		// Once the player has a qualifying time, the "qualified" preference is true.
		assertTrue(prefs().getBoolean("qualified", false));

		// back on Qualify, which reloads; the next start shows the last lap's panel, then the laps run out
		back(screen, qualify, first);
		// Qualify reloads asynchronously after resume, so the test waits for the updated count
		// before reading the position time.
		waitFor("the reload", () -> text(qualify.get(), R.id.qualifyLapsLeft).equals("3 laps left"));
		assertEquals(good, ms(text(qualify.get(), R.id.qualifyPositionTime)));
		Intent next = startLap(qualify);
		LaunchQualifyLap again = screen(LaunchQualifyLap.class, next).get();
		// A lap was already run, so the result panel shows as soon as the screen opens, with the
		// best time as its latest.
		assertEquals(View.VISIBLE, again.findViewById(R.id.launchQualifyResult).getVisibility());
		assertEquals(good, ms(text(again, R.id.launchQualifyLapTimeNew)));
		// Three more laps use up the remaining count: 3 to 0.
		for (int i = 0; i < 3; i++) lap(again, setup(race, true));
		assertEquals(0, mine.lapsLeft);
		// The default here is true, so the assertion fails unless the key is stored as false.
		assertFalse(prefs().getBoolean("qualified", true));
		// When no laps are left, the lap button's text is empty.
		assertEquals("", ((TextView) again.findViewById(R.id.launchQualifyLapBtn)).getText().toString());

		// a lap sent from a screen opened before the last one is refused
		long best = mine.best;
		// `first` is the intent from before the last laps. Opening a new screen with it and
		// pressing lap must be refused with the not-found message.
		assertEquals(app().getString(R.string.qualify_race_not_found), error(() -> click(open(LaunchQualifyLap.class, first), R.id.launchQualifyLapBtn)));
		assertEquals(0, mine.lapsLeft);
		assertEquals(best, mine.best);
	}

	@Test
	public void waitraceShowsTheGridAndTakesTheSetupUntilTheStart() {
		signIn(1);
		League.Race race = league.races.get(4);
		Waitrace waitrace = open(Waitrace.class, race(Waitrace.class, 4));
		ListView grid = waitrace.findViewById(R.id.waitraceGridList);
		waitFor("the grid", () -> grid.getAdapter() != null);
		List<Map.Entry<Integer, League.Quali>> order = league.qualifyOrder(race);
		// Assumes an even number of qualified cars here; the odd case is tested separately.
		assertEquals(order.size() / 2, grid.getCount()); // two cars a row
		View front = grid.getAdapter().getView(0, null, grid);
		// Row 0 holds the two fastest: first place on the left, second on the right.
		assertEquals(league.teams.get(order.get(0).getKey()).name.toUpperCase(), text(front, R.id.leftTeamName));
		assertEquals(league.teams.get(order.get(1).getKey()).name.toUpperCase(), text(front, R.id.rightTeamName));

		int[] setup = {2, 0, 1, 3, 2, 3}; // wing, suspensions, gear, tyres, style, pit stops
		select(waitrace, setup, R.id.waitraceSetupWingSpinner, R.id.waitraceSetupSuspensionsSpinner, R.id.waitraceSetupGearSpinner,
				R.id.waitraceSetupTyresSpinner, R.id.waitraceSetupStyleSpinner, R.id.waitraceSetupPitstopSpinner);
		click(waitrace, R.id.waitraceSubmitSetup);
		// The send is answered off the main thread, so the test waits for the confirmation toast
		// instead of asserting straight after the click.
		waitFor("the setup saved", () -> app().getString(R.string.waitrace_setup_sent).equals(ShadowToast.getTextOfLatestToast()));
		// The server stored exactly the spinner positions chosen, in the same order.
		assertArrayEquals(setup, race.quali.get(1).setup);

		at(race, System.currentTimeMillis() - League.MIN); // the race has started
		// Only the wing is changed to 0, so a refused send can be told apart: the stored array
		// must still equal `setup`.
		select(waitrace, new int[]{0}, R.id.waitraceSetupWingSpinner);
		assertEquals(app().getString(R.string.waitrace_setup_time_ended), error(() -> click(waitrace, R.id.waitraceSubmitSetup)));
		assertArrayEquals(setup, race.quali.get(1).setup);
	}

	@Test
	public void theLiveRaceMovesBetweenPollsAndEndedShowsTheResults() {
		signIn(1);
		League.Race race = league.races.get(3);
		// Built with screen() so that its polling is closed in putBack.
		ActivityController<Race> live = screen(Race.class, race(Race.class, 3));
		// Passing "" accepts any non-empty lap, so this is the first poll's lap.
		int lap = poll(live, "");
		List<String> order = names(live.get().findViewById(R.id.raceLiveStandingsView), R.id.team);
		// The standings must equal the league's simulation at that same lap.
		assertEquals(teams(league.simulate(race, lap)), order);

		// Moving the start 40 minutes earlier makes the race 40 minutes further on, without
		// waiting.
		at(race, race.start - 40 * League.MIN); // 40 minutes on
		// pause then resume makes Race poll again. The earlier lap is passed so poll() waits for a
		// change.
		live.pause().resume(); // back on the screen, it polls again
		int later = poll(live, String.valueOf(lap));
		assertTrue(lap + " then " + later, later > lap);
		List<String> moved = names(live.get().findViewById(R.id.raceLiveStandingsView), R.id.team);
		assertEquals(teams(league.simulate(race, later)), moved);
		// Relies on the simulation's order changing between these two laps.
		assertNotEquals(order, moved);

		// The start is three hours ago and at() sets the end two hours after it, so the race ended
		// an hour ago.
		at(race, System.currentTimeMillis() - 3 * League.HOUR); // the chequered flag
		Ended ended = open(Ended.class, race(Ended.class, 3));
		ListView results = ended.findViewById(R.id.endedStandings);
		waitFor("the results", () -> results.getAdapter() != null);
		// Read only after the results list is filled, so the Ended request has already produced
		// race.result.
		League.Sim result = race.result;
		assertEquals(teams(result), names(results, R.id.team));
		assertEquals(result.fastest.team.driver.shortName(), text(ended, R.id.endedFastestDriverName));
	}

	@Test
	public void aLaterRaceHasItsQualifyingGridLiveRaceAndResultsFromHome() {
		League.Team me = signIn(1);
		// Races 3 to 5 are moved into the past so that race 6 becomes the race Home offers, as
		// raceButton asserts.
		for (int id = 3; id <= 5; id++) at(league.races.get(id), System.currentTimeMillis() - 3 * League.HOUR);
		// No team has a time yet, so the AI times seen below come from opening Qualify.
		League.Race race = place(6, "QUALIFY");
		assertTrue(race.quali.isEmpty());
		ActivityController<Home> home = screen(Home.class, new Intent(app(), Home.class));

		ActivityController<Qualify> qualify = qualify(raceButton(home, R.string.status_qualify, Qualify.class));
		// One row fewer than the league's teams, because the player has not set a time yet.
		assertEquals(league.teams.size() - 1, ((ListView) qualify.get().findViewById(R.id.qualifyStandingsListView)).getCount()); // every AI team's time
		Intent start = startLap(qualify);
		lap(screen(LaunchQualifyLap.class, start).get(), setup(race, true));
		// A single good lap gives the player a best time above zero.
		assertTrue(race.quali.get(me.id).best > 0);

		place(6, "WAITRACE");
		Waitrace waitrace = open(Waitrace.class, raceButton(home, R.string.status_waitrace, Waitrace.class));
		ListView grid = waitrace.findViewById(R.id.waitraceGridList);
		waitFor("the grid", () -> grid.getAdapter() != null);
		// With the player qualified, every team is on the grid, two to a row.
		assertEquals(league.teams.size() / 2, grid.getCount());
		List<String> inGrid = names(grid, R.id.leftTeamName);
		// Both columns are merged so the player is found whichever side they start on.
		inGrid.addAll(names(grid, R.id.rightTeamName));
		assertTrue(inGrid.contains(me.name.toUpperCase()));

		place(6, "RACE");
		ActivityController<Race> live = screen(Race.class, raceButton(home, R.string.status_race, Race.class));
		// A delta of one lap allows for the minute boundary being crossed between the poll and
		// this call.
		assertEquals(league.lapsDone(race, System.currentTimeMillis()), poll(live, ""), 1);
		// The live standings list every team, player included.
		assertEquals(league.teams.size(), ((ListView) live.get().findViewById(R.id.raceLiveStandingsView)).getCount());

		place(6, "ENDED"); // Home goes on to the next race; the results are in the calendar
		// With race 6 over, Home's button shows the future status and opens race 7, which
		// raceButton checks.
		raceButton(home, R.string.status_future, Future.class);
		click(home.get(), R.id.home_calendar_btn);
		Calendar calendar = open(Calendar.class, started(home.get(), Calendar.class));
		ListView list = calendar.findViewById(R.id.calendarListView);
		waitFor("the races", () -> list.getAdapter() != null);
		// Row 5 is expected to be race 6; the results compared below would differ otherwise.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		Ended ended = open(Ended.class, started(calendar, Ended.class));
		ListView results = ended.findViewById(R.id.endedStandings);
		waitFor("the results", () -> results.getAdapter() != null);
		assertEquals(teams(race.result), names(results, R.id.team));
	}

	@Test
	public void aSessionThatIsNotOpenIsNotShown() {
		signIn(1);
		// Each screen opened for a race that is not in its own status shows that screen's
		// not-found message; Race and Ended reuse Future's message.
		assertEquals(app().getString(R.string.qualify_race_not_found), error(() -> screen(Qualify.class, race(Qualify.class, 7))));
		assertEquals(app().getString(R.string.waitrace_race_not_found), error(() -> open(Waitrace.class, race(Waitrace.class, 5))));
		assertEquals(app().getString(R.string.future_race_not_found), error(() -> screen(Race.class, race(Race.class, 4))));
		assertEquals(app().getString(R.string.future_race_not_found), error(() -> open(Ended.class, race(Ended.class, 4))));
	}

	@Test
	public void aPracticeLapsTimeDependsOnTheSetup() {
		League.Team me = signIn(1);
		Practice practice = open(Practice.class);
		ListView tracks = practice.findViewById(R.id.practicetracksList);
		waitFor("the tracks", () -> tracks.getAdapter() != null);
		// Because the team's own track comes first, row 1 is tracks.get(0), which the name check
		// below confirms.
		View row = tracks.getAdapter().getView(1, null, tracks); // the team's own track comes first
		League.Track track = league.tracks.get(0);
		assertEquals(track.name.toUpperCase(), text(row, R.id.practicerowName));
		tracks.performItemClick(row, 1, 1);
		PracticeSession session = open(PracticeSession.class, started(practice, PracticeSession.class));
		// The session has loaded once five laps are shown as left.
		waitFor("the session", () -> text(session, R.id.practicesession_laps_left).endsWith(": 5"));
		// The laps left go 5 to 4 after the bad lap and 4 to 3 after the good one.
		long bad = practiceLap(session, new int[]{3, far(track.wing), far(track.susp), far(track.gear)}, 4); // wet tyres: practice is dry
		long good = practiceLap(session, new int[]{0, track.wing, track.susp, track.gear}, 3);
		assertTrue(bad + " vs " + good, good < bad);
		// practiceLaps holds the laps still left on that track.
		assertEquals(3, (int) me.practiceLaps.get(track.id));
		// Element 0 of practiceRecord is the best time; it equals the good lap because that lap
		// was faster.
		assertEquals(good, me.practiceRecord.get(track.id)[0]);
	}

	@Test
	public void buyingPracticeLapsCostsMoneyAndATicketThatAreNeeded() {
		League.Team me = signIn(1);
		int money = me.money, tickets = me.tickets;
		// Track 2 has no practice laps, so the session waits on ": 0" and offers the buy button.
		PracticeSession session = open(PracticeSession.class, new Intent(app(), PracticeSession.class).putExtra("trackId", 2));
		waitFor("the session", () -> text(session, R.id.practicesession_laps_left).endsWith(": 0"));
		// The shown price is in millions with a decimal comma, e.g. "1,5 M" becomes 1.5 and then
		// 1500. Math.round absorbs float error before the comparison with money.
		int price = Math.round(Float.parseFloat(text(session, R.id.practicesession_price_amount).replace(" M", "").replace(',', '.')) * 1000);
		assertEquals("1", text(session, R.id.practicesession_price_tickets));
		click(session, R.id.practicesession_buy_lap);
		// One purchase adds League.LAP_PACK laps to the zero the track had.
		waitFor("the laps bought", () -> text(session, R.id.practicesession_laps_left).endsWith(": " + League.LAP_PACK));
		assertEquals(money - price, me.money);
		assertEquals(tickets - 1, me.tickets);
		// The tickets count is shown with a trailing space.
		assertEquals((tickets - 1) + " ", text(session, R.id.practicesession_fin_tickets));

		synchronized (league) {
			me.tickets = 0; // spent elsewhere
		}
		// With no tickets, the buy is refused even though the money would cover it, and money and
		// laps stay as they were after the first buy.
		assertEquals(app().getString(R.string.practicesession_insufficien_funds), error(() -> click(session, R.id.practicesession_buy_lap)));
		assertEquals(money - price, me.money);
		assertEquals(League.LAP_PACK, (int) me.practiceLaps.get(2));
	}

	@Test
	public void futureClosesItsLoadingDialogOnAnError() {
		signIn(1);
		expiredOn(() -> open(Future.class, race(Future.class, 6)));
	}

	@Test
	public void practiceClosesItsLoadingDialogOnAnError() {
		signIn(1);
		expiredOn(() -> open(Practice.class));
	}

	@Test
	public void qualifyClosesItsLoadingDialogOnAnError() {
		signIn(1);
		expiredOn(() -> screen(Qualify.class, race(Qualify.class, 5)));
	}

	@Test
	public void calendarClosesItsLoadingDialogOnAnError() {
		signIn(1);
		expiredOn(() -> open(Calendar.class));
	}

	@Test
	public void endedClosesItsLoadingDialogOnAnError() {
		signIn(1);
		expiredOn(() -> open(Ended.class, race(Ended.class, 1)));
	}

	@Test
	public void waitraceClosesItsLoadingDialogOnAnError() {
		signIn(1);
		expiredOn(() -> open(Waitrace.class, race(Waitrace.class, 4)));
	}

	@Test
	public void aPracticeSessionClosesItsLoadingDialogOnAnError() {
		signIn(1);
		expiredOn(() -> open(PracticeSession.class, new Intent(app(), PracticeSession.class).putExtra("trackId", 2)));
	}

	@Test
	public void buyingPracticeLapsClosesTheLoadingDialogOnAnError() {
		signIn(1);
		PracticeSession session = open(PracticeSession.class, new Intent(app(), PracticeSession.class).putExtra("trackId", 2));
		// Any count will do here; the test only needs the session loaded before pressing buy.
		waitFor("the session", () -> text(session, R.id.practicesession_laps_left).contains(": "));
		expiredOn(() -> click(session, R.id.practicesession_buy_lap));
	}

	@Test
	public void sendingTheRaceSetupClosesTheLoadingDialogOnAnError() {
		signIn(1);
		Waitrace waitrace = open(Waitrace.class, race(Waitrace.class, 4));
		// The test waits for the grid so that the submit button is pressed on a loaded screen.
		waitFor("the grid", () -> ((ListView) waitrace.findViewById(R.id.waitraceGridList)).getAdapter() != null);
		expiredOn(() -> click(waitrace, R.id.waitraceSubmitSetup));
	}

	@Test
	public void aQualifyingLapThatFailsCanBeTriedAgain() {
		signIn(1);
		LaunchQualifyLap screen = screen(LaunchQualifyLap.class, startLap(qualify(race(Qualify.class, 5)))).get();
		// After a failed lap the button is enabled again and shows its start text, so the lap can
		// be retried.
		expiredOn(() -> click(screen, R.id.launchQualifyLapBtn));
		Button lap = screen.findViewById(R.id.launchQualifyLapBtn);
		assertTrue(lap.isEnabled());
		assertEquals(app().getString(R.string.launch_qualify_button), lap.getText().toString());
	}

	@Test
	public void waitraceTakesTheSetupOnce() {
		signIn(1);
		Waitrace waitrace = open(Waitrace.class, race(Waitrace.class, 4));
		waitFor("the grid", () -> ((ListView) waitrace.findViewById(R.id.waitraceGridList)).getAdapter() != null);
		click(waitrace, R.id.waitraceSubmitSetup);
		waitFor("the setup saved", () -> app().getString(R.string.waitrace_setup_sent).equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one toast in the whole test: the send triggered no second confirmation.
		assertEquals(1, ShadowToast.shownToastCount()); // one toast, one grid reload
	}

	@Test
	public void futureAsksAgainForTheRaceItMissedWhileLeft() {
		signIn(1);
		Future future = leftWhileLoading(Future.class, race(Future.class, 6));
		waitFor("the race info", () -> text(future, R.id.futureRaceName).length() > 0);
	}

	@Test
	public void calendarAsksAgainForTheRacesItMissedWhileLeft() {
		signIn(1);
		ListView list = leftWhileLoading(Calendar.class, new Intent(app(), Calendar.class)).findViewById(R.id.calendarListView);
		waitFor("the races", () -> list.getAdapter() != null);
	}

	@Test
	public void endedAsksAgainForTheResultsItMissedWhileLeft() {
		signIn(1);
		ListView results = leftWhileLoading(Ended.class, race(Ended.class, 1)).findViewById(R.id.endedStandings);
		waitFor("the results", () -> results.getAdapter() != null);
	}

	@Test
	public void waitraceAsksAgainForTheGridItMissedWhileLeft() {
		signIn(1);
		ListView grid = leftWhileLoading(Waitrace.class, race(Waitrace.class, 4)).findViewById(R.id.waitraceGridList);
		waitFor("the grid", () -> grid.getAdapter() != null);
	}

	@Test
	public void theLiveRacePollsOnceAMinute() throws InterruptedException {
		signIn(1);
		League.Race race = league.races.get(3);
		ActivityController<Race> live = screen(Race.class, race(Race.class, 3));
		// Kept as a string to compare directly with the shown text.
		String lap = String.valueOf(poll(live, ""));
		at(race, race.start - 40 * League.MIN); // 40 minutes on: a poll now would show a later lap
		// Eleven real seconds pass. Any poll in that time would show a later lap, so an unchanged
		// lap means no poll.
		realTime(11_000);
		assertEquals(lap, text(live.get(), R.id.raceCurrentLap));
	}

	@Test
	public void aPracticeTrackShowsTheDateOfItsRecord() {
		League.Team me = signIn(1);
		long now = System.currentTimeMillis();
		synchronized (league) {
			// The array is {best ms, time of the record, time of the last test}; the row must show
			// the second value, not the third.
			me.practiceRecord.put(3, new long[]{90_000, now - 3 * League.DAY, now - League.DAY}); // the record three days ago, the last test yesterday
		}
		ListView tracks = open(Practice.class).findViewById(R.id.practicetracksList);
		waitFor("the tracks", () -> tracks.getAdapter() != null);
		assertEquals(League.date(now - 3 * League.DAY, "dd/MM/yy"), text(tracks.getAdapter().getView(3, null, tracks), R.id.practicerowDate));
	}

	@Test
	public void aGridWithAnOddNumberOfCarsShowsTheLastOne() {
		signIn(1);
		League.Race race = place(8, "QUALIFY");
		// Opening Qualify is what sets the AI times for race 8.
		qualify(race(Qualify.class, 8)); // the AI teams set their times; the player sets none
		place(8, "WAITRACE");
		ListView grid = open(Waitrace.class, race(Waitrace.class, 8)).findViewById(R.id.waitraceGridList);
		waitFor("the grid", () -> grid.getAdapter() != null);
		List<Map.Entry<Integer, League.Quali>> order = league.qualifyOrder(race);
		// Every team but the player has a time, and that count is odd here.
		assertEquals(league.teams.size() - 1, order.size());
		// An odd count needs one extra row: with 7 entries, 7 / 2 + 1 = 4 rows.
		assertEquals(order.size() / 2 + 1, grid.getCount());
		View last = grid.getAdapter().getView(grid.getCount() - 1, null, grid);
		assertEquals(league.teams.get(order.get(order.size() - 1).getKey()).name.toUpperCase(), text(last, R.id.leftTeamName));
		// The last row holds one car on the left and hides its right column.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.gridListRightColumn).getVisibility());
	}

	@Test
	public void aQualifyingClosingAtNoonCountsDownToNoon() {
		signIn(1);
		java.util.Calendar noon = java.util.Calendar.getInstance();
		noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
		noon.set(java.util.Calendar.MINUTE, 30);
		noon.set(java.util.Calendar.SECOND, 0);
		// If 12:30 today is less than a minute away or already past, tomorrow's 12:30 is used, so
		// the countdown is always positive.
		if (noon.getTimeInMillis() < System.currentTimeMillis() + League.MIN) noon.add(java.util.Calendar.DAY_OF_MONTH, 1);
		League.Race race = league.races.get(5);
		// at() puts qEnd an hour before start, which is exactly 12:30.
		at(race, noon.getTimeInMillis() + League.HOUR); // the qualifying closes at 12:30
		ActivityController<Qualify> qualify = qualify(race(Qualify.class, 5));
		waitFor("the countdown", () -> !text(qualify.get(), R.id.qualifyTimeLeft).isEmpty());
		String shown = text(qualify.get(), R.id.qualifyTimeLeft);
		// ms() reads the countdown as [h:]m:ss, and the result is compared in seconds within 2 s
		// of the real time left.
		assertEquals(shown, (race.qEnd - System.currentTimeMillis()) / 1000.0, ms(shown) / 1000.0, 2);
	}

	// --- helpers ---

	/** The session ends at the server, then the action: the session-expired error shows, and no loading dialog stays up behind it. */
	private static void expiredOn(Runnable action) {
		synchronized (league) {
			// Removing the stored token on the server makes the next request fail as expired. It
			// is done under the lock like every other league change.
			league.tokens.remove(prefs().getString("authToken", ""));
		}
		assertEquals(app().getString(R.string.session_expired), error(action));
		// The error dialog alone is not enough; the loading dialog must also be dismissed.
		assertFalse("a loading dialog is up", loading());
	}

	/** Opens a screen and leaves it before the server answers its first request; back on the screen once the answer has gone out. */
	private <T extends Activity> T leftWhileLoading(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent);
		running.add(c);
		// Counts broadcasts already sent, so the answer can be detected as a new one.
		int sent = shadowOf(app()).getBroadcastIntents().size();
		synchronized (league) { // the server answers after the pause
			// Holding the lock through setup and pause keeps the server from answering the first
			// request until the screen has paused.
			c.setup().pause();
		}
		// Waits until the answer has gone out while the screen is paused.
		waitFor("the answer", () -> shadowOf(app()).getBroadcastIntents().size() > sent);
		// On resume the screen has missed that answer, so the callers' waits pass only if it asks
		// again.
		c.resume();
		return c.get();
	}

	/** Lets real time pass, as the screens' java.util.Timers count it, running the main looper meanwhile. */
	private static void realTime(long millis) throws InterruptedException {
		// advance(0) runs main-looper tasks that are already due, and the 20 ms sleeps let the
		// timers' own threads fire in between.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) advance(0);
	}

	private static Intent race(Class<? extends Activity> screen, int raceId) {
		// Every race screen reads its race from the "raceId" extra.
		return new Intent(app(), screen).putExtra("raceId", raceId);
	}

	/** A screen with a timer, stopped after the test. */
	private <T extends Activity> ActivityController<T> screen(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume; it is added to running so
		// putBack closes it.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		running.add(c);
		return c;
	}

	private ActivityController<Qualify> qualify(Intent intent) {
		ActivityController<Qualify> qualify = screen(Qualify.class, intent);
		// The standings adapter being set means the qualifying data, including any AI times, has
		// loaded.
		waitFor("the qualifying", () -> ((ListView) qualify.get().findViewById(R.id.qualifyStandingsListView)).getAdapter() != null);
		return qualify;
	}

	/** Qualify's start button: the lap screen's intent, Qualify left in the background. */
	private static Intent startLap(ActivityController<Qualify> qualify) {
		click(qualify.get(), R.id.qualifyStartLapBtn);
		Intent lap = started(qualify.get(), LaunchQualifyLap.class);
		// Pausing Qualify mirrors it going to the background behind the lap screen, so its later
		// resume reloads.
		qualify.pause();
		return lap;
	}

	/** The lap screen's back button, its result handed to Qualify as it comes back. */
	private void back(ActivityController<LaunchQualifyLap> lap, ActivityController<Qualify> qualify, Intent request) {
		// The back press sets the lap screen's result and finishes it before the result is read.
		lap.get().onBackPressed();
		lap.close();
		// The result is handed to Qualify with the original request intent before it resumes, the
		// order in which Android delivers it.
		shadowOf(qualify.get()).receiveResult(request, shadowOf(lap.get()).getResultCode(), shadowOf(lap.get()).getResultIntent());
		qualify.resume();
	}

	/** Sets a race's sessions around its start, as the league lays them out. */
	private static void at(League.Race r, long start) {
		synchronized (league) {
			// For example, start = now - 1 h gives end = now + 1 h and qEnd = now - 2 h, so the
			// race is live.
			r.start = start; r.end = start + 2 * League.HOUR; r.qEnd = start - League.HOUR; r.qStart = start - 2 * League.DAY;
		}
	}

	/** Moves a race so that it is in the status now (its qualifying closing away from 12 o'clock, as the league lays races out). */
	private static League.Race place(int raceId, String status) {
		League.Race r = league.races.get(raceId);
		long now = System.currentTimeMillis(), hour = League.HOUR;
		// QUALIFY: start in 2 h, so qEnd is in 1 h. WAITRACE: start in 30 min, and qEnd was 30 min
		// ago. RACE: started an hour ago. ENDED: ended an hour ago.
		long start = now + Map.of("QUALIFY", 2 * hour, "WAITRACE", hour / 2, "RACE", -hour, "ENDED", -3 * hour).get(status);
		while (status.equals("QUALIFY") && League.hour(start - hour) == 12) start += hour;
		at(r, start);
		// Confirms the offsets give the status asked for at this moment.
		assertEquals(status, r.status(now));
		return r;
	}

	/** Brings Home back to the front (it refreshes) until its race button shows the status; the screen the button starts for race 6. */
	private static Intent raceButton(ActivityController<Home> home, int status, Class<? extends Activity> screen) {
		// pause and resume make Home refresh its race button.
		home.pause().resume();
		waitFor("Home's race button", () -> text(home.get(), R.id.home_race_btn).equals(app().getString(status)));
		click(home.get(), R.id.home_race_btn);
		Intent next = started(home.get(), screen);
		// The future status points at race 7, the race after 6; every other status points at race
		// 6.
		assertEquals(screen == Future.class ? 7 : 6, next.getIntExtra("raceId", 0));
		return next;
	}

	/** Waits for Race's poll to show a lap other than before; returns the lap. */
	private static int poll(ActivityController<Race> live, String before) {
		// An empty text means no poll has answered yet; a text equal to `before` means no new poll
		// has answered.
		waitFor("the live race", () -> {
			String lap = text(live.get(), R.id.raceCurrentLap);
			return !lap.isEmpty() && !lap.equals(before);
		});
		return Integer.parseInt(text(live.get(), R.id.raceCurrentLap));
	}

	private static List<String> teams(League.Sim sim) {
		List<String> l = new ArrayList<>();
		// Names are upper-cased the way the list rows show them.
		for (League.Sim.Row row : sim.rows) l.add(row.team.name.toUpperCase());
		return l;
	}

	private static List<String> names(ListView list, int id) {
		List<String> l = new ArrayList<>();
		// Every row is inflated through the adapter, so off-screen rows are read too.
		for (int i = 0; i < list.getCount(); i++) l.add(text(list.getAdapter().getView(i, null, list), id));
		return l;
	}

	private static void select(Activity screen, int[] positions, int... spinners) {
		// positions[i] goes to spinners[i], so positions must be at least as long as spinners.
		for (int i = 0; i < spinners.length; i++) ((Spinner) screen.findViewById(spinners[i])).setSelection(positions[i]);
	}

	/** Runs a practice lap with the setup {tyres, wing, suspensions, gear}; its time as PracticeResults shows it. */
	private static long practiceLap(PracticeSession session, int[] setup, int lapsLeft) {
		select(session, setup, R.id.practicesession_spinner_tyres, R.id.practicesession_spinner_wing, R.id.practicesession_spinner_suspensions,
				R.id.practicesession_spinner_gear);
		click(session, R.id.practicesession_start);
		// The lap's answer starts PracticeResults, so a started activity means the lap has run.
		waitFor("the lap", () -> shadowOf(session).peekNextStartedActivity() != null);
		PracticeResults results = open(PracticeResults.class, started(session, PracticeResults.class));
		// Lets seven seconds of looper time pass, so the delayed display of the time and laps left
		// has run.
		advance(7000);
		assertEquals(View.VISIBLE, results.findViewById(R.id.practiceresult_laps_left).getVisibility());
		assertTrue(text(results, R.id.practiceresult_laps_left).endsWith(": " + lapsLeft));
		return ms(text(results, R.id.practiceresult_time));
	}

	/** {tyres, wing, suspensions, gear}: the track's best, or as far from it as the spinners go. */
	private static int[] setup(League.Race race, boolean good) {
		League.Track t = race.track;
		// Rain calls for tyre position 3 and dry for 0; a bad setup takes the other one.
		boolean wet = race.weather.equals("RAIN");
		return good ? new int[]{wet ? 3 : 0, t.wing, t.susp, t.gear} : new int[]{wet ? 0 : 3, far(t.wing), far(t.susp), far(t.gear)};
	}

	private static int far(int best) {
		// A best of 0 gives 2, and any other best gives 0: for example 1 gives 0, and 2 gives 0.
		return best == 0 ? 2 : 0;
	}

	/** Runs a qualifying lap with the setup and returns its time as the screen shows it after the reveal. */
	private static long lap(LaunchQualifyLap screen, int[] setup) {
		select(screen, setup, R.id.launchQualifyTyresSpinner, R.id.launchQualifyWingSpinner, R.id.launchQualifySuspensionsSpinner, R.id.launchQualifyGearSpinner);
		// The laps-left text changes when the answer arrives, so the earlier text marks that
		// moment.
		String before = text(screen, R.id.launchQualifyLapsLeft);
		click(screen, R.id.launchQualifyLapBtn);
		waitFor("the lap", () -> !text(screen, R.id.launchQualifyLapsLeft).equals(before));
		// Eight seconds of looper time let the time reveal finish before the new time is read.
		advance(8000);
		return ms(text(screen, R.id.launchQualifyLapTimeNew));
	}

	/** A time as the screens show it ([h:]m:ss.fff) in ms. */
	private static long ms(String shown) {
		double seconds = 0;
		// Each part is multiplied by 60 before the next is added: "1:23.456" gives 1 * 60 + 23.456
		// = 83.456 s, or 83456 ms.
		for (String part : shown.split(":")) seconds = seconds * 60 + Double.parseDouble(part);
		return Math.round(seconds * 1000);
	}

	/** Opens a screen and returns the message of the error dialog it then shows. */
	private static String error(Runnable opening) {
		// The dialog shown before the action, so an old error is not taken as the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		opening.run();
		waitFor("an error", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a kind of AlertDialog, so a loading dialog is skipped while the
			// real error dialog is still to come.
			return d != before && !(d instanceof ProgressDialog);
		});
		return latestMessage();
	}
}
