/*
 * Single-method callback: onNewsTouch hands implementers one String argument to handle.
 */
package com.talvobex.education.listener;

public interface NewTouchListenerEx {
    public  void onNewsTouch(String item);
}
