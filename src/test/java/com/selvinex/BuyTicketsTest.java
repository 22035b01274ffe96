/*
 * Tests the ticket shop BuyTickets against LocalBilling bound as the store's billing service, and
 * tests the server's check of reported purchases. A tap is credited only for a purchase
 * LocalBilling has recorded. A tap with nothing recorded changes nothing. A recorded purchase adds
 * its tickets, is consumed, and is answered 406 if it is reported a second time. A recorded pro
 * purchase makes the team pro and hides the pro block.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvinex.api2.ProcessIapTask;

import gameserver.League;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import standin.LocalBilling;

/** The ticket shop against the billing stand-in, and the server's purchase check. */
public class BuyTicketsTest extends GameTest {

	private static final String PACKAGE = "com.selvinex";

	/** The store app's part: the billing stand-in is the service that answers the billing bind. */
	@Before
	public void theStoreAnswersTheBillingBind() {
		// The intent the app binds to reach in-app billing. Robolectric answers it with a
		// LocalBilling instance, so every bind in these tests reaches that class.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", LocalBilling.class.getName()), new LocalBilling());
	}

	/** BuyTickets once it lists the store's products. */
	private static BuyTickets shop(Intent intent) {
		BuyTickets shop = open(BuyTickets.class, intent);
		ListView list = shop.findViewById(R.id.buytickets_list);
		// Waits until all six products are listed, then lets the looper run 100 ms more before
		// rows are read.
		waitFor("the products", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		advance(100);
		return shop;
	}

	private static View row(BuyTickets shop, int position) {
		View row = ((ListView) shop.findViewById(R.id.buytickets_list)).getChildAt(position);
		assertNotNull("no row " + position, row);
		return row;
	}

	/** The store's owned purchases for the app: the purchase data list, then the signature list. */
	private static ArrayList<String>[] owned() throws Exception {
		// Asks a new LocalBilling for the package's in-app purchases, with billing API version 3
		// and no continuation token. The data list and the signature list hold one entry per owned
		// purchase, in the same order.
		Bundle owned = new LocalBilling().getPurchases(3, PACKAGE, "inapp", null);
		@SuppressWarnings("unchecked")
		ArrayList<String>[] lists = new ArrayList[]{owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"),
				owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST")};
		return lists;
	}

	/** Reports a purchase as the shop does (ProcessIapTask) and returns the server's answer. */
	private static int report(String type, String purchaseData, String signature) {
		int[] code = {0};
		BroadcastReceiver answer = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				code[0] = intent.getIntExtra("resultCode", 0);
			}
		};
		app().registerReceiver(answer, new IntentFilter("com.selvinex.POST_DATA"));
		new ProcessIapTask(app(), prefs().getString("authToken", ""), type, purchaseData, signature).execute();
		// 0 is also what getIntExtra returns when resultCode is missing, so an answer without a
		// result code ends in a timeout.
		waitFor("processIAP", () -> code[0] != 0);
		// Unregistered so that a later POST_DATA broadcast in the same test cannot overwrite code.
		app().unregisterReceiver(answer);
		return code[0];
	}

	@Test
	public void theShopListsTheProductsAndAnUnpaidBuyCreditsNothing() {
		League.Team team = signIn(8);
		int tickets = team.tickets;
		Finances finances = open(Finances.class);
		waitFor("the finances", () -> finances.findViewById(R.id.finances_buy_tickets).hasOnClickListeners());
		click(finances, R.id.finances_buy_tickets);
		BuyTickets shop = shop(started(finances, BuyTickets.class));

		ListView list = shop.findViewById(R.id.buytickets_list);
		// Product ids follow com.selvinex.<count>ticketsbundle; for example, position 2 must be
		// com.selvinex.80ticketsbundle.
		String[] bundles = {"10", "30", "80", "150", "500", "1000"};
		for (int i = 0; i < bundles.length; i++)
			assertEquals("com.selvinex." + bundles[i] + "ticketsbundle", ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("productId"));
		assertEquals("10", text(row(shop, 0), R.id.buytickets_row_tickets));
		assertEquals("EUR 1.00", text(row(shop, 0), R.id.buytickets_row_price));
		assertEquals("EUR 1.99", ((TextView) shop.findViewById(R.id.buytickets_upgrade_price)).getText().toString());

		row(shop, 0).findViewById(R.id.buytickets_row_btn).performClick();
		advance(100);
		// Nothing is recorded for this product, so the tap brings no toast, no tickets and no
		// stored purchase.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(tickets, team.tickets);
		assertTrue(team.purchases.isEmpty());
	}

	@Test
	public void aRecordedPurchaseIsCreditedOnceThroughProcessIap() throws Exception {
		League.Team team = signIn(9);
		int tickets = team.tickets;
		LocalBilling.recordPurchase(PACKAGE, "com.selvinex.30ticketsbundle");
		// Captured before the shop consumes the purchase, so the same data and signature can be
		// reported again later.
		ArrayList<String>[] handedOut = owned();
		BuyTickets shop = shop(new Intent(app(), BuyTickets.class));
		assertEquals("30", text(row(shop, 1), R.id.buytickets_row_tickets));

		row(shop, 1).findViewById(R.id.buytickets_row_btn).performClick();
		waitFor("the purchase", () -> app().getString(R.string.buytickets_successfull_purchase).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(tickets + 30, team.tickets);
		assertEquals(1, team.purchases.size());
		assertTrue("the shop consumes the credited purchase", owned()[0].isEmpty());

		// The already credited purchase, reported again, is answered 406, and the ticket count
		// stays at tickets + 30.
		assertEquals(406, report("tickets", handedOut[0].get(0), handedOut[1].get(0)));
		assertEquals(tickets + 30, team.tickets);
	}

	@Test
	public void buyingProMakesTheTeamPro() {
		League.Team team = signIn(10);
		assertFalse(team.pro);
		LocalBilling.recordPurchase(PACKAGE, "com.selvinex.pro");
		BuyTickets shop = shop(new Intent(app(), BuyTickets.class));
		View proBlock = shop.findViewById(R.id.buytickets_buy_pro);
		assertEquals(View.VISIBLE, proBlock.getVisibility());

		click(shop, R.id.buytickets_upgradetopro);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no promo code
		// Waits for the app to store isPro before checking the server's team and the hidden pro
		// block.
		waitFor("Pro", () -> prefs().getBoolean("isPro", false));
		assertTrue(team.pro);
		assertEquals(View.GONE, proBlock.getVisibility());
	}
}
