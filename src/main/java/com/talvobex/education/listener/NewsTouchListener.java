/*
 * Matches NewTouchListenerEx exactly; a class implementing both shares one method.
 */
package com.talvobex.education.listener;

public interface NewsTouchListener {
    public  void onNewsTouch(String item);
}
