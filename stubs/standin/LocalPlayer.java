// Stand-in support: the one local player that the sign-in stand-ins (Play Games, Plus, Facebook) sign in
// on this machine. Each value comes from a system property, with the default player below when it is unset.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class LocalPlayer {

	public static final String ID = "player.id";
	public static final String GIVEN_NAME = "player.givenName";
	public static final String FAMILY_NAME = "player.familyName";
	public static final String EMAIL = "player.email";
	/** Comma-separated ids of the player's friends (Facebook game requests go to them). */
	public static final String FRIENDS = "player.friends";

	public static final String DEFAULT_ID = "100000000000000000042";
	public static final String DEFAULT_GIVEN_NAME = "Local";
	public static final String DEFAULT_FAMILY_NAME = "Player";
	public static final String DEFAULT_EMAIL = "player@localhost";

	private LocalPlayer() {
	}

	public static String id() {
		return System.getProperty(ID, DEFAULT_ID);
	}

	public static String givenName() {
		return System.getProperty(GIVEN_NAME, DEFAULT_GIVEN_NAME);
	}

	public static String familyName() {
		return System.getProperty(FAMILY_NAME, DEFAULT_FAMILY_NAME);
	}

	public static String email() {
		return System.getProperty(EMAIL, DEFAULT_EMAIL);
	}

	public static List<String> friends() {
		List<String> friends = new ArrayList<String>();
		for (String id : System.getProperty(FRIENDS, "").split(",")) {
			if (!id.trim().isEmpty())
				friends.add(id.trim());
		}
		return friends;
	}
}
