// Stand-in for Play Games' Games entry point (obfuscated as b_2): its API and scope for the client
// builder, and Players, which answers the local player of this machine (standin.LocalPlayer).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.c_2;

import standin.LocalPlayer;

public final class b_2 {

	/** SCOPE_GAMES */
	public static final Scope b = new Scope("games");
	/** API */
	public static final Api d = new Api("Games.API");
	/** Players */
	public static final Players p = new Players();

	private b_2() {
	}

	public static final class Players {
		private Players() {
		}

		/** getCurrentPlayerId(client) */
		public String a(c_2 client) {
			return LocalPlayer.id();
		}
	}
}
