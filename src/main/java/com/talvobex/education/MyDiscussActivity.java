/*
 * Lists the discussions posted by the logged-in user. onCreate fetches them by
 * HttpRecvData.UserName and hands them to a MyDiscussAdapter bound to the list view. The back key
 * closes the screen with a slide-out animation.
 */
package com.talvobex.education;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;

import com.talvobex.education.adapter.MyDiscussAdapter;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.fragment.TopNavbarFragment_other;
import com.talvobex.education.http.HttpRecvData;

import java.util.List;

public class MyDiscussActivity extends FragmentActivity {
    private ListView m_listView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_discuss);
		
		//設置Title
		final TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName("我的讨论");
		getSupportFragmentManager().beginTransaction().add(R.id.amd_top_nav_fragment_container, m_fragment_top_navbar).commit();
		
		//查找控件
		m_listView = (ListView)findViewById(R.id.amd_listview_discuss);
		
		//填充数据
		List<HttpTypeData.Lesson_Discuss_List_Return> discuss_list = null;
		try {
			// Runs on the UI thread during onCreate; if it throws, discuss_list stays null and the
			// adapter is built with null.
			discuss_list = HttpRecvData.GetDiscussByUser(HttpRecvData.UserName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyDiscussAdapter adapter = new MyDiscussAdapter(this,discuss_list,R.layout.my_discuss_item);
		m_listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_discuss, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// overridePendingTransition right after finish swaps in the slide-out exit animation; the
		// key is still passed on to super afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
