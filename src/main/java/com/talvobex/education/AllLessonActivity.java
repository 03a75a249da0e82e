/*
 * Shows a lesson screen made of a top navbar fragment and a list fragment. In onCreate each
 * fragment is looked up in the fragment manager, and a new one is created and added only when none
 * is found. The activity registers itself as the navbar's select listener, so a name passed to
 * onListViewSelected becomes the navbar title. The back key finishes the screen with a
 * slide-out-right transition.
 */
package com.talvobex.education;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.talvobex.education.fragment.All_Lesson_ListView_Fragment;
import com.talvobex.education.fragment.TopNavbarFragment_select;
import com.talvobex.education.listener.AllLessonSelectListenerEx2;

public class AllLessonActivity extends FragmentActivity implements AllLessonSelectListenerEx2{

	private TopNavbarFragment_select m_fragment_top_navbar;
	private All_Lesson_ListView_Fragment listViewFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_lesson);
		
		//获取顶部导航条片段 (after a recreation the restored fragments are reused, so none is added twice)
		m_fragment_top_navbar = (TopNavbarFragment_select) this.getSupportFragmentManager().findFragmentById(R.id.fragment_all_lesson_container);
		if (m_fragment_top_navbar == null) {
			m_fragment_top_navbar = new TopNavbarFragment_select();
			this.getSupportFragmentManager().beginTransaction()
			.add(R.id.fragment_all_lesson_container, m_fragment_top_navbar)
			.commit();
		}
		// The title is set on every creation, whether the navbar fragment was just added or was
		// restored.
		m_fragment_top_navbar.setTopNavbarName("全部课程");
		
		// Passing this activity as the listener is how selections reach onListViewSelected below.
		m_fragment_top_navbar.setSelectListener(this);
		
		//获取ListView片段		
		listViewFragment = (All_Lesson_ListView_Fragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_lesson_container_listview);
		if (listViewFragment == null) {
			listViewFragment = new All_Lesson_ListView_Fragment();
			this.getSupportFragmentManager().beginTransaction()
			.add(R.id.fragment_lesson_container_listview, listViewFragment)
			.commit();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.all_lesson, menu);
		return true;
	}

	@Override
	public void onListViewSelected(String name) {
		Log.i("zc", "select : "+ name);
		// The selected name replaces the title as is; for example, picking "Math" makes the title
		// "Math".
		m_fragment_top_navbar.setTopNavbarName(name);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() comes before overridePendingTransition so the custom exit animation applies
			// to this close. The key event is still handed to the superclass afterward.
			this.finish();
			overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
