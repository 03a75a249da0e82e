/*
 * Shows a web page whose URL and title arrive as the "Url" and "webName" intent extras. The URL
 * loads in a WebView with JavaScript enabled, and the title goes to a top navbar fragment added on
 * each onCreate. onDestroy destroys the WebView after the superclass teardown. The back key closes
 * the screen with a slide-out-right transition.
 */
package com.talvobex.education;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import com.talvobex.education.fragment.TopNavbarFragment_other;

public class InformationWebActivity extends FragmentActivity {
	
	private WebView myWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_web);
		
		Intent intent = getIntent();
		// getStringExtra returns null when an extra is absent, so the caller must supply both
		// keys. Otherwise null reaches loadUrl or the navbar title.
		String url=intent.getStringExtra("Url");
		Log.i("zc", "URL : "+ url);
		String webName = intent.getStringExtra("webName");
		
		myWebView = (WebView)findViewById(R.id.iwa_webview_content);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(url);
		
		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName(webName);
		this.getSupportFragmentManager().beginTransaction()
		.add(R.id.fragment_iwa_webview_container, m_fragment_top_navbar)
		.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.information_web, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This releases the WebView's resources, so the view must not be used after this call.
		myWebView.destroy();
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
