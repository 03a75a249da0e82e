/*
 * Stand-in for the SlidingMenu library's activity (not served by any registry), with only what the
 * app calls: the behind view and the menu are put into the window around the content set before.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu m_sliding_menu;

	public void setBehindContentView(int layout) {
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		SlidingMenu menu = getSlidingMenu();
		View content = root.getChildAt(0);
		root.removeView(content);
		menu.setContent(content);
		menu.setMenu(getLayoutInflater().inflate(layout, menu, false));
		root.addView(menu);
	}

	public SlidingMenu getSlidingMenu() {
		if (m_sliding_menu == null) {
			m_sliding_menu = new SlidingMenu(this);
		}
		return m_sliding_menu;
	}
}
