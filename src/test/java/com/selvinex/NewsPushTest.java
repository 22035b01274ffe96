/*
 * Covers the News feed, push messages and the calendar's race reminders against the league. Feed
 * tests read the adapter's HashMap rows by key. They page by selecting the last row and advancing
 * the clock, and they tap rows by targetType. Push and reminder tests follow the wakeful path: a
 * broadcast starts a service holding a wake lock, runStartedService runs that service until the
 * lock is released, and the posted notification is read under id 5. Reminder counts come from the
 * league calendar and are compared with the AlarmManager shadow, including after a boot broadcast.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.selvinex.cloud.GcmIntentService;
import com.selvinex.scheduler.BootReceiver;
import com.selvinex.scheduler.SampleSchedulingService;

import gameserver.League;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The news feed and its targets, a push's notification, the race reminders and their reboot. */
public class NewsPushTest extends GameTest {

	private static HashMap<?, ?> row(ListView list, int i) {
		// Each feed row is a HashMap with keys such as newsContent, newsId and targetType.
		return (HashMap<?, ?>) list.getAdapter().getItem(i);
	}

	/** Taps the first row whose news points to targetType. */
	private static void tapNews(News news, String targetType) {
		ListView list = news.findViewById(R.id.newsList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (targetType.equals(row(list, i).get("targetType"))) {
				// getView builds the row fresh, so the click works on rows that are not laid out.
				// Only the first matching row is ever tapped.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no " + targetType + " news");
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs the service that the last wakeful broadcast started, until it lets its wake lock go. */
	private static void runStartedService(Class<? extends Service> service) {
		// The wakeful receiver must have started exactly this service and must still hold its wake
		// lock. startCommand gets flags 0 and startId 1.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildService(service, started).create().startCommand(0, 1);
		// The release of the wake lock is the sign that the service's work, and the notification
		// it posts, is complete.
		waitFor("the wake lock released", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** The alarm going off: its broadcast, then the service it starts. */
	private static void ring(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// send() broadcasts the alarm's intent, and idle delivers it to the receiver, which starts
		// the scheduling service.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService(SampleSchedulingService.class);
	}

	private static String textOf(Notification notification) {
		// The content text may be null; valueOf then returns "null" instead of throwing.
		return String.valueOf(shadowOf(notification).getContentText());
	}

	/** The reminders that the calendar of the league gives now: the contracts' one and each session end or start still ahead. */
	private static int remindersAhead() {
		// Counting starts one second ahead, so a time equal to now is not counted. The count
		// starts at 1 for the contracts reminder; each qEnd, start or end still ahead adds one, so
		// a race with only its end ahead adds 1.
		long now = System.currentTimeMillis() + 1000;
		int count = 1;
		for (League.Race race : league.races.values())
			for (long time : new long[]{race.qEnd, race.start, race.end})
				if (time > now) count++;
		return count;
	}

	private static void openCalendar(int expectedAlarms) {
		open(Calendar.class);
		// Waits for both the alarm count and the saved calendarInfoArray.
		waitFor("the reminders", () -> alarms().getScheduledAlarms().size() == expectedAlarms
				&& prefs().contains("calendarInfoArray"));
	}

	@Test
	public void theNewsFeedPagesOnScrollAndOpensTargets() {
		League.Team team = signIn(1);
		// Twenty old messages, dated 40 to 59 days before t0, so the feed holds more than one page
		// of 10.
		for (int i = 0; i < 20; i++) league.addNews(team, "MESSAGE", "Old message " + i, "", "", league.t0 - (40 + i) * League.DAY);
		News news = open(News.class);
		ListView list = news.findViewById(R.id.newsList);
		waitFor("the first page", () -> list.getAdapter() != null);
		assertEquals(team.news.get(0).content, row(list, 0).get("newsContent"));
		assertEquals(10, list.getAdapter().getCount());

		// Selecting the last row scrolls to the end, which asks for the next page. advance lets
		// the scroll listener run.
		list.setSelection(list.getAdapter().getCount() - 1);
		advance(100);
		waitFor("the next page", () -> list.getAdapter().getCount() > 10);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(team.news.get(10).id, row(list, 10).get("newsId")); // asked for from offset 10

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the important one, unseen: its popup
		AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(team.news.get(0).content, ((TextView) popup.findViewById(R.id.newsplus_text)).getText().toString());
		tapNews(news, "hqUpgrade");
		// hqUpgrade news opens BuildingUpgrade with one of the league's building types, and
		// AFFILIATE news opens team 4's card.
		assertTrue(League.BUILDINGS.contains(started(news, BuildingUpgrade.class).getStringExtra("upgradeType")));
		tapNews(news, "AFFILIATE");
		assertEquals(4, started(news, ViewOtherTeam.class).getIntExtra("teamId", 0));
	}

	@Test
	public void aLongPressShowsTheNewsWithoutOpeningIt() {
		League.Team team = signIn(4);
		News news = open(News.class);
		ListView list = news.findViewById(R.id.newsList);
		// Needs at least two laid-out rows, because the long press targets the second.
		waitFor("the first page", () -> list.getAdapter() != null && list.getChildCount() > 1);
		View market = list.getChildAt(1); // a tap on it opens the auction
		// The press sits at the row's centre, in the list's coordinates, and lasts twice the
		// long-press timeout.
		touch(list, market.getWidth() / 2, market.getTop() + market.getHeight() / 2, 2 * ViewConfiguration.getLongPressTimeout());
		assertEquals(team.news.get(1).content, ((TextView) latestDialog().findViewById(R.id.newsplus_text)).getText().toString());
		// No activity starts, so the long press did not fall through to a tap.
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void aFailedFirstPageTakesTheLoadingDialogAway() {
		// No signIn here, so the expired token fails the very first page.
		prefs().edit().putString("authToken", "expired").commit();
		News news = open(News.class);
		showsDialog(news.getString(R.string.session_expired));
		// The error replaced the loading dialog: no ProgressDialog that was shown is still
		// showing.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void aFailedPageIsAskedForAgainOnTheNextScroll() {
		League.Team team = signIn(5);
		News news = open(News.class);
		ListView list = news.findViewById(R.id.newsList);
		waitFor("the first page", () -> list.getAdapter() != null);
		String token = prefs().getString("authToken", "");
		league.tokens.remove(token); // the session runs out
		list.setSelection(list.getAdapter().getCount() - 1);
		advance(100);
		showsDialog(news.getString(R.string.session_expired));
		// Cancelling the error dialog leaves the list ready for another scroll.
		latestDialog().cancel();

		// With the session back, the same scroll must ask for the same page again.
		league.tokens.put(token, team);
		list.setSelection(list.getAdapter().getCount() - 1);
		advance(100);
		waitFor("the next page", () -> list.getAdapter().getCount() > 10);
	}

	@Test
	public void aPageAnsweredWhileAwayIsAskedForAgain() {
		signIn(6);
		List<Runnable> asked = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(asked::add); // the first page's request waits until the screen is away
		// setup runs create, start and resume, so the first request is queued; pause then leaves
		// the screen before that request runs.
		ActivityController<News> news = Robolectric.buildActivity(News.class).setup().pause();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held requests run now, and idle delivers their answers while the screen is paused.
		asked.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle(); // its answer, while away
		// On resume the screen must ask again, or the adapter would stay unset.
		news.resume();
		waitFor("the first page", () -> news.get().<ListView>findViewById(R.id.newsList).getAdapter() != null);
	}

	@Test
	public void aPushIsPostedAsANotification() {
		// The GCM receive action with the app's category reaches the push receiver, and
		// contentText becomes the notification's text.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.selvinex")
				.putExtra("contentText", "Your driver won the race!").putExtra("message", "RACE_WON");
		app().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService(GcmIntentService.class);
		// Id 5 is the one both pushes and reminders are read under here. The content intent opens
		// Home.
		Notification posted = shadowOf(notifications()).getNotification(5);
		assertEquals("Your driver won the race!", textOf(posted));
		assertEquals(Home.class.getName(), shadowOf(shadowOf(posted.contentIntent).getSavedIntent()).getIntentClass().getName());
	}

	@Test
	public void theCalendarSchedulesRemindersThatComeBackAfterAReboot() throws Exception {
		signIn(2);
		int expected = remindersAhead();
		openCalendar(expected);
		ComponentName boot = new ComponentName(app(), BootReceiver.class);
		// Scheduling also leaves the boot receiver enabled, which lets ACTION_BOOT_COMPLETED reach
		// it.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager().getComponentEnabledSetting(boot));

		ShadowAlarmManager.ScheduledAlarm first = alarms().peekNextScheduledAlarm();
		// The alarm's saved intent carries the race name, and the ringing reminder's text includes
		// it.
		String race = shadowOf(first.operation).getSavedIntent().getStringExtra("raceName");
		ring(first);
		assertTrue(textOf(shadowOf(notifications()).getNotification(5)).contains(race));

		AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) manager.cancel(alarm.operation); // a reboot drops them
		assertEquals(0, alarms().getScheduledAlarms().size());
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The boot receiver schedules the same number of reminders as before.
		assertEquals(expected, alarms().getScheduledAlarms().size());
	}

	@Test
	public void remindersFollowTheSwitchesAndTheContracts() throws Exception {
		signIn(3);
		// With general notifications off, no alarm is scheduled and alarmStarted is written false;
		// the true default shows it was written.
		prefs().edit().putBoolean("notifications_general", false).commit();
		openCalendar(0);
		assertFalse(prefs().getBoolean("alarmStarted", true));

		// Contract ids of 0 mean no contract, so the contracts alarm rings without posting
		// anything.
		prefs().edit().putBoolean("notifications_general", true).putInt("tvContractId", 0).putInt("sponsorContractId", 0).commit();
		openCalendar(remindersAhead());
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		ShadowAlarmManager.ScheduledAlarm contracts = null, raceAlarm = null;
		// The contracts alarm is the one flagged isContract. Any other alarm, the last one seen,
		// serves as a race reminder.
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			if (shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("isContract", false)) contracts = alarm;
			else raceAlarm = alarm;
		}
		ring(contracts);
		assertNull("no contract, no reminder", shadowOf(notifications()).getNotification(5));

		// Turning receiveRaces off silences race reminders even when their alarm rings.
		prefs().edit().putBoolean("receiveRaces", false).commit();
		ring(raceAlarm);
		assertNull("race reminders switched off", shadowOf(notifications()).getNotification(5));

		// A sponsor contract id of 2 makes the contracts reminder post the expired-contracts text.
		prefs().edit().putBoolean("receiveRaces", true).putInt("sponsorContractId", 2).commit();
		ring(contracts);
		assertEquals(app().getString(R.string.notification_contracts_expired), textOf(shadowOf(notifications()).getNotification(5)));
	}
}
