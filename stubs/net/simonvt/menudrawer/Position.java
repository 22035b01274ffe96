// Stand-in for MenuDrawer's Position (SimonVT's MenuDrawer library): the side the menu is on.
package net.simonvt.menudrawer;

public enum Position {
	/**
	 * The stub has only RIGHT, while the real enum also has LEFT, TOP and BOTTOM.
	 */
	RIGHT
}
