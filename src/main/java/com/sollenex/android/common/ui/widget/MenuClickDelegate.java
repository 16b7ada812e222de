/*
 * Click listener for the more item; it shows the menu's bottom menu and passes it the clicked
 * view.
 */
package com.sollenex.android.common.ui.widget;

import android.view.View;

public final class MenuClickDelegate implements View.OnClickListener{
	final FloatingActionMenu menu;

	public MenuClickDelegate(FloatingActionMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public final void onClick(View v) {
		menu.clickListener.show(v);
	}

}
