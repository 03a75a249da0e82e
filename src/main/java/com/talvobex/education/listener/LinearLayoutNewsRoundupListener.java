/*
 * Single-method callback passing implementers the raw Android MotionEvent, not a String.
 */
package com.talvobex.education.listener;

import android.view.MotionEvent;

public interface LinearLayoutNewsRoundupListener {
    public  void onLinearLayoutClick(MotionEvent event);
}
