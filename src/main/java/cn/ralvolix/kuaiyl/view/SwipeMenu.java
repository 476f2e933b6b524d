/*
 * Ordered list of swipe menu items, filled by a SwipeMenuCreator and read by SwipeMenuListView
 * when it builds a row's buttons.
 */
package cn.ralvolix.kuaiyl.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one row of a SwipeMenuListView.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	/**
	 * Returns the list itself, not a copy, so changes made through it alter the menu.
	 */
	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
