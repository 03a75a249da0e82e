/*
 * Shows the user's downloads as a ListView backed by DownLoadAdapter, under a top navbar fragment
 * titled with a fixed literal. The navbar fragment is created and added on every onCreate. The
 * back key closes the screen with a slide-out-right transition.
 */
package com.talvobex.education;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;

import com.talvobex.education.adapter.DownLoadAdapter;
import com.talvobex.education.fragment.TopNavbarFragment_other;

public class DownLoadActivity extends FragmentActivity {
	
	private ListView m_download_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_load);
		
		m_download_listview = (ListView)findViewById(R.id.my_download_listview);
		
		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		// The title is set before the fragment is committed to its container.
		m_fragment_top_navbar.setTopNavbarName("我的下载");
		this.getSupportFragmentManager().beginTransaction()
		.add(R.id.fragment_my_download_container, m_fragment_top_navbar)
		.commit();
		
		// The adapter gets only this activity as context; what the list shows is decided inside
		// DownLoadAdapter.
		DownLoadAdapter m_adapter = new DownLoadAdapter(this);
		m_download_listview.setAdapter(m_adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.down_load, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
