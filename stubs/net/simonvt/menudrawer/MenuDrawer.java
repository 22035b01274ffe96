// Stand-in for SimonVT's MenuDrawer: becomes the activity's content and holds the screen's layout and a
// menu view behind it on the right; the menu is hidden at first, toggleMenu() shows it by sliding the
// content left by the menu's width (or hides it) and tells the state-change listener.
package net.simonvt.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends FrameLayout {

	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPEN = 1;

	public enum Type {
		BEHIND
	}

	public interface OnDrawerStateChangeListener {
		void onDrawerStateChange(int oldState, int newState);

		void onDrawerSlide(float openRatio, int offsetPixels);
	}

	private final FrameLayout contentContainer;
	private final FrameLayout menuContainer;
	private final int menuWidth;
	private OnDrawerStateChangeListener listener;
	private int touchBezelSize;

	private MenuDrawer(Context context) {
		super(context);
		contentContainer = new FrameLayout(context);
		addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// the menu takes three quarters of the screen's width, so the content's right edge stays in view
		menuWidth = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		menuContainer = new FrameLayout(context);
		menuContainer.setVisibility(View.GONE);
		addView(menuContainer, 0, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	/** Makes a new drawer the activity's content. Type and position have one value each here (behind, right). */
	public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
		MenuDrawer drawer = new MenuDrawer(activity);
		activity.setContentView(drawer);
		return drawer;
	}

	public void setContentView(int layoutResId) {
		contentContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
	}

	public void setMenuView(int layoutResId) {
		menuContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
	}

	/**
	 * The stub stores the size but never uses it, because it has no dragging; the real drawer
	 * opens from a drag in this edge zone.
	 */
	public void setTouchBezelSize(int size) {
		touchBezelSize = size;
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		this.listener = listener;
	}

	public boolean isMenuVisible() {
		return menuContainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * The stub shows or hides the menu at once and never calls onDrawerSlide, while the real
	 * drawer animates and reports each step of the slide.
	 */
	public void toggleMenu() {
		int oldState = isMenuVisible() ? STATE_OPEN : STATE_CLOSED;
		int newState = oldState == STATE_OPEN ? STATE_CLOSED : STATE_OPEN;
		menuContainer.setVisibility(newState == STATE_OPEN ? View.VISIBLE : View.GONE);
		contentContainer.setTranslationX(newState == STATE_OPEN ? -menuWidth : 0);
		if (listener != null) {
			listener.onDrawerStateChange(oldState, newState);
		}
	}
}
