/*
 * Exercises the market list and its filters, plus the auction detail screen, against the league's
 * auctions keyed by staff id. List tests open Market, wait for its adapter and compare the joined
 * row names from names() with name() of the expected staff. EditFilters saves its choice to
 * preferences; Market receives it either as an activity result handed over by hand or on its next
 * open. AuctionDetails is built through an ActivityController so a test can pause or destroy it.
 * details() waits for the first answer and the next poll, and leave() stops the screen before
 * another one opens.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import gameserver.League;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Market and EditFilters (list, filters, favourites), AuctionDetails (bid, buy now, favourite). */
public class MarketTest extends GameTest {

	/** The names the list's rows show, top to bottom. */
	private static String names(Market market) {
		// populateItems lays the rows out so getChildAt returns views. Each name ends with ';' so
		// the whole list compares as one string; two rows give "A;B;".
		ListView list = market.findViewById(R.id.market_auctions_list);
		shadowOf(list).populateItems();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.marketrow_name)).getText()).append(';');
		return names.toString();
	}

	private static String name(int staffId) {
		// Matches one row's text: the short name in upper case plus the separator that names()
		// appends.
		return league.people.get(staffId).shortName().toUpperCase() + ";";
	}

	private static Market market() {
		Market market = open(Market.class);
		// The adapter is only set once the auctions answer has arrived.
		waitFor("the auctions", () -> ((ListView) market.findViewById(R.id.market_auctions_list)).getAdapter() != null);
		return market;
	}

	/** An auction's screen once its first answer shows and, for an open auction, its polling waits for the next round. */
	private static ActivityController<AuctionDetails> details(int staffId) {
		ActivityController<AuctionDetails> details = Robolectric.buildActivity(AuctionDetails.class,
				new Intent(app(), AuctionDetails.class).putExtra("staffId", staffId)).setup();
		// Any status other than 120 counts as open here, and then the wait below also covers
		// polling.
		boolean open = league.auctions.get(staffId).status(System.currentTimeMillis()) != 120;
		// For an open auction, the wait also needs a main-looper task scheduled later than now,
		// which is the next poll. Without it, assertions could race the first poll.
		waitFor("the auction", () -> !text(details.get(), R.id.auctiondetails_status).isEmpty() && (!open
				|| shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis()));
		return details;
	}

	/** Back, as the player leaves: the countdown and the polling stop. */
	private static void leave(ActivityController<AuctionDetails> screen) {
		screen.get().onBackPressed();
		screen.pause();
	}

	/** Types a bid and sends it; the toast it brings. */
	private static String bid(AuctionDetails details, String millions) {
		// Reset first, so the wait below sees only this bid's toast and not one left over from an
		// earlier bid.
		ShadowToast.reset();
		((TextView) details.findViewById(R.id.auctiondetails_enter_bid)).setText(millions);
		click(details, R.id.auctiondetails_submit_bid);
		waitFor("the bid's answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theMarketListsTheOpenAuctionsAndAFilterNarrowsIt() {
		signIn(8);
		Market market = market();
		long now = System.currentTimeMillis();
		// Auctions with status 200 are not counted, matching the list's length check below. The
		// one with the lowest minimum() should head a list sorted by price.
		League.Auction cheapest = league.auctions.values().stream().filter(a -> a.status(now) != 200)
				.min((a, b) -> a.minimum() - b.minimum()).get();
		assertEquals(league.auctions.values().stream().filter(a -> a.status(now) != 200).count(),
				((ListView) market.findViewById(R.id.market_auctions_list)).getAdapter().getCount());
		assertFalse(names(market).contains(name(227))); // closed
		assertTrue(names(market).startsWith(name(cheapest.person.id))); // by price

		click(market, R.id.market_edit_filters);
		// Starts EditFilters with the very intent Market sent, so its result has to be delivered
		// back by hand below.
		EditFilters filters = open(EditFilters.class, started(market, EditFilters.class));
		((Spinner) filters.findViewById(R.id.editfilters_spinner_role)).setSelection(1);
		click(filters, R.id.editfilters_confirm);
		assertTrue(filters.isFinishing());
		// receiveResult hands Market the intent that EditFilters set, as onActivityResult would
		// receive it.
		shadowOf(market).receiveResult(new Intent(market, EditFilters.class), Activity.RESULT_OK, shadowOf(filters).getResultIntent());
		// Role position 1 leaves only staff 220 in the list, and the filter label reads Driver.
		waitFor("the drivers only", () -> names(market).equals(name(220)));
		assertEquals("Driver", text(market, R.id.market_enabled_filters));
	}

	@Test
	public void subRolesAreForTheDepartmentsOnlyAndClearResetsTheFilters() {
		signIn(8);
		EditFilters filters = open(EditFilters.class);
		Spinner role = filters.findViewById(R.id.editfilters_spinner_role);
		CheckBox first = filters.findViewById(R.id.editfilters_subrole_check_1);
		role.setSelection(2); // a director
		// advance lets the spinner's selection listener run before the checkbox state is read.
		advance(100);
		assertFalse(first.isEnabled());
		role.setSelection(5); // mechanics
		advance(100);
		assertTrue(first.isEnabled());
		click(filters, R.id.editfilters_subrole_check_1);
		click(filters, R.id.editfilters_confirm);
		// The result carries the role's spinner position, 5, and one boolean per checked sub-role.
		Intent result = shadowOf(filters).getResultIntent();
		assertEquals(5, result.getIntExtra("role", 0));
		assertTrue(result.getBooleanExtra("subrole1", false));

		Market market = market(); // the saved filters: the mechanics' first engineer
		assertEquals(name(224), names(market));
		assertEquals("Mechanics", text(market, R.id.market_enabled_filters));

		// A fresh EditFilters reads the saved filters back, so its spinner starts at 5.
		EditFilters again = open(EditFilters.class);
		assertEquals(5, ((Spinner) again.findViewById(R.id.editfilters_spinner_role)).getSelectedItemPosition());
		click(again, R.id.editfilters_clear);
		assertEquals(0, ((Spinner) again.findViewById(R.id.editfilters_spinner_role)).getSelectedItemPosition());
		// Clear also writes 0 under filterRole. The -1 default shows that the key was actually
		// written.
		assertEquals(0, prefs().getInt("filterRole", -1));
	}

	@Test
	public void aBidRaisesThePriceAndBuyNowTakesTheMember() {
		League.Team team = signIn(9);
		League.Auction auction = league.auctions.get(222);
		ActivityController<AuctionDetails> screen = details(222);
		AuctionDetails details = screen.get();
		assertEquals(auction.person.first, text(details, R.id.auctiondetails_firstname));
		assertEquals(auction.person.last, text(details, R.id.auctiondetails_lastname));
		// The display is in millions with two decimals, and the bid field is prefilled with the
		// minimum.
		assertEquals("0.40 M ", text(details, R.id.auctiondetails_current_amount));
		assertEquals("0.50", text(details, R.id.auctiondetails_enter_bid)); // the minimum

		assertEquals(details.getString(R.string.auctiondetails_bid_post_ok), bid(details, "0.50"));
		waitFor("the new price", () -> text(details, R.id.auctiondetails_current_amount).equals("0.50 M "));
		assertTrue(text(details, R.id.auctiondetails_current_bid_name_big).contains(team.name.toUpperCase()));
		// 0.50 M is stored as 500, so one million is 1000 in the league's units.
		assertEquals(500, auction.latest());
		assertEquals(team, auction.bids.get(auction.bids.size() - 1).team);

		click(details, R.id.auctiondetails_buynow_btn);
		waitFor("the purchase", () -> details.getString(R.string.auctiondetails_buynow_succesfull).equals(latestMessage()));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(team.id, auction.person.teamId);
		assertTrue(team.staff.contains(auction.person));
		// The team starts with 5000 money and 20 tickets; buy now takes buynowAmount and
		// buynowTickets from them.
		assertEquals(5000 - auction.buynowAmount, team.money);
		assertEquals(20 - auction.buynowTickets, team.tickets);
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the dialog's button, after which the screen finishes with
		// RESULT_OK.
		advance(0);
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		screen.pause();
	}

	@Test
	public void bidsOutsideTheRulesAreRefused() {
		League.Team team = signIn(10);
		League.Auction auction = league.auctions.get(223);
		ActivityController<AuctionDetails> screen = details(223);
		AuctionDetails details = screen.get();
		// 0.1 is under the minimum. 9 M is 9000 in the league's units, more than the team's 5000.
		assertEquals(details.getString(R.string.auctiondetails_bid_too_low), bid(details, "0.1"));
		assertEquals(details.getString(R.string.auctiondetails_insufficient_funds), bid(details, "9"));
		assertTrue(auction.bids.isEmpty());
		leave(screen);

		screen = details(228); // not open yet: no bid is sent
		AuctionDetails waiting = screen.get();
		assertEquals(waiting.getString(R.string.auctiondetails_status_waiting), text(waiting, R.id.auctiondetails_status));
		// Both buttons are tapped without waiting, since nothing should be sent; the auction keeps
		// no bid and the staff member stays without a team.
		click(waiting, R.id.auctiondetails_submit_bid);
		click(waiting, R.id.auctiondetails_buynow_btn);
		assertTrue(league.auctions.get(228).bids.isEmpty());
		assertEquals(0, league.people.get(228).teamId);
		leave(screen);

		League.Auction last = league.auctions.get(226);
		last.end = System.currentTimeMillis() + 90_000; // its last round: only for teams that bid before
		screen = details(226);
		AuctionDetails restricted = screen.get();
		assertEquals(restricted.getString(R.string.auctiondetails_status_restricted), text(restricted, R.id.auctiondetails_status));
		click(restricted, R.id.auctiondetails_submit_bid);
		// The server answers forbidden, and the team keeps its 5000.
		waitFor("the refusal", () -> restricted.getString(R.string.auctiondetails_forbidden).equals(latestMessage()));
		assertTrue(last.bids.isEmpty());
		assertEquals(5000, team.money);
		leave(screen);
	}

	@Test
	public void theCountdownStopsWithTheScreen() throws InterruptedException {
		signIn(8);
		ActivityController<AuctionDetails> screen = details(224);
		TextView expiration = screen.get().findViewById(R.id.auctiondetails_expiration);
		screen.pause().stop().destroy(); // closed by the system while the auction runs
		// The text is cleared after destroy, so any tick that still ran would write into it. After
		// real time passes and the looper runs, it must stay empty.
		expiration.setText("");
		Thread.sleep(1500); // the countdown ticks each second of real time
		advance(0);
		assertEquals("", expiration.getText().toString());
	}

	@Test
	public void aFavouriteShowsInMarketsFavourites() {
		League.Team team = signIn(11);
		ActivityController<AuctionDetails> screen = details(225);
		AuctionDetails details = screen.get();
		// The favourite is confirmed twice: by the add toast and by the team's favorites set on
		// the server.
		click(details, R.id.auctiondetails_favorite_btn);
		waitFor("the favourite", () -> details.getString(R.string.auctiondetails_favorited_state_add).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(team.favorites.contains(225));
		leave(screen);

		Market market = market();
		// The favourites button toggles. The first tap shows only 225; the second brings back the
		// full list, which is longer than that single name.
		click(market, R.id.market_favorite);
		waitFor("the favourites", () -> names(market).equals(name(225)));
		click(market, R.id.market_favorite);
		waitFor("every auction", () -> names(market).length() > name(225).length());
	}
}
