// Stand-in for Play Games' Games entry point: its API and scope for the client
// builder, and Players, which answers the local player of this machine (standin.LocalPlayer).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.GoogleApiClient;

import standin.LocalPlayer;

public final class Games {

	public static final Scope SCOPE_GAMES = new Scope("games");
	public static final Api API = new Api("Games.API");
	public static final Players Players = new Players();

	private Games() {
	}

	public static final class Players {
		private Players() {
		}

		/**
		 * The stub answers even before connect(), while the real call needs a connected client.
		 */
		public String getCurrentPlayerId(GoogleApiClient client) {
			return LocalPlayer.id();
		}
	}
}
