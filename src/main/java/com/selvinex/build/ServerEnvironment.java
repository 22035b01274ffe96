/*
 * Names the four server environments the app can target and converts them to and from the text
 * Core saves under appState.
 */
package com.selvinex.build;

import java.text.ParseException;

public enum ServerEnvironment {
	Live_EU,
	Live_US,
	Beta,
	Alpha;

	@Override
	public String toString() {
		String text;
		switch(this) {
			case Live_EU: 	text = "Live_EU"; break;
			case Live_US: 	text = "Live_US"; break;
			case Beta: 		text = "Beta"; break;
			case Alpha: 	text = "Alpha"; break;
			default: 		text = "wut?"; break;
		}
		return text;
	}

	/**
	 * Matches the exact, case-sensitive constant name. Any other text prints a ParseException
	 * stack trace and returns null instead of throwing. A null argument makes the string switch
	 * throw NullPointerException.
	 */
	public static ServerEnvironment parse(String string) {
		ServerEnvironment serverEnvironment;
		switch (string) {
			case "Live_EU": serverEnvironment = Live_EU; break;
			case "Live_US": serverEnvironment = Live_US; break;
			case "Beta": serverEnvironment = Beta; break;
			case "Alpha": serverEnvironment = Alpha; break;
			default:
				try {
					throw new ParseException("Invalid state found: " + string, 0);
				} catch (ParseException e) {
					e.printStackTrace();
					serverEnvironment = null;
				}
				break;
		}
		return serverEnvironment;
	}
}
