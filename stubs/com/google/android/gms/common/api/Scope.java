// Stand-in for Play services' Scope: names a permission a client (c_2) asks for. Callers only pass the
// constants of games.b_2 and plus.c_2, never this type by name.
package com.google.android.gms.common.api;

public final class Scope {

	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
