/*
 * Third identical onListViewSelected(String) contract; callers choose it by type, not signature.
 */
package com.talvobex.education.listener;

public interface AllLessonSelectListenerEx2 {
    public  void onListViewSelected(String item);
}
