/*
 * Turns a RadioGroup into the tab bar of a lesson screen, mapping each button's index among the
 * group's children to a fragment that is shown in tab_content_2 while the other fragments are
 * hidden. Index 3 is not a page but a follow/unfollow toggle sent to the server, unless
 * SetRequiredLesson has locked it. Before switching, the handler checks login for indexes 2 and 3,
 * checks that SetLessonInfo has supplied the lesson, and compares the user's level with the
 * lesson's. A rejected press checks the previous button again.
 */
package com.talvobex.education.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talvobex.education.LoginActivity;
import com.talvobex.education.R;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.http.HttpRecvData;

import java.util.List;

public class LessonInfoFragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	/**
	 * The list needs at least four fragments: index 0 is added to tab_content_2 at construction
	 * and index 3 is added to fragmentContentId.
	 */
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/**
	 * Starts at 0, matching fragment 0, which is the page added at construction.
	 */
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	
	/**
	 * Id of the last accepted button, restored whenever a press is rejected; it starts as whatever
	 * button is checked at construction.
	 */
	private int m_current_chechkID;
	
	private Boolean m_is_Required = false;
	
	private RadioButton n_rbtn_attention;
	private Drawable m_drawable_attention_on;
	private Drawable m_drawable_attention_off;
	
	private boolean m_isAttention;
	
	private HttpTypeData.Lesson_Info_Return m_lesson_info;

	public LessonInfoFragmentTabAdapter(FragmentActivity fragmentActivity,
			List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		
		// The follow button is looked up in the activity by id, so the activity's layout must
		// contain ali_tab_rb_d.
		n_rbtn_attention = (RadioButton)fragmentActivity.findViewById(R.id.ali_tab_rb_d);
		m_drawable_attention_on = fragmentActivity.getResources().getDrawable(R.drawable.tab_guanzhu_pre);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here to
		// the intrinsic size first.
		m_drawable_attention_on.setBounds(0, 0, m_drawable_attention_on.getIntrinsicWidth(), m_drawable_attention_on.getIntrinsicHeight());
		m_drawable_attention_off = fragmentActivity.getResources().getDrawable(R.drawable.tab_guanzhu);
		m_drawable_attention_off.setBounds(0, 0, m_drawable_attention_off.getIntrinsicWidth(), m_drawable_attention_off.getIntrinsicHeight());

		// init the tab
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
		ft.add(fragmentContentId, fragments.get(3));
		ft.add(R.id.tab_content_2, fragments.get(0));
		ft.commit();
		m_current_chechkID = rgs.getCheckedRadioButtonId();
		rgs.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Changes only the local follow flag and the icon; it makes no server call.
	 */
	public void SetLessonCheck(boolean icheck)
	{
		m_isAttention = icheck;
		if (m_isAttention)
		{
			n_rbtn_attention.setCompoundDrawables(null, m_drawable_attention_on, null, null);
		}
		else
		{
			n_rbtn_attention.setCompoundDrawables(null, m_drawable_attention_off, null, null);
		}
	}
	
	/**
	 * Shows the followed icon, relabels the button and disables it, and sets the flag that stops
	 * index 3 from toggling the follow state.
	 */
	public void SetRequiredLesson()
	{

		n_rbtn_attention.setCompoundDrawables(null, m_drawable_attention_on, null, null);
		n_rbtn_attention.setText("必修课");
		n_rbtn_attention.setEnabled(false);
		m_is_Required = true;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

		// The index is the button's position among all the RadioGroup's children, so any child
		// view before it shifts its index.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {

				// Indexes 2 and 3 need a login. A logged-out user is sent to the login screen and
				// no tab switch happens; the previous button is checked again.
				if((!HttpRecvData.isLogin && i == 2) || (!HttpRecvData.isLogin && i == 3)){
					Intent intent = new Intent(fragmentActivity, LoginActivity.class);
					fragmentActivity.startActivity(intent);
					// Checking the previous id runs this listener again for that id, which passes
					// through the normal switch back to the previous tab.
					radioGroup.check(m_current_chechkID);
					return;
				}
				
				// Until SetLessonInfo has run (the lesson is still loading) no tab change happens.
				if (m_lesson_info == null) {
					radioGroup.check(m_current_chechkID);
					return;
				}
				
				// Index 1 and following need UserLevel >= level.
				if ((HttpRecvData.UserLevel < m_lesson_info.level && i == 1)
						|| (HttpRecvData.UserLevel < m_lesson_info.level && i == 2))
				{
					Toast.makeText(this.fragmentActivity, "对不起，您没有观看该课程的权限！", Toast.LENGTH_LONG).show();
					radioGroup.check(m_current_chechkID);
					return;
				}
				else if (HttpRecvData.UserLevel < m_lesson_info.level && i == 3)
				{
					// At index 3 a level that is too low gets a message about following rather
					// than viewing.
					Toast.makeText(this.fragmentActivity, "对不起，您没有关注该课程的权限！", Toast.LENGTH_LONG).show();
					radioGroup.check(m_current_chechkID);
					return;
				}
				
				// When the lesson is not required, index 3 never becomes the current tab: the
				// previous button is checked again first and the method returns after the toggle.
				if (i == 3 && !m_is_Required)
				{
					radioGroup.check(m_current_chechkID);
					if (m_isAttention)
					{
						// The icon and flag flip only when the server call above did not throw.
						try {
							HttpRecvData.SetLessonAttention(m_lesson_info.code, false);
							Toast.makeText(fragmentActivity, "已取消关注", Toast.LENGTH_SHORT).show();
							n_rbtn_attention.setCompoundDrawables(null, m_drawable_attention_off, null, null);
							
							m_isAttention = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						try {
							HttpRecvData.SetLessonAttention(m_lesson_info.code, true);
							Toast.makeText(fragmentActivity, "已关注", Toast.LENGTH_SHORT).show();
							n_rbtn_attention.setCompoundDrawables(null, m_drawable_attention_on, null, null);
							
							m_isAttention = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					return;
				}
				
				// Recording the accepted id here gives later rejected presses the button to return
				// to.
				m_current_chechkID = checkedId;		

				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = obtainFragmentTransaction(i);

				// The outgoing and incoming fragments get onPause and onResume called directly as
				// tab-switch hooks, and a fragment added for the first time gets none.
				getCurrentFragment().onPause(); // pause
				if (fragment.isAdded()) {
					fragment.onResume(); // resume
				} else {
					ft.add(R.id.tab_content_2, fragment);
				}
				// showTab commits its own transactions before ft commits, so for a fragment added
				// for the first time its show or hide is queued before its add.
				showTab(i); // show
				ft.commit();

				// extra
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener
							.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
		
		
	}

	/**
	 * switch the tab
	 *
	 */
	private void showTab(int idx) {
		// The loop stops one short of the last fragment, so with four fragments only indexes 0 to
		// 2 are shown or hidden. Each fragment gets its own transaction, animated by comparing idx
		// with the current tab before currentTab is updated below.
		for (int i = 0; i < fragments.size() - 1; i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentTab = idx; 
	}

	/**
	 * obtain a fragment transaction with the slide animation for the given tab
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();

		// Example: going from tab 0 to tab 2 slides the new page in from the right, and going back
		// from 2 to 0 slides it in from the left. An equal index uses the left-in pair.
		if (index > currentTab) {
			ft.setCustomAnimations(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);

		} else {
			ft.setCustomAnimations(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
		}
		return ft;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}
	
	/**
	 * Until this is called every tab press that passes the login check is rejected, so the screen
	 * must call it once the lesson has loaded.
	 */
	public void SetLessonInfo(HttpTypeData.Lesson_Info_Return info)
	{
		m_lesson_info = info;
	}

	/**
	 * The default method does nothing, so callers subclass it and override
	 * OnRgsExtraCheckedChanged to react to accepted switches.
	 */
	public static class OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
				int checkedId, int index) {

		}
	}

}
