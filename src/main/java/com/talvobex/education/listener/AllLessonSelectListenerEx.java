/*
 * Same signature as AllLessonSelectListener; one implementing method would satisfy both
 * interfaces.
 */
package com.talvobex.education.listener;

public interface AllLessonSelectListenerEx {
    public  void onListViewSelected(String item);
}
