/*
 * Shows the image of the first advert in HttpRecvData's advert list. A tap opens the advert's url
 * in InformationWebActivity under the advert title and then closes this screen. The image is
 * fetched on a background thread through the shared static HttpUtils.URL_PATH and handed back to
 * the UI thread.
 */
package com.talvobex.education;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talvobex.education.data.HttpTypeData.Ad_User_Start_Return;
import com.talvobex.education.http.HttpRecvData;
import com.talvobex.education.http.HttpUtils;

/**
 * 广告页：显示第一条广告的图片，点击打开广告的网页
 */
public class AdvertActivity extends Activity {
	private ImageView m_iv_advert;
	private Ad_User_Start_Return m_ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert);

		// Takes element 0, so the advert list must hold at least one entry before this screen
		// starts.
		m_ad = HttpRecvData.ad_list_Data.get(0);
		m_iv_advert = (ImageView) findViewById(R.id.aa_iv_advert);
		m_iv_advert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), InformationWebActivity.class);
				intent.putExtra("Url", m_ad.url);
				intent.putExtra("webName", "广告");
				startActivity(intent);
				finish();
			}
		});

		new Thread() {
			@Override
			public void run() {
				// HttpUtils opens whatever this static field holds, so it is written right before
				// the call.
				HttpUtils.URL_PATH = m_ad.img;
				final android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(HttpUtils.getImageViewInputStream());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_iv_advert.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
}
