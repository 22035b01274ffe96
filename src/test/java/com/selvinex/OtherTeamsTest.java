/*
 * Checks the screens that show other teams and league-wide rankings against the league. The
 * affiliation tests switch between two signed-in teams and follow one request from sending to
 * answering, watching both the card's texts and the server's requestsTo and affiliateId. The
 * standings tests compare list rows with league.ranking and league.points taken at the same
 * moment, and they check which activity a row opens. The chart tests read the drawn series through
 * reflection into the chart view. The last six tests cover failed or missed reads and assert that
 * no loading dialog is left behind.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import gameserver.League;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

/** ViewOtherTeam's affiliation; Standings, StandingsChart, Prizes, FbStandings, CountryStandings. */
public class OtherTeamsTest extends GameTest {

	/** A list once its data is in, laid out so that its rows are views. */
	private static ListView list(Activity activity, int id) {
		// Waits for the adapter first, because populateItems on an empty list would lay out
		// nothing.
		ListView list = activity.findViewById(id);
		waitFor("the list", () -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	private static void toast(Activity activity, int text) {
		// The wait's description is the expected text itself, so a timeout names the toast that
		// never appeared.
		waitFor(activity.getString(text), () -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The two series of the chart the screen shows: the player's driver's, then the picked one's. */
	private static List<XYSeries> series(StandingsChart chart) throws Exception {
		// Exactly one child must be in the container, so a redraw must not leave an older chart
		// behind.
		FrameLayout container = chart.findViewById(R.id.standingschart_chart_container);
		assertEquals(1, container.getChildCount());
		// The chart view keeps its dataset in a private field, so it is read through reflection.
		Field dataset = container.getChildAt(0).getClass().getDeclaredField("dataset");
		dataset.setAccessible(true);
		return ((XYMultipleSeriesDataset) dataset.get(container.getChildAt(0))).getSeries();
	}

	/** Another team's card, once it shows. */
	private static ActivityController<ViewOtherTeam> team(int teamId) {
		ActivityController<ViewOtherTeam> card = Robolectric.buildActivity(ViewOtherTeam.class,
				new Intent(app(), ViewOtherTeam.class).putExtra("teamId", teamId)).setup();
		// The first affiliation text stays empty until the team's data has answered.
		waitFor("the team", () -> !text(card.get(), R.id.otherteam_affiliation_text_1).isEmpty());
		return card;
	}

	@Test
	public void anAffiliationRequestIsAnsweredByTheOtherTeam() {
		// Team 5 asks team 6. The second half signs in as 6 and opens 5's card to answer.
		League.Team asking = signIn(5), asked = league.teams.get(6);
		ActivityController<ViewOtherTeam> card = team(6);
		ViewOtherTeam view = card.get();
		assertEquals(asked.driver.longName().toUpperCase(), text(view, R.id.otherteam_driver_name));
		assertEquals(view.getString(R.string.otherteam_affiliation_not_affiliated), text(view, R.id.otherteam_affiliation_text_1));
		click(view, R.id.otherteam_affiliation_send_request);
		toast(view, R.string.otherteam_affiliation_toast_success);
		waitFor("the waiting request", () -> view.getString(R.string.otherteam_affiliation_waiting).equals(text(view, R.id.otherteam_affiliation_text_1)));
		assertEquals(View.GONE, view.findViewById(R.id.otherteam_affiliation_send_request).getVisibility());
		// The server records exactly one pending request, from 5 to 6.
		assertEquals(Set.of(6), asking.requestsTo);
		card.pause();

		signIn(6);
		ViewOtherTeam answer = team(5).get();
		// On the asked team's side, the asker's card shows the asker's name and the received text.
		assertEquals(asking.name.toUpperCase(), text(answer, R.id.otherteam_affiliation_text_1));
		assertEquals(answer.getString(R.string.otherteam_affiliation_received), text(answer, R.id.otherteam_affiliation_text_2));
		click(answer, R.id.otherteam_affiliation_confirm);
		toast(answer, R.string.otherteam_affiliation_answer_sent);
		waitFor("the affiliation", () -> answer.getString(R.string.otherteam_affiliation_complete).equals(text(answer, R.id.otherteam_affiliation_text_1)));
		assertEquals(6, asking.affiliateId);
		assertEquals(5, asked.affiliateId);
		// Once the teams are affiliated, the block button leads to Stable.
		click(answer, R.id.otherteam_affiliation_block);
		started(answer, Stable.class);
	}

	@Test
	public void aRequestIsDeclinedAndASecondOneRefused() {
		// Team 4's card is opened from team 1's session. Declining the request leaves team 4 with
		// no request and team 1 unaffiliated.
		League.Team me = signIn(1), asking = league.teams.get(4);
		ViewOtherTeam view = team(4).get();
		click(view, R.id.otherteam_affiliation_decline);
		toast(view, R.string.otherteam_affiliation_answer_sent);
		waitFor("no affiliation", () -> view.getString(R.string.otherteam_affiliation_not_affiliated).equals(text(view, R.id.otherteam_affiliation_text_1)));
		assertTrue(asking.requestsTo.isEmpty());
		assertEquals(0, me.affiliateId);

		View send = view.findViewById(R.id.otherteam_affiliation_send_request);
		send.performClick(); // a double tap: the second request finds the first one waiting
		send.performClick();
		waitFor("the refusal", () -> view.getString(R.string.otherteam_affiliation_not_allowed).equals(latestMessage()));
		// Only the first of the two requests is kept.
		assertEquals(Set.of(4), me.requestsTo);
	}

	@Test
	public void theStandingsListDriversAndTeamsAndARowOpensTheTeam() {
		League.Team me = signIn(1);
		Standings standings = open(Standings.class);
		ListView drivers = list(standings, R.id.standingsDrivers), teams = list(standings, R.id.standingsTeams);
		List<League.Team> ranking = league.ranking(System.currentTimeMillis());
		assertEquals(ranking.size(), drivers.getAdapter().getCount());
		assertEquals(ranking.get(0).name.toUpperCase(), text(drivers.getChildAt(0), R.id.standingsrow_driver_team));
		assertEquals(String.valueOf(league.points(System.currentTimeMillis()).get(ranking.get(0))[0]),
				text(drivers.getChildAt(0), R.id.standingsrow_driver_points));
		long affiliated = league.teams.values().stream().filter(t -> t.affiliateId != 0).count();
		// Affiliated teams share one row in the team standings, so each pair removes a row. For
		// example, 10 teams with 4 affiliated give 8 rows.
		assertEquals(ranking.size() - affiliated / 2, teams.getAdapter().getCount());

		// Picks a row that is not the player's own: index 1 if the player leads, else 0. Other
		// teams' rows open ViewOtherTeam, and the player's own row opens Stable.
		int mine = ranking.indexOf(me), other = mine == 0 ? 1 : 0;
		shadowOf(drivers).performItemClick(other);
		assertEquals(ranking.get(other).id, started(standings, ViewOtherTeam.class).getIntExtra("teamId", 0));
		shadowOf(drivers).performItemClick(mine);
		started(standings, Stable.class);
		click(standings, R.id.standingsChart);
		started(standings, StandingsChart.class);
		click(standings, R.id.standingsPrizes);
		started(standings, Prizes.class);
		click(standings, R.id.fbStandings);
		started(standings, FbStandings.class);
		click(standings, R.id.countryStandings);
		started(standings, CountryStandings.class);
	}

	@Test
	public void theChartDrawsMyPointsAgainstAPickedDriver() throws Exception {
		League.Team me = signIn(1);
		StandingsChart chart = open(StandingsChart.class);
		Spinner others = chart.findViewById(R.id.chart_driver_name_other);
		waitFor("the drivers", () -> others.getAdapter() != null);
		assertEquals(me.driver.longName().toUpperCase(), text(chart, R.id.chart_driver_name));
		List<League.Team> ranking = league.ranking(System.currentTimeMillis());
		assertEquals(ranking.size(), others.getAdapter().getCount());

		// Index 3 of the spinner is the fourth team in the ranking. advance lets the chart redraw.
		others.setSelection(3);
		advance(100);
		List<XYSeries> series = series(chart);
		assertEquals(2, series.size());
		// Each series has one point per ended race, and its last point equals that team's first
		// value in league.points.
		long ended = league.races.values().stream().filter(r -> r.status(System.currentTimeMillis()).equals("ENDED")).count();
		assertEquals(ended, series.get(1).getItemCount());
		assertEquals(league.points(System.currentTimeMillis()).get(me)[0], series.get(0).getY((int) ended - 1), 0);
		assertEquals(league.points(System.currentTimeMillis()).get(ranking.get(3))[0], series.get(1).getY((int) ended - 1), 0);
	}

	@Test
	public void theChartDrawsADriverWhoMissedTheFirstRace() throws Exception {
		signIn(1);
		League.Race first = league.races.get(1);
		// The lowest-ranked team, other than the player, that qualified in race 1; reduce keeps
		// the last match.
		League.Team late = league.ranking(System.currentTimeMillis()).stream().filter(t -> t.id != 1 && first.quali.containsKey(t.id))
				.reduce((a, b) -> b).orElseThrow();
		first.quali.remove(late.id);
		first.result = null; // the race's result without it
		StandingsChart chart = open(StandingsChart.class);
		Spinner others = chart.findViewById(R.id.chart_driver_name_other);
		waitFor("the drivers", () -> others.getAdapter() != null);
		others.setSelection(league.ranking(System.currentTimeMillis()).indexOf(late));
		advance(100);
		assertEquals(2, series(chart).get(0).getItemCount()); // both ended races
		assertEquals(1, series(chart).get(1).getItemCount());
	}

	@Test
	public void theChartLoadsWithANewTeamThatHasNotRacedYet() {
		signIn(1);
		// A team with no races yet must still appear in the spinner, one entry per league team.
		league.newTeam("Newcomer Racing", "it", "newcomer@example.com", "password", "Nia", "Nuovo");
		StandingsChart chart = open(StandingsChart.class);
		Spinner others = chart.findViewById(R.id.chart_driver_name_other);
		waitFor("the drivers", () -> others.getAdapter() != null);
		assertEquals(league.teams.size(), others.getAdapter().getCount());
	}

	@Test
	public void thePrizesShowTheTournamentsAndTheRaces() {
		signIn(1);
		Prizes prizes = open(Prizes.class);
		ListView races = list(prizes, R.id.prizes_list);
		assertEquals("5 M", text(prizes, R.id.prizes_champs_drivers));
		assertEquals("8 M", text(prizes, R.id.prizes_champs_teams));
		assertEquals("1", text(prizes, R.id.prizes_fb_friend));
		// Race prizes pair places across two columns, so ten places take five rows, with place 1
		// on the left and place 6 on the right.
		assertEquals(5, races.getAdapter().getCount()); // ten places in two columns
		assertEquals("1°", text(races.getChildAt(0), R.id.prizes_row_position_left));
		assertEquals("1 M", text(races.getChildAt(0), R.id.prizes_row_prize_left));
		assertEquals("6°", text(races.getChildAt(0), R.id.prizes_row_position_right));
		assertEquals("0.32 M", text(races.getChildAt(0), R.id.prizes_row_prize_right));
	}

	@Test
	public void friendsStandingsRefreshAndInviteThroughFacebook() {
		League.Team me = signIn(1);
		// The friends list is passed as a system property and cleared in finally, so other tests
		// never see it.
		System.setProperty(standin.LocalPlayer.FRIENDS, "friend-1,friend-2");
		try {
			FbStandings friends = open(FbStandings.class);
			ListView rows = list(friends, R.id.fb_standings_friends_list);
			// There is one row for each team with a non-empty fbToken.
			assertEquals(league.teams.values().stream().filter(t -> !t.fbToken.isEmpty()).count(), rows.getAdapter().getCount());
			ListAdapter before = rows.getAdapter();
			click(friends, R.id.fb_standings_refresh_list);
			// A refresh installs a new adapter, so comparing identities marks its arrival.
			waitFor("the refreshed list", () -> rows.getAdapter() != before);

			int tickets = me.tickets;
			click(friends, R.id.fb_standings_invite);
			toast(friends, R.string.fb_invite_success);
			// Inviting the two friends counts 2 invites and adds 2 tickets.
			assertEquals(2, me.invites);
			assertEquals(tickets + 2, me.tickets);
		} finally {
			System.clearProperty(standin.LocalPlayer.FRIENDS);
		}
	}

	@Test
	public void aTeamWithoutFacebookIsToldItsSessionExpired() {
		League.Team me = signIn(8);
		FbStandings friends = open(FbStandings.class);
		ListView rows = list(friends, R.id.fb_standings_friends_list);
		assertEquals(me.name, text(rows.getChildAt(0), R.id.fb_friends_row_team)); // only itself
		click(friends, R.id.fb_standings_refresh_list);
		waitFor("the refusal", () -> friends.getString(R.string.fb_session_expired_msg).equals(latestMessage()));
	}

	@Test
	public void theCountryStandingsRefreshAndARowOpensTheTeam() {
		League.Team me = signIn(1);
		CountryStandings country = open(CountryStandings.class);
		ListView rows = list(country, R.id.country_standings_list);
		List<League.Team> ranking = league.ranking(System.currentTimeMillis());
		assertEquals(ranking.size(), rows.getAdapter().getCount());
		assertEquals(ranking.get(0).name, text(rows.getChildAt(0), R.id.world_standings_row_team));
		ListAdapter before = rows.getAdapter();
		click(country, R.id.country_standings_refresh_list);
		// As in the friends list, a new adapter marks the refresh.
		waitFor("the refreshed list", () -> rows.getAdapter() != before);

		// The same choice of rows as in the main standings, with the same two targets.
		int mine = ranking.indexOf(me), other = mine == 0 ? 1 : 0;
		shadowOf(rows).performItemClick(other);
		assertEquals(ranking.get(other).id, started(country, ViewOtherTeam.class).getIntExtra("teamId", 0));
		shadowOf(rows).performItemClick(mine);
		started(country, Stable.class);
	}

	@Test
	public void aFailedStandingsReadLeavesNoLoadingDialog() {
		// After the failed read, no loading dialog may be left showing.
		openExpired(Standings.class, new Intent(app(), Standings.class));
		assertFalse(loading());
	}

	@Test
	public void aFailedFriendsStandingsReadLeavesNoLoadingDialog() {
		openExpired(FbStandings.class, new Intent(app(), FbStandings.class));
		assertFalse(loading());
	}

	@Test
	public void aFailedCountryStandingsReadLeavesNoLoadingDialog() {
		openExpired(CountryStandings.class, new Intent(app(), CountryStandings.class));
		assertFalse(loading());
	}

	@Test
	public void aStandingsResultMissedWhilePausedIsAskedForAgain() {
		signIn(1);
		// The action passed is the broadcast the screen waits for: GET_STANDINGS here, GET_DATA
		// for the other two. list() waits for the adapter, so the screen must have asked again
		// after resuming.
		list(resumedAfterMissing("com.selvinex.GET_STANDINGS", Standings.class, new Intent(app(), Standings.class)), R.id.standingsDrivers);
		assertFalse(loading());
	}

	@Test
	public void aFriendsStandingsResultMissedWhilePausedLeavesNoLoadingDialog() {
		signIn(1);
		list(resumedAfterMissing("com.selvinex.GET_DATA", FbStandings.class, new Intent(app(), FbStandings.class)), R.id.fb_standings_friends_list);
		assertFalse(loading());
	}

	@Test
	public void aCountryStandingsResultMissedWhilePausedLeavesNoLoadingDialog() {
		signIn(1);
		list(resumedAfterMissing("com.selvinex.GET_DATA", CountryStandings.class, new Intent(app(), CountryStandings.class)), R.id.country_standings_list);
		assertFalse(loading());
	}
}
