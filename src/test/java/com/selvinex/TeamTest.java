/*
 * Tests the team screens reached from Home's tiles and from Stable. Each test signs a league team
 * in, opens the screen, waits until the server's answer fills the views and compares them with the
 * league's Team and Person objects, so the expected values come from the same data the app
 * receives. Purchases and renames are checked on both sides: the new level or name on screen and
 * the league object changed, while a refusal leaves that object as it was. The later tests cover
 * answers that arrive while a screen is paused, reads that fail on an expired session, and a list
 * row that is recycled.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvinex.util.AppHelper;

import gameserver.League;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Stable and its taps, ChangeCarColors, CarItemUpgrade, Autodrome and BuildingUpgrade, DriverInfo, StaffInfo/StaffMemberInfo. */
public class TeamTest extends GameTest {

	private static int image(View view) {
		// Robolectric records which resource a drawable was created from, so images compare by
		// resource id.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static int drawable(String name) {
		// getIdentifier looks the drawable up by name and returns 0 when no such drawable exists.
		return app().getResources().getIdentifier(name, "drawable", app().getPackageName());
	}

	/** Home after its first refresh; a tap on one of its tiles, and the screen it starts. */
	private static Intent fromHome(int tile, Class<? extends Activity> screen) {
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		// The test treats a click listener on the tile as the sign that Home's first refresh has
		// arrived.
		waitFor("Home's first refresh", () -> home.get().findViewById(tile).hasOnClickListeners());
		// Clearing first means started below sees only the screen the tile opens.
		shadowOf(home.get()).clearNextStartedActivities(); // the season's calendar, opened once
		click(home.get(), tile);
		Intent next = started(home.get(), screen);
		// Home is torn down before the caller opens the returned screen.
		home.pause().stop().destroy();
		return next;
	}

	/** Buys the first (the only buyable) row of an upgrade list: its Buy, then Yes in the confirm dialog. */
	private static void buyFirstRow(Activity activity, int listId) {
		ListView list = activity.findViewById(listId);
		// A ListView under Robolectric has no child rows until populateItems lays them out.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.itemupgradePurchase).performClick();
		// The purchase is made only after Yes in the confirm dialog.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void theTeamTileShowsTheStableAndItsTapsOpenTheTeamScreens() {
		League.Team team = signIn(1);
		Stable stable = open(Stable.class, fromHome(R.id.home_block_stable_text, Stable.class));
		// The driver's name filling in is taken as the sign the team info has arrived.
		waitFor("the team info", () -> text(stable, R.id.stableDriverName).equals(team.driver.longName()));
		assertEquals(team.name, text(stable, R.id.stableTeamName));
		assertEquals("Tyres Mk " + team.parts.get("tires"), text(stable, R.id.stable_item_15_3));
		assertEquals(String.valueOf(team.parts.get("engine")), text(stable, R.id.stable_engine_level));
		// Indices 1 and 3 of the team's totals are the values Stable shows as golds and pole
		// positions.
		int[] results = league.points(System.currentTimeMillis()).get(team);
		assertEquals(String.valueOf(results[1]), text(stable, R.id.stableGoldsCount));
		assertEquals(String.valueOf(results[3]), text(stable, R.id.stablePolePositionsCount));
		// The champions count the league reports is team.id % 3, here 1 % 3 = 1.
		assertEquals(String.valueOf(team.id % 3), text(stable, R.id.stableChampionsDriversCount));
		// The car image is named from both colours, e.g. car_oro_ner for oro and ner.
		assertEquals(drawable("car_" + team.color1 + "_" + team.color2), image(stable.findViewById(R.id.stableCarPreview)));

		click(stable, R.id.stableDriverName);
		// Each tap's intent is checked without opening the screen it names.
		assertEquals(team.driver.id, started(stable, DriverInfo.class).getIntExtra("driverId", 0));
		click(stable, R.id.stableTeamName);
		started(stable, StaffInfo.class);
		click(stable, R.id.stable_chassis_block);
		assertEquals("chassis", started(stable, CarItemUpgrade.class).getStringExtra("upgradeType"));
		click(stable, R.id.stableEditCar);
		Intent colours = started(stable, ChangeCarColors.class);
		assertEquals(team.color1, colours.getStringExtra("colorPrimary"));
		assertEquals(team.color2, colours.getStringExtra("colorSecondary"));
	}

	@Test
	public void pickedColoursAreSavedAndStableShowsTheNewCar() {
		League.Team team = signIn(3);
		ChangeCarColors screen = open(ChangeCarColors.class, new Intent(app(), ChangeCarColors.class)
				.putExtra("colorPrimary", team.color1).putExtra("colorSecondary", team.color2));
		// color8 in the primary picker and color10 in the secondary one are the swatches that give
		// oro and ner, as the preview and the saved colours below show.
		screen.findViewById(R.id.changecar_primary_color).findViewById(R.id.color8).performClick();
		screen.findViewById(R.id.changecar_secondary_color).findViewById(R.id.color10).performClick();
		// The preview changes as soon as the swatches are tapped, before anything is confirmed.
		assertEquals(drawable("car_oro_ner"), image(screen.findViewById(R.id.carcolorsImage)));
		click(screen, R.id.changecarConfirm);
		waitFor("the colours saved", () -> screen.getString(R.string.changecar_successfull).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("oro", team.color1);
		assertEquals("ner", team.color2);

		// A new Stable must draw the car in the colours read back from the server.
		Stable stable = open(Stable.class);
		ImageView car = stable.findViewById(R.id.stableCarPreview);
		waitFor("the new car", () -> car.getDrawable() != null && image(car) == drawable("car_oro_ner"));
	}

	@Test
	public void aCarUpgradeIsBoughtAndOneThatCannotBePaidIsRefused() {
		League.Team team = signIn(5);
		// Level and money are read before buying so the expected results can be derived from them.
		int level = team.parts.get("engine"), money = team.money;
		CarItemUpgrade screen = open(CarItemUpgrade.class, new Intent(app(), CarItemUpgrade.class).putExtra("upgradeType", "engine"));
		waitFor("the upgrades", () -> ((ListView) screen.findViewById(R.id.itemupgradeListView)).getAdapter() != null);
		assertEquals("LEVEL " + level, text(screen, R.id.itemupgradeLevel));

		buyFirstRow(screen, R.id.itemupgradeListView);
		waitFor("the new level", () -> text(screen, R.id.itemupgradeLevel).equals("LEVEL " + (level + 1)));
		assertEquals(level + 1, (int) team.parts.get("engine"));
		// Going from level n to n + 1 costs 400 × (n + 1), e.g. 1200 from level 2 to 3.
		assertEquals(money - 400 * (level + 1), team.money);
		assertEquals(AppHelper.formatMillionsValue(team.money), text(screen, R.id.itemupgradeCurrentMoney));

		// Set on the league's team directly, too little for the next level, so the server refuses
		// the purchase.
		team.money = 100;
		buyFirstRow(screen, R.id.itemupgradeListView);
		waitFor("the refusal", () -> screen.getString(R.string.caritemupgrade_not_permitted).equals(latestMessage()));
		assertEquals(level + 1, (int) team.parts.get("engine"));
		assertEquals(100, team.money);
	}

	@Test
	public void theAutodromeTileListsTheBuildingsAndAnUpgradeIsBoughtOrRefused() {
		League.Team team = signIn(6);
		// Set before the screen reads its levels, while the factory keeps level 1.
		team.buildings.put("museum", 3);
		Autodrome hq = open(Autodrome.class, fromHome(R.id.home_block_autodrome_text, Autodrome.class));
		assertFalse(shadowOf(hq.loadingDialog).isCancelable()); // the mend: no tap reaches a row before the levels
		// The loading dialog closing is the sign that the levels have arrived.
		waitFor("the buildings' levels", () -> !hq.loadingDialog.isShowing());
		assertEquals("Lv. 3", text(hq, R.id.autodrome_museum_level));
		assertEquals("Lv. 1", text(hq, R.id.autodrome_factory_level));

		click(hq, R.id.autodrome_factory);
		Intent next = started(hq, BuildingUpgrade.class);
		assertEquals("factory", next.getStringExtra("upgradeType"));
		BuildingUpgrade building = open(BuildingUpgrade.class, next);
		waitFor("the upgrade", () -> text(building, R.id.itemupgradeLevel).equals("LEVEL 1"));
		buyFirstRow(building, R.id.itemupgradeListView);
		waitFor("the new level", () -> text(building, R.id.itemupgradeLevel).equals("LEVEL 2"));
		assertEquals(2, (int) team.buildings.get("factory"));
		// The factory's move from level 1 to 2 costs 1000 of team 6's 5000.
		assertEquals(5000 - 1000, team.money);

		// With no money the same upgrade can no longer be paid.
		team.money = 0;
		buyFirstRow(building, R.id.itemupgradeListView);
		waitFor("the refusal", () -> building.getString(R.string.building_upgrade_not_enough_funds).equals(latestMessage()));
		assertEquals(2, (int) team.buildings.get("factory"));
	}

	@Test
	public void aProTeamRenamesItsDriver() {
		League.Team team = signIn(2);
		// The card's edit button looks at this local flag, as the next test shows.
		prefs().edit().putBoolean("isPro", true).commit();
		DriverInfo card = open(DriverInfo.class, new Intent(app(), DriverInfo.class).putExtra("driverId", team.driver.id));
		waitFor("the driver card", () -> text(card, R.id.driverinfoLastName).equals(team.driver.last));
		assertEquals(team.name.toUpperCase(), text(card, R.id.driverinfoTeamName));

		press(editName(card, "Ayrton", "Kenji", "Moss"), AlertDialog.BUTTON_POSITIVE);
		waitFor("the new name", () -> text(card, R.id.driverinfoLastName).equals("Moss"));
		// The card shows the middle name as an initial: Ayrton Kenji Moss reads "Ayrton K" above
		// "Moss", and the long form is "Ayrton K. Moss".
		assertEquals("Ayrton K", text(card, R.id.driverinfoName));
		assertEquals("Ayrton K. Moss", team.driver.longName());
	}

	@Test
	public void renamingTheDriverNeedsAProTeamAndEveryName() {
		League.Team team = signIn(1);
		String name = team.driver.longName();
		DriverInfo card = open(DriverInfo.class, new Intent(app(), DriverInfo.class).putExtra("driverId", team.driver.id));
		waitFor("the driver card", () -> text(card, R.id.driverinfoLastName).equals(team.driver.last));
		click(card, R.id.driverInfoEdit); // not Pro: the shop instead of the name dialog
		AlertDialog goPro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(card.getString(R.string.go_pro_bro), latestMessage());
		press(goPro, AlertDialog.BUTTON_POSITIVE);
		started(card, BuyTickets.class);

		prefs().edit().putBoolean("isPro", true).commit(); // a Pro flag the server does not share
		DriverInfo again = open(DriverInfo.class, new Intent(app(), DriverInfo.class).putExtra("driverId", team.driver.id));
		waitFor("the driver card", () -> text(again, R.id.driverinfoLastName).equals(team.driver.last));
		press(editName(again, "Ayrton", "Kenji", "Moss"), AlertDialog.BUTTON_POSITIVE);
		// The refusal must come in a new dialog, which tells it apart from the go-Pro dialog shown
		// earlier.
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != goPro && again.getString(R.string.go_pro_bro).equals(latestMessage()));
		assertEquals(name, team.driver.longName());

		// With the team Pro at the server, the empty first name is left as the only reason to
		// refuse.
		team.pro = true;
		press(editName(again, "", "Kenji", "Moss"), AlertDialog.BUTTON_POSITIVE);
		// An empty first name is stopped on the device with a toast.
		assertEquals(again.getString(R.string.first_name_required), ShadowToast.getTextOfLatestToast());
		DriverInfo reread = open(DriverInfo.class, new Intent(app(), DriverInfo.class).putExtra("driverId", team.driver.id));
		// The app's tasks run in order, so once this later read is shown, any rename sent before
		// it would already have reached the server.
		waitFor("the card read after it", () -> !text(reread, R.id.driverinfoLastName).isEmpty()); // the app's tasks run in order
		// Puts back team 1's server-side Pro flag before the unchanged name is checked.
		team.pro = false;
		assertEquals(name, team.driver.longName());
	}

	/**
	 * Opens the edit dialog and fills its three fields but leaves the button to the caller, so a
	 * refusal can be checked after the press.
	 */
	private static AlertDialog editName(DriverInfo card, String first, String middle, String last) {
		click(card, R.id.driverInfoEdit);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.edit_driver_name_first)).setText(first);
		((EditText) edit.findViewById(R.id.edit_driver_name_second)).setText(middle);
		((EditText) edit.findViewById(R.id.edit_driver_name_last)).setText(last);
		return edit;
	}

	@Test
	public void theStaffShowsBySectionAndAMembersCardOpens() {
		League.Team team = signIn(1);
		StaffInfo staff = open(StaffInfo.class);
		LinearLayout directors = staff.findViewById(R.id.staff_info_container_directors);
		waitFor("the staff", () -> directors.getChildCount() > 0);
		// Child 0 of the directors section is its header.
		assertEquals(staff.getString(R.string.teaminfo_directors), ((TextView) directors.getChildAt(0).findViewById(R.id.staff_member_category_name)).getText().toString());
		// Child 2, the second director, matches staff index 1, so rows follow the order of the
		// staff list after the header.
		assertEquals(team.staff.get(1).shortName().toUpperCase(), ((TextView) directors.getChildAt(2).findViewById(R.id.staff_member_name)).getText().toString());
		// The first member with roleId 4 is expected as the chassis section's first row after its
		// header.
		League.Person chief = team.staff.stream().filter(p -> p.roleId == 4).findFirst().get();
		View row = ((LinearLayout) staff.findViewById(R.id.staff_info_container_chassis)).getChildAt(1);
		assertEquals(chief.shortName().toUpperCase(), ((TextView) row.findViewById(R.id.staff_member_name)).getText().toString());

		row.performClick();
		Intent next = started(staff, StaffMemberInfo.class);
		// The member's id travels to StaffMemberInfo in the "selected" extra.
		assertEquals(chief.id, next.getIntExtra("selected", 0));
		StaffMemberInfo card = open(StaffMemberInfo.class, next);
		waitFor("the member's card", () -> text(card, R.id.memberinfoLastName).equals(chief.last));
		// The name line holds the first and middle names; the last name is shown on its own.
		assertEquals(chief.first + " " + chief.middle, text(card, R.id.memberinfoName));
		assertEquals(team.name.toUpperCase(), text(card, R.id.memberinfoTeamName));
		// The average is formatted to one decimal place in the default locale, as the card formats
		// it.
		assertEquals(String.format("%.1f", chief.average()), text(card, R.id.memberinfoAverage));
	}

	@Test
	public void theStaffShowsEachMemberOnce() {
		signIn(2);
		StaffInfo staff = open(StaffInfo.class);
		LinearLayout directors = staff.findViewById(R.id.staff_info_container_directors);
		waitFor("the staff", () -> directors.getChildCount() > 0);
		assertEquals(3, directors.getChildCount()); // the header and the two directors
	}

	@Test
	public void aStaffResultMissedWhilePausedIsAskedForAgain() {
		signIn(3);
		// The action named is the broadcast the screen is made to miss while paused; after
		// resuming, the screen must ask again.
		StaffInfo staff = resumedAfterMissing("com.selvinex.GET_STAFF_INFO", StaffInfo.class, new Intent(app(), StaffInfo.class));
		LinearLayout directors = staff.findViewById(R.id.staff_info_container_directors);
		waitFor("the staff", () -> directors.getChildCount() > 0);
		assertFalse(loading());
	}

	@Test
	public void aMemberResultMissedWhilePausedIsAskedForAgain() {
		League.Person member = signIn(3).staff.get(2);
		StaffMemberInfo card = resumedAfterMissing("com.selvinex.GET_DATA", StaffMemberInfo.class,
				new Intent(app(), StaffMemberInfo.class).putExtra("selected", member.id));
		waitFor("the member's card", () -> text(card, R.id.memberinfoLastName).equals(member.last));
		assertFalse(loading());
	}

	@Test
	public void aDriverResultMissedWhilePausedIsAskedForAgain() {
		League.Team team = signIn(3);
		DriverInfo card = resumedAfterMissing("com.selvinex.GET_DRIVER_INFO", DriverInfo.class,
				new Intent(app(), DriverInfo.class).putExtra("driverId", team.driver.id));
		waitFor("the driver card", () -> text(card, R.id.driverinfoLastName).equals(team.driver.last));
		assertFalse(loading());
	}

	@Test
	public void aBuildingResultMissedWhilePausedIsAskedForAgain() {
		signIn(3);
		BuildingUpgrade building = resumedAfterMissing("com.selvinex.GET_DATA", BuildingUpgrade.class,
				new Intent(app(), BuildingUpgrade.class).putExtra("upgradeType", "museum"));
		waitFor("the upgrade", () -> text(building, R.id.itemupgradeLevel).equals("LEVEL 1"));
		assertFalse(building.loadingDialog.isShowing());
	}

	@Test
	public void aFailedStaffReadLeavesNoLoadingDialog() {
		// The read fails on the expired session, and no loading dialog may be left showing.
		openExpired(StaffInfo.class, new Intent(app(), StaffInfo.class));
		assertFalse(loading());
	}

	@Test
	public void aFailedMemberReadLeavesNoLoadingDialog() {
		openExpired(StaffMemberInfo.class, new Intent(app(), StaffMemberInfo.class).putExtra("selected", league.teams.get(1).staff.get(0).id));
		assertFalse(loading());
	}

	@Test
	public void aFailedDriverReadLeavesNoLoadingDialog() {
		openExpired(DriverInfo.class, new Intent(app(), DriverInfo.class).putExtra("driverId", league.teams.get(1).driver.id));
		assertFalse(loading());
	}

	@Test
	public void aFailedCarUpgradesReadLeavesNoLoadingDialog() {
		assertFalse(openExpired(CarItemUpgrade.class, new Intent(app(), CarItemUpgrade.class).putExtra("upgradeType", "engine")).loadingDialog.isShowing());
	}

	@Test
	public void aFailedBuildingReadLeavesNoLoadingDialog() {
		assertFalse(openExpired(BuildingUpgrade.class, new Intent(app(), BuildingUpgrade.class).putExtra("upgradeType", "factory")).loadingDialog.isShowing());
	}

	@Test
	public void aRecycledRowShowsTheFirstUpgradeBuyable() {
		signIn(4);
		CarItemUpgrade screen = open(CarItemUpgrade.class, new Intent(app(), CarItemUpgrade.class).putExtra("upgradeType", "tires"));
		ListView list = screen.findViewById(R.id.itemupgradeListView);
		waitFor("the upgrades", () -> list.getAdapter() != null);
		View dimmed = list.getAdapter().getView(1, null, list); // a later level's row, as the list recycles it on scrolling back
		// Passing the dimmed row as convertView makes the adapter reuse it for the first row,
		// which must come back with a visible Buy and full opacity.
		View first = list.getAdapter().getView(0, dimmed, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.itemupgradePurchase).getVisibility());
		assertEquals(1f, first.getAlpha(), 0f);
	}

	@Test
	public void refusedReadsShowTheirMessage() {
		League.Team team = signIn(7);
		// At the top level the server refuses the read itself, so its message shows instead of the
		// upgrade list.
		team.buildings.put("wind", League.MAX_LEVEL);
		BuildingUpgrade building = open(BuildingUpgrade.class, new Intent(app(), BuildingUpgrade.class).putExtra("upgradeType", "wind"));
		waitFor("the refusal", () -> building.getString(R.string.building_upgrade_notallowed).equals(latestMessage()));
		assertFalse(building.loadingDialog.isShowing());

		// A token the server does not accept, so Stable's read ends in the session-expired dialog.
		prefs().edit().putString("authToken", "expired").commit();
		Stable stable = open(Stable.class);
		waitFor("the expired session", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& stable.getString(R.string.session_expired).equals(latestMessage()));
		// The negative button of that dialog closes the screen.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(stable.isFinishing());
	}
}
