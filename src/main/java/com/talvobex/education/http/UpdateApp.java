/*
 * Fetches update.xml relative to HttpHelper.PATH and keeps the text of its version, url and date
 * elements for the getters. ParseXml must run before the getters and does blocking network I/O. On
 * any failure the exception is logged and the fields keep their earlier values, null at first.
 */
package com.talvobex.education.http;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;

/**
 * 读取服务器上的更新文档：<update><version/><url/><date/></update>
 */
public class UpdateApp {
	private String m_version;
	private String m_url;
	private String m_date;

	public UpdateApp(Context context) {
	}

	public void ParseXml() {
		try {
			// Relative resolution replaces the base's last path segment, so a PATH ending in
			// /api_v3 without a trailing slash yields the server's /update.xml.
			InputStream is = new URL(new URL(HttpHelper.PATH), "update.xml").openStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			// Only start tags are handled; nextText reads a text-only element up to its end tag,
			// and a repeated element overwrites the earlier value.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("version".equals(parser.getName())) {
					m_version = parser.nextText();
				} else if ("url".equals(parser.getName())) {
					m_url = parser.nextText();
				} else if ("date".equals(parser.getName())) {
					m_date = parser.nextText();
				}
			}
			is.close();
		} catch (Exception e) {
			Log.i("zc", "UpdateApp ParseXml error : " + e.getMessage());
		}
	}

	public String GetVersion() {
		return m_version;
	}

	public String GetUrl() {
		return m_url;
	}

	public String GetDate() {
		return m_date;
	}
}
