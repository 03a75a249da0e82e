/*
 * Stand-in for the SlidingMenu library (not served by any registry), with only what the app calls.
 * A frame holding the content above a left and a right menu: showMenu and showSecondaryMenu slide
 * the content aside to reveal a menu, showContent brings it back.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View m_content;
	private View m_menu;
	private View m_secondary_menu;
	private int m_mode = LEFT;
	private int m_touch_mode = TOUCHMODE_MARGIN;
	private int m_shadow_width;
	private int m_shadow_drawable;
	private int m_behind_offset;
	private float m_fade_degree;
	private List<View> m_ignored_views = new ArrayList<View>();

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View content) {
		m_content = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		m_menu = addMenu(menu);
	}

	public void setSecondaryMenu(int layout) {
		m_secondary_menu = addMenu(LayoutInflater.from(getContext()).inflate(layout, this, false));
	}

	private View addMenu(View menu) {
		menu.setVisibility(View.GONE);
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return menu;
	}

	public void setMode(int mode) {
		m_mode = mode;
	}

	public void setShadowWidthRes(int res) {
		m_shadow_width = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		m_shadow_drawable = res;
	}

	public void setBehindOffsetRes(int res) {
		m_behind_offset = getResources().getDimensionPixelSize(res);
	}

	public void setFadeDegree(float degree) {
		m_fade_degree = degree;
	}

	/**
	 * Nothing here reads the touch mode, the shadow, the fade or the ignored views, and no touch
	 * is handled. In the library, these settings decide whether a swipe opens a menu and how the
	 * menu is drawn.
	 */
	public void setTouchModeAbove(int mode) {
		m_touch_mode = mode;
	}

	public void addIgnoredView(View v) {
		m_ignored_views.add(v);
	}

	/**
	 * The menu appears at once, with no sliding animation, unlike the library.
	 */
	public void showMenu() {
		show(m_menu, 1);
	}

	public void showSecondaryMenu() {
		if (m_mode == LEFT_RIGHT) {
			show(m_secondary_menu, -1);
		}
	}

	public void showContent() {
		show(null, 0);
	}

	// 显示menu（为空时只显示内容），内容向direction方向让出菜单的宽度
	private void show(View menu, int direction) {
		for (View v : new View[] { m_menu, m_secondary_menu }) {
			if (v != null) {
				v.setVisibility(v == menu ? View.VISIBLE : View.GONE);
			}
		}
		if (menu != null) {
			LayoutParams lp = (LayoutParams) menu.getLayoutParams();
			lp.width = getWidth() - m_behind_offset;
			lp.gravity = direction > 0 ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT;
			menu.setLayoutParams(lp);
		}
		m_content.setTranslationX(direction * (getWidth() - m_behind_offset));
	}
}
