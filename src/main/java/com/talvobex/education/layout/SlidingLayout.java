/*
 * A horizontal layout whose first child is the left panel and whose last child is the right panel.
 * The methods switch those panels between VISIBLE and GONE, so a hidden panel takes no width and
 * the rest of the row keeps its space.
 */
package com.talvobex.education.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 左侧面板、内容、右侧面板依次横排的布局，左右面板可单独显示或隐藏
 */
public class SlidingLayout extends LinearLayout {

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View getLeftLayout() {
		return getChildAt(0);
	}

	private View getRightLayout() {
		// With a single child, left and right are the same view; with no children, getChildAt
		// gives null for both.
		return getChildAt(getChildCount() - 1);
	}

	public boolean isLeftLayoutVisible() {
		return getLeftLayout().getVisibility() == View.VISIBLE;
	}

	public void showLeftLayout() {
		getLeftLayout().setVisibility(View.VISIBLE);
	}

	public void hideLeftLayout() {
		getLeftLayout().setVisibility(View.GONE);
	}

	public boolean isRightLayoutVisible() {
		return getRightLayout().getVisibility() == View.VISIBLE;
	}

	public void showRightLayout() {
		getRightLayout().setVisibility(View.VISIBLE);
	}

	public void hideRightLayout() {
		getRightLayout().setVisibility(View.GONE);
	}
}
