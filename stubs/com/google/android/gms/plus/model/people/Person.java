// Stand-in for Plus' Person with its Name: the local player's names.
package com.google.android.gms.plus.model.people;

public class Person {

	public static class Name {
		private final String givenName;
		private final String familyName;

		Name(String givenName, String familyName) {
			this.givenName = givenName;
			this.familyName = familyName;
		}

		public String getFamilyName() {
			return familyName;
		}

		public String getGivenName() {
			return givenName;
		}
	}

	private final Name name;

	public Person(String givenName, String familyName) {
		name = new Name(givenName, familyName);
	}

	public Name getName() {
		return name;
	}

	public boolean hasName() {
		return !name.givenName.isEmpty() || !name.familyName.isEmpty();
	}
}
