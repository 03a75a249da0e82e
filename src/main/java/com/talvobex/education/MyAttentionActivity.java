/*
 * Shows the "my attention" screen: it adds a TopNavbarFragment_other titled for this screen into
 * the layout's fragment container and looks up the screen's list view.
 */
package com.talvobex.education;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.ListView;

import com.talvobex.education.fragment.TopNavbarFragment_other;

public class MyAttentionActivity extends FragmentActivity {
    private ListView m_listView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		
		//添加Title
		final TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName("我的关注");
		// The fragment transaction is committed asynchronously, so the title bar is attached after
		// this call returns rather than during it.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_my_attention_container,m_fragment_top_navbar).commit();
		
		//查找控件
		m_listView = (ListView)findViewById(R.id.my_attention_listview);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_attention, menu);
		return true;
	}

}
