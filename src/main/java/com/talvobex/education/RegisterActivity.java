/*
 * Collects a real name and an ID card number and sends them, with the stored user name, as a
 * registration request when the button is tapped. Both fields start with placeholder text that is
 * cleared the first time each one changes focus. An "ok" reply records the real name in
 * HttpRecvData and closes the screen. An "error" reply shows the server's message and keeps the
 * form open.
 */
package com.talvobex.education;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.fragment.TopNavbarFragment_other;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;

public class RegisterActivity extends FragmentActivity {
	private Button m_btn_register;
	private EditText m_user_name;
	private EditText m_user_card_id;
	/**
	 * Set on the first focus change of each field, so its text is cleared only once and later
	 * edits are never wiped.
	 */
	private Boolean m_isSelect_name = false;
	private Boolean m_isSelect_card = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		m_btn_register = (Button) findViewById(R.id.ar_btn_register);
		m_user_name = (EditText) findViewById(R.id.ar_et_name);
		m_user_card_id = (EditText) findViewById(R.id.ar_et_card_id);

		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName("煤炭教育在线-注册");
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_register, m_fragment_top_navbar).commit();

		m_user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires on the first focus change, gained or lost, since hasFocus is not checked.
				if (m_isSelect_name == false) {
					m_isSelect_name = true;
					m_user_name.setText("");
					m_user_name.setTextColor(Color.BLACK);
				}
			}
		});

		m_user_card_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (m_isSelect_card == false) {
					m_isSelect_card = true;
					m_user_card_id.setText("");
					m_user_card_id.setTextColor(Color.BLACK);
				}
			}
		});

		// The button takes focus at start, so neither field is focused yet and their initial text
		// stays until the user moves into one.
		m_btn_register.setFocusable(true);
		m_btn_register.setFocusableInTouchMode(true);
		m_btn_register.requestFocus();
		m_btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The request runs inside the click handler on the main thread, and the result is
				// read as soon as HttpGet returns.
				String realname = m_user_name.getText().toString();
				String cardid = m_user_card_id.getText().toString();

				HttpHelper helper = new HttpHelper();
				HttpTypeData.ResultData res_data = null;
				HttpTypeData.User_Register_Param param = new HttpTypeData.User_Register_Param();
				param.real_name = realname;
				param.id_card = cardid;
				param.username = HttpRecvData.UserName;

				try {
					res_data = helper.HttpGet(HttpHelper.TYPE_USER_REGISTER, param);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed request, thrown or with no result, shows a message and leaves the form open.
				if (res_data == null || res_data.result == null) {
					Toast.makeText(getApplicationContext(), "注册失败",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Results other than "ok" and "error" do nothing: no message is shown and the form
				// stays open.
				if (res_data.result.equals("ok")) {
					Log.i("zc", "Register Ok !!! ");
					// Stored in the shared HttpRecvData field only on success, before the screen
					// closes.
					HttpRecvData.RealName = realname;
					Toast.makeText(getApplicationContext(), "注册成功",
							Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.base_null,
							R.anim.base_slide_right_out);
				} else if (res_data.result.equals("error")) {
					Log.i("zc", "Error : " + res_data.message);
					Toast.makeText(getApplicationContext(), res_data.message,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.base_null,
					R.anim.base_slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
