// Stand-in for the Facebook SDK's GraphResponse: what a local Graph request (GraphRequest) answered.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject object;
	private final FacebookException error;

	GraphResponse(JSONObject object, FacebookException error) {
		this.object = object;
		this.error = error;
	}

	@Override
	public String toString() {
		return error != null ? "{GraphResponse error: " + error.getMessage() + "}" : "{GraphResponse: " + object + "}";
	}
}
