/*
 * Tests the finance screens against the test game server. Tests set a team's fields directly on
 * the League object and read them back through Finances, ViewContracts, Investments and Home's
 * daily credit dialog. Signing, converting and inviting are checked on both sides: the change on
 * the server and the text on screen, plus the refusal when the server says no. Further tests check
 * that a failed read from an expired session leaves no loading dialog, and that a screen paused
 * while its read answers asks again on resume.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvinex.util.AppHelper;

import gameserver.League;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LocalPlayer;

/** Finances, ViewContracts, Investments, earning tickets and inviting Facebook friends. */
public class FinancesTest extends GameTest {

	/** Finances once its page shows the team's tickets as the server holds them. */
	private static Finances finances(League.Team team) {
		Finances finances = open(Finances.class);
		// Waits for this team's ticket count instead of any text, so the values checked next are
		// the ones the test just set.
		waitFor("the finances", () -> text(finances, R.id.finances_tickets_count_view).equals(String.valueOf(team.tickets)));
		return finances;
	}

	/** The list's row at position, laid out as the player sees it. */
	private static View row(ListView list, int position) {
		// Lets layout run first. getChildAt counts from the first visible row, so position is
		// shifted by getFirstVisiblePosition.
		advance(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("no row " + position, row);
		return row;
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the error dialog that says message. */
	private static void refused(int message) {
		// The message must equal the given string resource, so a different error dialog keeps the
		// wait going until it times out.
		waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& app().getString(message).equals(dialogText(ShadowDialog.getLatestDialog(), android.R.id.message)));
	}

	@Test
	public void financesShowsMoneyTicketsAndContractsAsTheServerHoldsThem() {
		League.Team team = signIn(3);
		team.money = 4321;
		team.tickets = 17;
		team.sponsorId = 2;
		Finances finances = finances(team);
		// Money is held in thousands, so 4321 shows as "4.32 M", the same way 300 shows as "300k".
		assertEquals("4.32 M", text(finances, R.id.finances_money_count_view));
		assertEquals("Tyre Sponsor", text(finances, R.id.finances_sponsor_name));
		assertEquals("Signing bonus 400k.", text(finances, R.id.finances_sponsor_gain));
		assertEquals(View.GONE, finances.findViewById(R.id.finances_sponsor_sign_btn).getVisibility());
		assertEquals(View.VISIBLE, finances.findViewById(R.id.finances_contract_sign_btn).getVisibility());
		// Finances also saves the sponsor id in preferences, where other screens can read it.
		assertEquals(2, prefs().getInt("sponsorContractId", 0));
	}

	@Test
	public void signingATvContractPaysItsBonusAndASecondIsRefused() {
		League.Team team = signIn(4);
		int money = team.money;
		Finances finances = finances(team);
		click(finances, R.id.finances_contract_sign_btn);
		Intent tv = started(finances, ViewContracts.class);
		assertEquals("tv", tv.getStringExtra("contractType"));
		ViewContracts contracts = open(ViewContracts.class, tv);
		ListView list = contracts.findViewById(R.id.signcontractListView);
		// The server offers three TV contracts, and row 0 must be RED TV.
		waitFor("the TV contracts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("RED TV", ((TextView) row(list, 0).findViewById(R.id.contractlistName)).getText().toString());

		row(list, 0).findViewById(R.id.contractlistSign).performClick();
		waitFor("the signing", contracts::isFinishing);
		assertEquals(app().getString(R.string.contractinfo_signed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, team.tvId);
		// The 300 signing bonus is added to the team's money when the contract is signed.
		assertEquals(money + 300, team.money);

		// another TV contract, from the same list, while the first one is in force
		row(list, 1).findViewById(R.id.contractlistSign).performClick();
		// The second contract is refused while the first is in force, and the team's contract and
		// money stay as they were.
		refused(R.string.signcontract_not_permitted);
		assertEquals(1, team.tvId);
		assertEquals(money + 300, team.money);

		// A fresh Finances reads the signed contract back from the server.
		Finances after = finances(team);
		assertEquals("Red TV", text(after, R.id.finances_contract_name));
		assertEquals("Signing bonus 300k.", text(after, R.id.finances_contract_gain));
		assertEquals(View.GONE, after.findViewById(R.id.finances_contract_sign_btn).getVisibility());
	}

	@Test
	public void aContractThatEndedShowsItsSignButtonAgain() {
		League.Team team = signIn(6);
		team.tvId = 2;
		// Built through a controller rather than open(), so this same screen can be paused and
		// resumed.
		ActivityController<Finances> screen = Robolectric.buildActivity(Finances.class).setup();
		waitFor("the contract", () -> text(screen.get(), R.id.finances_contract_name).equals("Blue TV"));
		team.tvId = 0; // the contract is over when the player comes back
		// The screen reads again on resume, so the ended contract disappears without the screen
		// being reopened.
		screen.pause().resume();
		waitFor("no contract", () -> text(screen.get(), R.id.finances_contract_name).isEmpty());
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.finances_contract_sign_btn).getVisibility());
		assertEquals(View.GONE, screen.get().findViewById(R.id.finances_contract_gain).getVisibility());
	}

	@Test
	public void aFailedFinancesReadLeavesNoLoadingDialog() {
		// openExpired already waits for the session-expired message; this test only checks that
		// the loading dialog went away with it.
		openExpired(Finances.class, new Intent(app(), Finances.class));
		assertFalse(loading());
	}

	@Test
	public void aFailedContractsReadLeavesNoLoadingDialog() {
		openExpired(ViewContracts.class, new Intent(app(), ViewContracts.class).putExtra("contractType", "tv"));
		assertFalse(loading());
	}

	@Test
	public void aFailedInvestmentsReadLeavesNoLoadingDialog() {
		openExpired(Investments.class, new Intent(app(), Investments.class));
		assertFalse(loading());
	}

	@Test
	public void aContractsResultMissedWhilePausedIsAskedForAgain() {
		signIn(7);
		// The sponsor list still arrives after the first answer was missed while paused, and no
		// loading dialog is left.
		ViewContracts contracts = resumedAfterMissing("com.selvinex.GET_CONTRACT_INFO", ViewContracts.class,
				new Intent(app(), ViewContracts.class).putExtra("contractType", "sponsor"));
		ListView list = contracts.findViewById(R.id.signcontractListView);
		waitFor("the sponsor contracts", () -> list.getAdapter() != null);
		assertFalse(loading());
	}

	@Test
	public void anInvestmentsResultMissedWhilePausedIsAskedForAgain() {
		signIn(7);
		Investments investments = resumedAfterMissing("com.selvinex.GET_INVESTMENTS", Investments.class, new Intent(app(), Investments.class));
		ListView list = investments.findViewById(R.id.investmentsListView);
		waitFor("the investments", () -> list.getAdapter() != null);
		assertFalse(loading());
	}

	@Test
	public void ticketsTurnIntoMoneyAndMoreThanHeldAreRefused() {
		League.Team team = signIn(5);
		team.tickets = 20;
		int money = team.money;
		Finances finances = finances(team);
		click(finances, R.id.finances_convert_btn);
		Investments investments = open(Investments.class, started(finances, Investments.class));
		ListView list = investments.findViewById(R.id.investmentsListView);
		waitFor("the investments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Ticket and money counts are shown with a trailing space.
		assertEquals("20 ", text(investments, R.id.investmentsTickets));

		row(list, 0).findViewById(R.id.investmentsrowConvert).performClick(); // 5 tickets for 250k
		confirm();
		// Converting 5 of the 20 tickets leaves 15 and adds 250 to the money, shown through
		// formatMillions.
		waitFor("the tickets after converting", () -> text(investments, R.id.investmentsTickets).equals("15 "));
		assertEquals(15, team.tickets);
		assertEquals(money + 250, team.money);
		assertEquals(AppHelper.formatMillions(String.valueOf(money + 250)) + " ", text(investments, R.id.investmentsAmount));

		row(list, 3).findViewById(R.id.investmentsrowConvert).performClick(); // 50 tickets
		confirm();
		// 50 tickets is more than the 15 left, so the server refuses, and neither tickets nor
		// money change.
		refused(R.string.postinvestment_no_res);
		assertEquals(15, team.tickets);
		assertEquals(money + 250, team.money);
	}

	/** Says yes to the confirmation dialog on screen. */
	private static void confirm() {
		// The latest dialog must be the confirmation that the convert tap opened; the cast fails
		// if it is another kind of dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void homesEarnMoreOpensTheOffersPageAndATapOpensAnOffer() {
		signIn(6);
		Home home = open(Home.class);
		View dailyCredit = home.findViewById(R.id.home_dailycredit);
		waitFor("Home's basic data", dailyCredit::hasOnClickListeners);
		dailyCredit.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.daily_credit_earn_more_btn).performClick();
		Intent earn = started(home, Finances.class);
		assertTrue(earn.getBooleanExtra("fromDailyCredit", false));

		Finances finances = open(Finances.class, earn);
		// fromDailyCredit opens Finances on its second page, the list of offers.
		assertEquals(1, ((ViewPager) finances.findViewById(R.id.finances_pager)).getCurrentItem());
		ListView offers = finances.findViewById(R.id.finances_earn_more_list_view);
		waitFor("the offers", () -> offers.getAdapter() != null && offers.getAdapter().getCount() == 3);
		View partner = row(offers, 1);
		assertEquals("Visit our partner", ((TextView) partner.findViewById(R.id.row_finances_credit_modes_name)).getText().toString());
		assertEquals("3", ((TextView) partner.findViewById(R.id.row_finances_credit_modes_amount)).getText().toString());

		// Taps the partner row at position 1, with id 1.
		offers.performItemClick(partner, 1, 1);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("Open the partner's page and earn tickets.", dialogText(offer, R.id.credit_modes_text_view));
		offer.findViewById(R.id.credit_modes_earn_more_btn).performClick();
		Intent opened = shadowOf(finances).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The offer opens as a VIEW intent on the server URL with offer=2, even though the row
		// sits at position 1.
		assertEquals(Uri.parse(server.url() + "?offer=2"), opened.getData());
	}

	@Test
	public void invitingFacebookFriendsCreditsATicketEach() {
		League.Team team = signIn(7);
		int tickets = team.tickets;
		// The invite picks its friends from this property. It is cleared in finally, so later
		// tests start with no friends set.
		System.setProperty(LocalPlayer.FRIENDS, "fb-friend-1,fb-friend-2,fb-friend-3");
		try {
			click(finances(team), R.id.finances_fb_invite_btn);
			waitFor("the invitations", () -> app().getString(R.string.fb_invite_success).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty(LocalPlayer.FRIENDS);
		}
		// Three friends give three invites and three tickets.
		assertEquals(3, team.invites);
		assertEquals(tickets + 3, team.tickets);
		Finances reopened = finances(team); // the count shows on reopening

		// no friend picked: the request goes without friends and credits nothing
		ShadowToast.reset();
		click(reopened, R.id.finances_fb_invite_btn);
		waitFor("the empty invitation", () -> app().getString(R.string.fb_invite_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, team.invites);
		assertEquals(tickets + 3, team.tickets);
	}
}
