// Stand-in for the Facebook SDK's AccessToken: the local player's token (standin.LocalPlayer), made from the
// player's id, so that whoever receives it can tell the player.
package com.facebook;

public final class AccessToken {

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	String getUserId() {
		return userId;
	}
}
