/*
 * Shows a lesson in three tabs (detail, chapters, discussion) plus a top navbar, for the lesson
 * code given in the "code" extra. onCreate prepares the tab icons and colors, hands the fragments
 * and the RadioGroup to LessonInfoFragmentTabAdapter, and restyles the tabs whenever its
 * extra-checked callback reports a new tab. It then starts HttpDataThread, which loads the lesson
 * through HttpRecvData.GetLessonInfoByCode and posts the result to m_handler. The handler fills
 * every fragment and tells the adapter whether the lesson is required, followed or neither. Child
 * screens that return code 123 cause the discussion or chapter tab to refresh.
 */
package com.talvobex.education;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talvobex.education.adapter.LessonInfoFragmentTabAdapter;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.fragment.LessonChapterTab2Fragment;
import com.talvobex.education.fragment.LessonDetailTab1Fragment;
import com.talvobex.education.fragment.LessonDiscussTab3Fragment;
import com.talvobex.education.fragment.TopNavbarFragment_other;
import com.talvobex.education.http.HttpRecvData;

import java.util.ArrayList;
import java.util.List;

public class LessonInformationActivity extends FragmentActivity 
{
	private TopNavbarFragment_other m_fragment_other;
	
	private LessonDetailTab1Fragment m_fragment_1;
	private LessonChapterTab2Fragment m_fragment_2;
	private LessonDiscussTab3Fragment m_fragment_3;
	
	private RadioButton m_rbtn_a, m_rbtn_b,m_rbtn_c,m_rbtn_d;
	/**
	 * Selected (on) and unselected (off) icons for the three tabs. Bounds are set once in onCreate
	 * because setCompoundDrawables draws nothing for a drawable without bounds.
	 */
	private Drawable m_drawable_a_on, m_drawable_b_on,m_drawable_c_on;
	private Drawable m_drawable_a_off, m_drawable_b_off,m_drawable_c_off;
	
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there and can update views;
	 * HttpDataThread only sends messages to it.
	 */
	private Handler m_handler;
	/**
	 * Null until the load message arrives; assigned only by the handler.
	 */
	private HttpTypeData.Lesson_Info_Return m_lesson_info;
	
	private String m_code = null;
	/**
	 * Passed to the tab adapter in this order: detail, chapter, discussion, then navbar.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup rgs;

	LessonInfoFragmentTabAdapter tabAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on while this activity is in front.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_lesson_information);
		
		m_rbtn_a = (RadioButton)findViewById(R.id.ali_tab_rb_a);
		m_rbtn_b = (RadioButton)findViewById(R.id.ali_tab_rb_b);
		m_rbtn_c = (RadioButton)findViewById(R.id.ali_tab_rb_c);
		m_rbtn_d = (RadioButton)findViewById(R.id.ali_tab_rb_d);
		
		m_drawable_a_on = getResources().getDrawable(R.drawable.tab_xiangqing_pre);
		m_drawable_a_on.setBounds(0, 0, m_drawable_a_on.getMinimumWidth(), m_drawable_a_on.getMinimumHeight());
		m_drawable_a_off = getResources().getDrawable(R.drawable.tab_xiangqing);
		m_drawable_a_off.setBounds(0, 0, m_drawable_a_off.getMinimumWidth(), m_drawable_a_off.getMinimumHeight());
		m_drawable_b_on = getResources().getDrawable(R.drawable.tab_zhangjie_pre);
		m_drawable_b_on.setBounds(0, 0, m_drawable_b_on.getMinimumWidth(), m_drawable_b_on.getMinimumHeight());
		m_drawable_b_off = getResources().getDrawable(R.drawable.tab_zhangjie);
		m_drawable_b_off.setBounds(0, 0, m_drawable_b_off.getMinimumWidth(), m_drawable_b_off.getMinimumHeight());
		m_drawable_c_on = getResources().getDrawable(R.drawable.tab_taolun_pre);
		m_drawable_c_on.setBounds(0, 0, m_drawable_c_on.getMinimumWidth(), m_drawable_c_on.getMinimumHeight());
		m_drawable_c_off = getResources().getDrawable(R.drawable.tab_taolun);
		m_drawable_c_off.setBounds(0, 0, m_drawable_c_off.getMinimumWidth(), m_drawable_c_off.getMinimumHeight());
	
		// The starting state matches the detail tab being selected: a gets its on icon and blue
		// text, while b and c get off icons and gray text.
		m_rbtn_a.setCompoundDrawables(null, m_drawable_a_on, null, null);
		m_rbtn_b.setCompoundDrawables(null, m_drawable_b_off, null, null);
		m_rbtn_c.setCompoundDrawables(null, m_drawable_c_off, null, null);
		
		m_rbtn_a.setTextColor(getResources().getColor(R.color.my_blue));
		m_rbtn_b.setTextColor(getResources().getColor(R.color.my_gray));
		m_rbtn_c.setTextColor(getResources().getColor(R.color.my_gray));
		
		final Intent intent = getIntent();
		m_code = intent.getStringExtra("code");	
	
		m_fragment_1 = new LessonDetailTab1Fragment();
		fragments.add(m_fragment_1);
		
		m_fragment_2 = new LessonChapterTab2Fragment();
		fragments.add(m_fragment_2);
		
		m_fragment_3 = new LessonDiscussTab3Fragment();
		fragments.add(m_fragment_3);
		
		m_fragment_other = new TopNavbarFragment_other();
		fragments.add(m_fragment_other);
		
		rgs = (RadioGroup)findViewById(R.id.tabs_rg);
		
		tabAdapter = new LessonInfoFragmentTabAdapter(this,fragments,R.id.tab_content_1,rgs);
		
		tabAdapter.setOnRgsExtraCheckedChangedListener(new LessonInfoFragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				System.out.println("Extra---- "+index+" checked!!! ");
				// Indexes 0, 1 and 2 select detail, chapter and discussion; each case turns one
				// tab on and the other two off. Any other index changes nothing.
				switch (index) {
				case 0:
					m_rbtn_a.setCompoundDrawables(null, m_drawable_a_on, null, null);
					m_rbtn_b.setCompoundDrawables(null, m_drawable_b_off, null, null);
					m_rbtn_c.setCompoundDrawables(null, m_drawable_c_off, null, null);
					m_rbtn_a.setTextColor(getResources().getColor(R.color.my_blue));
					m_rbtn_b.setTextColor(getResources().getColor(R.color.my_gray));
					m_rbtn_c.setTextColor(getResources().getColor(R.color.my_gray));
					break;
				case 1:
					m_rbtn_a.setCompoundDrawables(null, m_drawable_a_off, null, null);
					m_rbtn_b.setCompoundDrawables(null, m_drawable_b_on, null, null);
					m_rbtn_c.setCompoundDrawables(null, m_drawable_c_off, null, null);
					m_rbtn_a.setTextColor(getResources().getColor(R.color.my_gray));
					m_rbtn_b.setTextColor(getResources().getColor(R.color.my_blue));
					m_rbtn_c.setTextColor(getResources().getColor(R.color.my_gray));
					break;
				case 2:
					m_rbtn_a.setCompoundDrawables(null, m_drawable_a_off, null, null);
					m_rbtn_b.setCompoundDrawables(null, m_drawable_b_off, null, null);
					m_rbtn_c.setCompoundDrawables(null, m_drawable_c_on, null, null);
					m_rbtn_a.setTextColor(getResources().getColor(R.color.my_gray));
					m_rbtn_b.setTextColor(getResources().getColor(R.color.my_gray));
					m_rbtn_c.setTextColor(getResources().getColor(R.color.my_blue));
					break;
				default:
					break;
				}
				
			}
		});
		
		m_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				// what == 1 is the only message. HttpDataThread posts it when the load ends,
				// whether it succeeded or not; a failed load carries null and closes the screen.
				if ( msg.what == 1 ){
					m_lesson_info = (HttpTypeData.Lesson_Info_Return) msg.obj;
					if (m_lesson_info == null) {
						Toast.makeText(getApplicationContext(), "获取课程信息失败", Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					// The fragments get lesson data only here, after the load finishes.
					m_fragment_1.setInfo(m_lesson_info.name, m_lesson_info.teacher_intro, m_lesson_info.intro);
					m_fragment_2.setLessonCode(m_lesson_info.code, m_lesson_info.name);
					m_fragment_3.setLessonCode(m_lesson_info.code);
					m_fragment_other.setTopNavbarName(m_lesson_info.name);
					
					Log.i("zc", "当前课程关注状态 : " + m_lesson_info.is_attention + " 必修课：" + m_lesson_info.is_required + " 普通课:" + m_lesson_info.is_generally + " level:" + m_lesson_info.level
							 + " 当前用户Level：" + HttpRecvData.UserLevel);
					
					// The adapter and the discussion fragment both receive the full info object
					// before the required/followed branch runs.
					tabAdapter.SetLessonInfo(m_lesson_info);
					m_fragment_3.SetLessonInfo(m_lesson_info);
					// is_required == 1 takes priority; otherwise is_attention == 1 marks the
					// lesson as followed. Example: is_required 0 and is_attention 0 lead to
					// SetLessonCheck(false) and then SetLessonGenerally(code).
					if(m_lesson_info.is_required == 1){
						//是必修课程
						tabAdapter.SetRequiredLesson();
					}else {
						if(m_lesson_info.is_attention == 1) {	
							//已经关注的课程
							tabAdapter.SetLessonCheck(true);
						}else {									
							//未关注的课程
							tabAdapter.SetLessonCheck(false);	
							// A failure here is only logged, and the screen stays as it is.
							try {
								HttpRecvData.SetLessonGenerally(m_lesson_info.code);	//表示当前课程，为普通课程（既不是活动课程也不是必修课程）
							} catch (Exception e) {
								e.printStackTrace();
							}
						}					
					}				
				}
			}
		};
		// Started last in onCreate, after m_handler has been assigned, because run sends to
		// m_handler.
		new HttpDataThread(m_code).start();
	}
	
	/**
	 * A non-static inner class, so run can reach the activity's m_handler.
	 */
	public class HttpDataThread extends Thread 
	{
		private HttpTypeData.Lesson_Info_Return lesson_info;
		private String code;
		
		public HttpDataThread(String code) {
			// If the load throws, null is sent, so the handler still runs and reports the failure.
			lesson_info = null;
			this.code = code;
		}
		
		@Override
		public void run() {
			try {
				this.lesson_info = HttpRecvData.GetLessonInfoByCode(this.code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			Message msg = new Message();
			// what is set to 1, the only value the handler acts on.
			msg.what = 1;
			msg.obj = lesson_info;
			m_handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("zc", "startActivityForResult : " + requestCode + " : " + resultCode);
		// Both child screens report code 123 with status "OK": request code 6 refreshes the
		// discussion tab, and 1111 refreshes the chapter tab. A back-key exit from the question
		// screen sets no code 123, so nothing refreshes.
		if(resultCode == 123){
			if(requestCode == 6 && data.getStringExtra("status").equals("OK")) {
				m_fragment_3.RefrushHttpData();
			}
			if(requestCode == 1111 && data.getStringExtra("status").equals("OK")) {
				m_fragment_2.RefrushHttpData();	
			}	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back gives the opening screen result code 1 with status "OK", then closes with a
		// slide-out animation.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent intent = new Intent();
			 intent.putExtra("status", "OK");
			 setResult(1, intent);
			 finish();
			overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
		}
		return super.onKeyDown(keyCode, event);	
	}
}
