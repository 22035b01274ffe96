// Stand-in for Play services' ConnectionResult: the error code of a failed connection. The stand-in client
// (GoogleApiClient) always connects, so none is ever handed out.
package com.google.android.gms.common;

public class ConnectionResult {

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
