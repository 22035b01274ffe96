// Stand-in for Plus' Person (obfuscated as a_2) with its Name (a_3): the local player's names.
package com.google.android.gms.plus.a.a;

public class a_2 {

	/** Person.Name */
	public static class a_3 {
		private final String givenName;
		private final String familyName;

		a_3(String givenName, String familyName) {
			this.givenName = givenName;
			this.familyName = familyName;
		}

		/** getFamilyName() */
		public String c() {
			return familyName;
		}

		/** getGivenName() */
		public String d() {
			return givenName;
		}
	}

	private final a_3 name;

	public a_2(String givenName, String familyName) {
		name = new a_3(givenName, familyName);
	}

	/** getName() */
	public a_3 c() {
		return name;
	}

	/** hasName() */
	public boolean d() {
		return !name.givenName.isEmpty() || !name.familyName.isEmpty();
	}
}
