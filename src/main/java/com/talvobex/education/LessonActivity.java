/*
 * Shows a lesson list under a top navbar fragment. The list holds five fixed LessonInfo entries
 * built in onCreate and drawn by LessonAdapter using the lesson_listview_item row layout. No
 * navbar title, item click handling or back key handling is set up here.
 */
package com.talvobex.education;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.ListView;

import com.talvobex.education.adapter.LessonAdapter;
import com.talvobex.education.data.LessonInfo;
import com.talvobex.education.fragment.TopNavbarFragment_other;

import java.util.ArrayList;
import java.util.List;

public class LessonActivity extends FragmentActivity {
	
	ListView m_listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson);
		
		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		this.getSupportFragmentManager().beginTransaction()
		.add(R.id.fragment_lesson_container, m_fragment_top_navbar)
		.commit();
		
		// Entries are added in display order, so lesson_1 is the top row. Each entry pairs a name
		// with a content string.
		m_listView = (ListView)findViewById(R.id.lv_List_lesson);
		List<LessonInfo> lessinfo = new ArrayList<LessonInfo>();
		lessinfo.add(new LessonInfo("lesson_1","content_content_content_content_content_1"));
		lessinfo.add(new LessonInfo("lesson_2","content_content_content_content_content_2"));
		lessinfo.add(new LessonInfo("lesson_3","content_content_content_content_content_3"));
		lessinfo.add(new LessonInfo("lesson_4","content_content_content_content_content_4"));
		lessinfo.add(new LessonInfo("lesson_5","content_content_content_content_content_5"));
		
		// The adapter receives the context, the entry list and the row layout id, and the ListView
		// shows one row per entry, five in all.
		LessonAdapter adapter = new LessonAdapter(this, lessinfo, R.layout.lesson_listview_item);
		m_listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lesson, menu);
		return true;
	}

}
