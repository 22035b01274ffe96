/*
 * Checks the launch screens by advancing Robolectric's paused main looper instead of waiting in
 * real time. FirstSplash hands over to SecondSplash, which routes to Home when both an authToken
 * and a playerId are saved and to the language pick otherwise, and the saved language is applied
 * at launch. The after helper confines each delay to its final 100 ms, and the last two tests
 * check that leaving during a delay neither opens a screen nor opens one twice.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvinex.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;

/** Job 1: the launch, and SecondSplash's routing by the saved session. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private static Intent after(Activity activity, long millis) {
		// Just short of the delay nothing may have started; the last 100 ms must then finish the
		// activity and start the next screen, e.g. for 3000 ms it idles 2900 and then 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - 100));
		// getNextStartedActivity takes the intent off the queue, which is why it is read only once
		// more, at the end.
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theLaunchReachesSecondSplashAfterItsDelay() {
		Activity first = Robolectric.buildActivity(FirstSplash.class).setup().get();
		assertEquals(SecondSplash.class.getName(), after(first, 3000).getComponent().getClassName());
	}

	@Test
	public void aPlayerWithNoSavedSessionGoesToTheLanguagePick() {
		Intent next = after(Robolectric.buildActivity(SecondSplash.class).setup().get(), 3000);
		assertEquals(OuterLanguage.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromSplash", false));
	}

	@Test
	public void aSavedTokenAndPlayerGoStraightHome() {
		AppHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("authToken", "t0ken").putString("playerId", "42").commit();
		Intent next = after(Robolectric.buildActivity(SecondSplash.class).setup().get(), 3000);
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theSavedLanguageAndRegionAreApplied() {
		// "pt_BR" is split at the underscore into language pt and region BR.
		AppHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("language_pref", "pt_BR").commit();
		Robolectric.buildActivity(FirstSplash.class).setup();
		assertEquals(new Locale("pt", "BR"), RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
	}

	@Test
	public void backDuringTheLaunchOpensNothing() {
		ActivityController<FirstSplash> first = Robolectric.buildActivity(FirstSplash.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Back and destroy inside the delay must cancel the pending move, so nothing starts even
		// when the looper passes the delay's end.
		first.get().onBackPressed();
		first.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(first.get()).getNextStartedActivity());
	}

	@Test
	public void leavingTheSecondSplashAndComingBackOpensTheNextScreenOnce() {
		ActivityController<SecondSplash> second = Robolectric.buildActivity(SecondSplash.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Stopping and resuming inside the delay must not queue a second move.
		second.pause().stop().restart().resume();
		assertEquals(OuterLanguage.class.getName(), after(second.get(), 3000).getComponent().getClassName());
		// A second intent here would mean the restart scheduled another start.
		assertNull(shadowOf(second.get()).getNextStartedActivity());
	}
}
