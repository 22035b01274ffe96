// Stand-in for the in-app billing helper's result (IabResult, obfuscated as b_2): a billing response code
// and what it means.
package com.a.a.a.a;

public class b_2 {

	private final int response;
	private final String message;

	public b_2(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/** isSuccess() */
	public boolean b() {
		return response == 0;
	}

	@Override
	public String toString() {
		return "billing result " + response + ": " + message;
	}
}
