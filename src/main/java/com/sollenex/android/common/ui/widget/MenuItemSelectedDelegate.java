/*
 * Passes bottom-menu selections on to the menu's listener, reading the field on each call so a
 * listener set later still receives them.
 */
package com.sollenex.android.common.ui.widget;

import android.view.View;

public final class MenuItemSelectedDelegate implements FloatingActionMenu.OnMenuItemSelectedListener{
	final FloatingActionMenu menu;

	public MenuItemSelectedDelegate(FloatingActionMenu menu) {
		this.menu = menu;
	}

	@Override
	public final boolean onMenuItemSelected(View view, int itemId) {
		return menu.menuItemListener.onMenuItemSelected(view, itemId);
	}

}
