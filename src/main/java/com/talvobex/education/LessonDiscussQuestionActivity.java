/*
 * Lets the user post a question to a lesson's discussion. The lesson code and name arrive as
 * intent extras: the code goes into the request and the name titles a top-navbar fragment. The
 * click listener builds a Discuss_Ask_Param from the two text fields and the user fields held
 * statically in HttpRecvData, then sends it through HttpHelper.HttpGet with TYPE_DISCUSS_ASK. On
 * an "ok" result it returns code 123 with status "OK" to the caller and closes with a slide-out
 * animation.
 */
package com.talvobex.education;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class LessonDiscussQuestionActivity extends FragmentActivity {
	private Button m_btn_disucss;
	private EditText m_edtxt_content;
	private EditText m_edtxt_title;
	/**
	 * Read from the "code" extra and sent unchanged as course_code; it is null if the caller set
	 * no such extra.
	 */
	private String m_lesson_code;
	/**
	 * Read from the "name" extra and used only as the navbar title.
	 */
	private String m_lesson_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_discuss_question);
		
		Intent intent = getIntent();
		m_lesson_code = intent.getStringExtra("code");
		m_lesson_name = intent.getStringExtra("name");
		
		m_btn_disucss = (Button)findViewById(R.id.ald_et_discuss_ok);
		m_edtxt_content = (EditText)findViewById(R.id.ald_et_discuss_content);
		m_edtxt_title = (EditText)findViewById(R.id.ald_et_discuss_title);
		
		m_btn_disucss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The request is made inside onClick and its result is read on the next lines, so
				// nothing below runs until HttpGet returns or throws.
				HttpHelper helper = new HttpHelper();
				HttpTypeData.ResultData res_data = null;
				HttpTypeData.Discuss_Ask_Param param = new HttpTypeData.Discuss_Ask_Param();
				param.course_code = m_lesson_code;
				param.username = HttpRecvData.UserName;
				// With no stored nickname, the username is sent in its place; an empty but
				// non-null nickname is sent as it is.
				if(HttpRecvData.NickName == null) {
					param.nickname = HttpRecvData.UserName;
				}else {
					param.nickname = HttpRecvData.NickName;
				}
				// Title and content are sent exactly as typed; nothing here rejects empty fields.
				param.title = m_edtxt_title.getText().toString();
				param.content = m_edtxt_content.getText().toString();
				
				try {
					// Sends a TYPE_DISCUSS_ASK request with the filled parameters. Any exception leaves
					// res_data null, and the click then ends with a failure message.
					res_data = helper.HttpGet(HttpHelper.TYPE_DISCUSS_ASK, param);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A missing response, or one with no result field, counts as a failure, and the
				// screen stays open so the user can try again.
				if(res_data == null || res_data.result == null) {
					Toast.makeText(getApplicationContext(), "提问失败", Toast.LENGTH_LONG).show();
					return;
				}
				
				if(res_data.result.equals("ok")) {
					//成功，则刷新页面
					Log.i("zc", "Discuss Ok !!! ");
					Toast.makeText(getApplicationContext(), "提问成功", Toast.LENGTH_SHORT).show();
					
					// LessonInformationActivity.onActivityResult checks for result code 123 plus
					// status "OK" (with request code 6) before it refreshes its discussion tab.
					Intent intent = new Intent();
					intent.putExtra("status", "OK");
					setResult(123, intent);
					
					finish();
					overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
				}else if(res_data.result.equals("error")) {
					//出现错误
					Log.i("zc", "Error : " + res_data.message);
					// On "error" the server's message is shown and the screen stays open; any
					// other result string shows nothing.
					Toast.makeText(getApplicationContext(), res_data.message, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		//设置标题栏
		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		// The name is set on the fragment before the transaction adds it to the container.
		m_fragment_top_navbar.setTopNavbarName(m_lesson_name);
		FragmentManager fragmentmanager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentmanager.beginTransaction();
		transaction.add(R.id.fragment_discuss_question_container, m_fragment_top_navbar);
		transaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lesson_discuss_question, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same slide-out animation as a successful post but sets no result,
		// so the caller does not see code 123 and does not refresh.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	

}
