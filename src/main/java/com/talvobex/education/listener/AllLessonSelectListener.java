/*
 * Single-method callback interface; implementers receive one String argument through
 * onListViewSelected.
 */
package com.talvobex.education.listener;

public interface AllLessonSelectListener {
    public  void onListViewSelected(String item);
}
