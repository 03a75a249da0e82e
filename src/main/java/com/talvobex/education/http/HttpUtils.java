/*
 * Provides two network helpers. One opens an HTTP stream for the address held in the static
 * URL_PATH. The other decides whether the current connection may be used. URL_PATH is shared
 * state, so each caller writes it immediately before calling the stream helper.
 */
package com.talvobex.education.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	// getImageViewInputStream()打开的地址
	public static String URL_PATH;

	/**************************************************
	 * - 功 能 : 打开URL_PATH.
	 * - 返 回 : 返回内容的输入流，打不开时为空
	 ************************************************/
	public static InputStream getImageViewInputStream() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(URL_PATH).openConnection();
			conn.setConnectTimeout(5000);
			// Any status other than 200 falls through to null, as do exceptions such as a
			// malformed address or a refused connection.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
		} catch (Exception e) {
			Log.i("zc", "getImageViewInputStream error : " + URL_PATH);
		}
		return null;
	}

	/**************************************************
	 * - 功 能 : 是否可以联网.
	 * - 返 回 : 连着Wi-Fi，或连着移动网络且设置里勾选了3G时为真
	 ************************************************/
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		// Mobile data counts only when the SettingInformation preference ISCHECK, the 3G box on
		// the settings screen, is true; any other connected network type gives false.
		return info.getType() == ConnectivityManager.TYPE_MOBILE
				&& context.getSharedPreferences("SettingInformation", Context.MODE_PRIVATE).getBoolean("ISCHECK", false);
	}
}
