/*
 * A LinearLayout that hands each touch event reaching its intercept step to a registered listener.
 * It then returns false so child views still receive the event, and its own onTouchEvent and
 * onTouch consume nothing.
 */
package com.talvobex.education.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talvobex.education.listener.LinearLayoutNewsRoundupListener;

public class LinearlayoutNewsRoundup extends LinearLayout implements android.view.View.OnTouchListener{
	//-界面上下文
	private				Context				m_context;
	//-卷头条的 回调函数
	private LinearLayoutNewsRoundupListener m_ll_newsroundup_listener;
	
	/**
	 * Passes a null context, leaving m_context null.
	 */
	public LinearlayoutNewsRoundup() {
		super(null);
	}

	public LinearlayoutNewsRoundup(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
	}
	
	public void setOnNewsRoundupListener(LinearLayoutNewsRoundupListener listener){
		this.m_ll_newsroundup_listener = listener;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// The listener must be set through setOnNewsRoundupListener before any touch arrives,
		// because it is called here without a null check.
		m_ll_newsroundup_listener.onLinearLayoutClick(ev);//调用接口函数
		return false;
	}
	
	//-触摸消息
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}
}
