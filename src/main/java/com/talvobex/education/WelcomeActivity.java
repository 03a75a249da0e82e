/*
 * Shows a splash screen for about three seconds, then closes it. It opens AdvertActivity only on
 * Wi-Fi and only when the ad list loaded at start is not empty. The ad information is requested in
 * onCreate, with errors only printed, and FinishThread posts the timeout message to the handler.
 */
package com.talvobex.education;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

import com.talvobex.education.http.HttpRecvData;
import com.talvobex.education.http.HttpUtils;

public class WelcomeActivity extends Activity {
	private Handler m_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		try {
			HttpRecvData.GetAdInformation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new FinishThread().start();
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (HttpUtils.isWifi(getApplicationContext())) {
						finish();
						// On Wi-Fi with an empty ad list, the screen just closes, as in the
						// non-Wi-Fi branch.
						if (HttpRecvData.ad_list_Data.size() > 0) {
							Intent intent = new Intent(
									getApplicationContext(),
									AdvertActivity.class);
							startActivity(intent);
						}
					} else {
						finish();
					}
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.welcome, menu);
		return true;
	}

	public class FinishThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// If the sleep is interrupted, no message is sent and the splash stays open.
				sleep(3000);
				Message msg = new Message();
				msg.what = 1;
				m_handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
