// Stand-in for Play services' Api: names a service a client (c_2) asks for. Callers only pass the
// constants of games.b_2 and plus.c_2, never this type by name.
package com.google.android.gms.common.api;

public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
