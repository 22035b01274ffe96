// Stand-in for Play services' Scope: names a permission a GoogleApiClient asks for. Callers only pass the
// constants of Games and Plus, never this type by name.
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
