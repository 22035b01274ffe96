// Stand-in for GoogleApiClient: signs in the local player of this machine
// (standin.LocalPlayer). connect() always succeeds and calls back onConnected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks.add(callbacks);
			return this;
		}

		/** The connection never fails here. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/** Every service is there for the local player. */
		public Builder addApi(Api api) {
			return this;
		}

		/** Every scope is granted to the local player. */
		public Builder addScope(Scope scope) {
			return this;
		}

		/**
		 * The stub never checks that an API was added, while the real build() throws when none
		 * was.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final List<ConnectionCallbacks> callbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
	}

	/** The local player is signed in; onConnected follows on the main looper. */
	public void connect() {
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
				for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks))
					callback.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}
}
