/*
 * Runs LoginTask and BasicDataTask against the test game server and checks the broadcasts they
 * send. A known account gets 200 and a token that the server maps to its team, and that token then
 * fetches the team's basic data. A wrong password gets 401 and no token.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import com.selvinex.api2.BasicDataTask;
import com.selvinex.api2.LoginTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The tasks reach the stand-in game server through ApiRequests and the Retrofit ApiService. */
public class ApiTaskTest extends GameTest {

	/** Runs the task as the app does and returns the broadcast it sends on action. */
	private static Intent run(AsyncTask<Void, Void, ?> task, String action) throws InterruptedException {
		// A one-element array, so the anonymous receiver can store the intent that the method
		// returns.
		final Intent[] got = new Intent[1];
		Context app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got[0] = intent;
			}
		}, new IntentFilter(action));
		task.execute();
		// Polls up to 500 times, 20 ms apart (about 10 s). The main looper runs on each round so
		// the task's broadcast reaches the receiver.
		for (int i = 0; i < 500 && got[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A task that never broadcasts fails here instead of returning null.
		assertNotNull("no " + action + " broadcast", got[0]);
		return got[0];
	}

	private static Intent login(String email, String password) throws InterruptedException {
		return run(new LoginTask(RuntimeEnvironment.getApplication(), email, password), "com.selvinex.LOGIN");
	}

	@Test
	public void aKnownAccountLogsInAndGetsItsBasicData() throws Exception {
		Intent login = login("manager1@example.com", "password1");
		assertEquals(200, login.getIntExtra("resultCode", 0));
		String token = login.getStringExtra("authToken");
		// assertSame checks that the token resolves to the very same team object, not just an
		// equal one.
		assertSame(server.league.teams.get(1), server.league.tokens.get(token));

		Intent basic = run(new BasicDataTask(RuntimeEnvironment.getApplication(), token), "com.selvinex.GET_BASIC_DATA");
		assertEquals(200, basic.getIntExtra("resultCode", 0));
		HashMap<?, ?> data = (HashMap<?, ?>) basic.getSerializableExtra("basicData");
		assertEquals(1, data.get("teamId"));
		assertEquals("Scuderia Demo", data.get("teamName"));
		assertEquals(server.league.teams.get(1).money, data.get("financeAmount"));
		assertEquals("RACE", data.get("raceStatus"));
		assertNotNull(data.get("newsId"));
	}

	@Test
	public void aWrongPasswordIs401WithNoToken() throws Exception {
		Intent login = login("manager1@example.com", "wrong-password");
		assertEquals(401, login.getIntExtra("resultCode", 0));
		assertFalse(login.hasExtra("authToken"));
	}
}
