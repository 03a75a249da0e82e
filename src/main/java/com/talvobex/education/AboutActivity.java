/*
 * Shows the app name and the installed version under a top bar titled with the about label. The
 * version comes from the package manager at creation.
 */
package com.talvobex.education;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.talvobex.education.fragment.TopNavbarFragment_other;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName("关于");
		getSupportFragmentManager().beginTransaction()
				.add(R.id.about_nav_fragment_container, m_fragment_top_navbar)
				.commit();

		((TextView) findViewById(R.id.about_tv_name)).setText(R.string.app_name);
		try {
			// Flag 0 asks for no extra package details. versionName is the manifest's version
			// name, shown after the version label, so 1.0 shows as 版本 1.0, as the settings test
			// expects.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_tv_version)).setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
