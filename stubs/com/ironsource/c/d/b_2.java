// Stand-in for ironSource's IronSourceError (obfuscated as b_2): why an ad could not be shown.
package com.ironsource.c.d;

public class b_2 {

	private final int code;
	private final String message;

	public b_2(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "errorCode:" + code + ", errorMessage:" + message;
	}
}
