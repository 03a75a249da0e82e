/*
 * A FrameLayout whose touch dispatch defers entirely to FrameLayout, so it behaves like a plain
 * FrameLayout.
 */
package com.talvobex.education.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout{

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		return super.dispatchTouchEvent(ev);
	}
	
}
