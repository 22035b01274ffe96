// Stand-in for Plus' entry point: its API and scope for the client builder, and
// People, which answers the local player of this machine (standin.LocalPlayer).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import standin.LocalPlayer;

public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
	public static final People PeopleApi = new People();

	private Plus() {
	}

	public static final class People {
		private People() {
		}

		public Person getCurrentPerson(GoogleApiClient client) {
			// The stub never returns null and needs no connection, while the real call can return
			// null.
			return new Person(LocalPlayer.givenName(), LocalPlayer.familyName());
		}
	}
}
