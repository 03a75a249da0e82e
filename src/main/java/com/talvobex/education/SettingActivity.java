/*
 * Shows one checkbox bound to the boolean "ISCHECK" in the private "SettingInformation"
 * preferences, plus a link that opens AboutActivity. The checkbox is set from the stored value
 * before its listener is attached, and each later toggle writes the new value straight back.
 */
package com.talvobex.education;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talvobex.education.fragment.TopNavbarFragment_other;

public class SettingActivity extends FragmentActivity {
	private CheckBox m_check_box;
	private Boolean m_isCheck;
	private SharedPreferences m_sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		m_check_box = (CheckBox) findViewById(R.id.as_check_box_3g);
		m_sp = getSharedPreferences("SettingInformation", MODE_PRIVATE);
		// Defaults to false when the key has never been written.
		m_isCheck = m_sp.getBoolean("ISCHECK", false);

		if (m_isCheck) {
			m_check_box.setChecked(true);
		} else {
			m_check_box.setChecked(false);
		}

		// Attached after setChecked above, so restoring the saved state does not trigger a write.
		m_check_box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean value) {
						// commit() writes synchronously before returning, and m_isCheck mirrors
						// the stored value.
						m_sp.edit().putBoolean("ISCHECK", value).commit();
						m_isCheck = value;
					}
				});

		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName("煤炭教育在线");
		getSupportFragmentManager().beginTransaction()
				.add(R.id.as_nav_fragment_container, m_fragment_top_navbar)
				.commit();

		TextView imgBtn = (TextView) findViewById(R.id.as_img_btn_about);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_null);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a slide-right-out exit animation, and the key still reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.base_null,
					R.anim.base_slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
