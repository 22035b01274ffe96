// Stand-in for Plus' entry point (obfuscated as c_2): its API and scope for the client builder, and
// People, which answers the local player of this machine (standin.LocalPlayer).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import standin.LocalPlayer;

public final class c_2 {

	/** API */
	public static final Api c = new Api("Plus.API");
	/** SCOPE_PLUS_LOGIN */
	public static final Scope d = new Scope("plus.login");
	/** PeopleApi */
	public static final People f = new People();

	private c_2() {
	}

	public static final class People {
		private People() {
		}

		/** getCurrentPerson(client) */
		public com.google.android.gms.plus.a.a.a_2 a(com.google.android.gms.common.api.c_2 client) {
			return new com.google.android.gms.plus.a.a.a_2(LocalPlayer.givenName(), LocalPlayer.familyName());
		}
	}
}
