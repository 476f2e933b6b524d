/*
 * Holds the values for one swipe menu button, set by creator code and read by SwipeMenuListView
 * through package-private getters. Every field starts at 0, so an item with no width set gets a
 * button 0 px wide.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;

/**
 * One button of a swipe menu: its background colour and icon are resource ids, its title colour a colour value.
 */
public class SwipeMenuItem {
	private int background;
	private int width;
	private int titleSize;
	private int titleColor;
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(int resId) {
		this.background = resId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitleSize(int titleSize) {
		// Passed to TextView.setTextSize, so the number is read as sp.
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}

	int getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	int getIcon() {
		return icon;
	}

	int getTitleSize() {
		return titleSize;
	}

	int getTitleColor() {
		return titleColor;
	}
}
