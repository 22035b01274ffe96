// Stand-in for Play services' Api: names a service a GoogleApiClient asks for. Callers only pass the
// constants of Games and Plus, never this type by name.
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
