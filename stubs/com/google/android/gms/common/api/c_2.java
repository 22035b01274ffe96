// Stand-in for GoogleApiClient (obfuscated as c_2): signs in the local player of this machine
// (standin.LocalPlayer). connect() always succeeds and calls back onConnected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

	/** ConnectionCallbacks */
	public interface b_2 {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	/** OnConnectionFailedListener */
	public interface c_3 {
		void onConnectionFailed(ConnectionResult result);
	}

	/** Builder */
	public static class a_2 {
		private final List<b_2> callbacks = new ArrayList<b_2>();

		public a_2(Context context) {
		}

		/** addConnectionCallbacks */
		public a_2 a(b_2 callbacks) {
			this.callbacks.add(callbacks);
			return this;
		}

		/** addOnConnectionFailedListener: the connection never fails here. */
		public a_2 a(c_3 listener) {
			return this;
		}

		/** addApi: every service is there for the local player. */
		public a_2 a(Api api) {
			return this;
		}

		/** addScope: every scope is granted to the local player. */
		public a_2 a(Scope scope) {
			return this;
		}

		/** build() */
		public c_2 b() {
			return new c_2(this);
		}
	}

	private final List<b_2> callbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private c_2(a_2 builder) {
		callbacks = new ArrayList<b_2>(builder.callbacks);
	}

	/** connect(): the local player is signed in; onConnected follows on the main looper. */
	public void e() {
		if (connecting || connected)
			return;
		connecting = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return;
				connecting = false;
				connected = true;
				for (b_2 callback : new ArrayList<b_2>(callbacks))
					callback.onConnected(null);
			}
		});
	}

	/** disconnect() */
	public void g() {
		connecting = false;
		connected = false;
	}
}
