/*
 * Robolectric tests drive the lesson screens against the local test server started by Host. They
 * cover paging, category picking and search on the all-lessons list, the three personal lesson
 * lists, and lesson details with chapters, discussions and following. They also cover asking a
 * question and the login and level checks on the detail tabs. Loads finish asynchronously, so each
 * step polls with Host.waitFor until the views show the expected state. Assertions read both the
 * on-screen views and Host.server.data, the server's JSON, so a test sees what a request changed
 * there. Login state lives in static HttpRecvData fields, so every test begins logged out through
 * login(null, 0) and then sets its own user.
 */
package com.talvobex.education;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvobex.education.data.HttpTypeData.Lesson_Discuss_List_Return;
import com.talvobex.education.data.HttpTypeData.My_lesson_Return;
import com.talvobex.education.http.HttpRecvData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

	/**
	 * Starts the server and reports Wi-Fi before any activity is built; the static login fields
	 * are reset here because they would otherwise carry over from the previous test.
	 */
	@Before
	public void setUp() {
		Host.startServer();
		Host.network(ConnectivityManager.TYPE_WIFI);
		login(null, 0);
	}

	@Test
	public void allLessonsPickCategorySearchAndPageOn() throws Exception {
		// Loads the lesson classification list before the screen is built; the picker below is
		// expected to show three groups from it.
		HttpRecvData.GetLessonClassifylist();
		// Index 6 is the seventh lesson, C007; its new name holds both words of the later search
		// with a space between them, and that search returns it alone.
		JSONObject c007 = Host.server.data.getJSONArray("lessons").getJSONObject(6);
		c007.put("name", "煤矿安全 规程解读");
		AllLessonExActivity a = Robolectric.buildActivity(AllLessonExActivity.class).setup().get();
		PullToRefreshListView pull = a.findViewById(R.id.allvf_lesson_refresh_listview);
		ListView list = pull.getRefreshableView();
		// The first page holds five lessons.
		Host.waitFor(() -> lessons(list).size() == 5);

		// scroll to the last lesson (the last row is the library's footer)
		list.setSelection(list.getCount() - 2);
		// Runs the main looper for 100 ms so the selection takes effect before the drag starts.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		pullUp(pull);
		// The pull-up appends the second page, two more lessons, for seven in all.
		Host.waitFor(() -> lessons(list).size() == 7);

		// the all-lessons group starts again at page 1
		Button title = a.findViewById(R.id.all_lesson_ex_btn_title);
		ExpandableListView picker = a.findViewById(R.id.all_lesson_ex_select);
		title.performClick();
		// Group row 0 is the all-lessons group; picking it reloads page 1, five lessons, instead
		// of keeping the seven already shown.
		clickRow(picker, 0);
		assertEquals("全部课程栏目", title.getText().toString());
		Host.waitFor(() -> lessons(list).equals(Arrays.asList("C001", "C002", "C003", "C004", "C005")));

		title.performClick();
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertEquals(3, picker.getExpandableListAdapter().getGroupCount());
		// Clicking group 1 expands it, and its two children then take flat positions 2 and 3; so
		// the next click, on position 2, picks the first child rather than group 2.
		clickRow(picker, 1);
		assertEquals(2, picker.getExpandableListAdapter().getChildrenCount(1));
		clickRow(picker, 2);
		assertEquals("通风与瓦斯", title.getText().toString());
		// Picking a child closes the picker by making it INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, picker.getVisibility());
		Host.waitFor(() -> lessons(list).equals(Arrays.asList("C001", "C002", "C007")));

		EditText search = a.findViewById(R.id.all_lesson_et_search);
		search.setText("安全 规程");
		// An Enter key-down submits the search text; the query keeps its inner space, and only the
		// renamed C007 is listed.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.waitFor(() -> lessons(list).equals(Arrays.asList("C007")));
	}

	@Test
	public void myLessonsListRequiredFollowedAndGeneral() throws Exception {
		// The type extra picks the list, each passed with its title: 107 required, 108 followed,
		// 109 general.
		login("zhangsan", 2);
		assertEquals(Arrays.asList("C002", "C004"), myLessons("我的必修课", 107));
		assertEquals(Arrays.asList("C003"), myLessons("我的关注课", 108));
		assertEquals(Arrays.asList("C001"), myLessons("我的普通课", 109));
	}

	@Test
	public void lessonDetailsShowTabsFollowAndMarkGeneral() throws Exception {
		// a level equal to the lesson's (C001: 0) opens every tab
		login("zhangsan", 0);
		// Emptying the general list first lets the check below show that opening C001 is what adds
		// it there.
		user(0).put("generally", new JSONArray());
		LessonInformationActivity a = open("C001");
		assertEquals("矿井通风基础", text(a, R.id.ldtf_tv_lesson_info));
		assertEquals("通风工程师，从事通风管理二十年。", text(a, R.id.ldtf_tv_teacher_info));
		assertEquals("通风系统的组成与风量计算。", text(a, R.id.ldtf_tv_lesson_details));
		assertEquals("[\"C001\"]", user(0).getJSONArray("generally").toString());

		a.findViewById(R.id.ali_tab_rb_b).performClick();
		// Chapter headers and their sections share one list of five rows; rows 0 and 3 are headers
		// and row 1 is a section.
		Host.waitFor(() -> ((ListView) a.findViewById(R.id.lctf_lv_online)).getCount() == 5);
		ListView chapters = a.findViewById(R.id.lctf_lv_online);
		assertEquals("第一章 通风概述", rowText(chapters, 0, R.id.cloi_tv_chapter_name));
		assertEquals("1.1 通风的作用", rowText(chapters, 1, R.id.clti_tv_chapter_two_name));
		// Section 1.1 reports 60 s learned of a 90 s video.
		assertEquals("已学习时间 : 00:01:00 / 视频时长 : 00:01:30", rowText(chapters, 1, R.id.clti_tv_chapter_two_percent));
		assertEquals("第二章 通风设施", rowText(chapters, 3, R.id.cloi_tv_chapter_name));

		a.findViewById(R.id.ali_tab_rb_c).performClick();
		Host.waitFor(() -> discussions(a).size() == 2);
		assertEquals("风桥和风门有什么区别？", discussions(a).get(0));

		a.findViewById(R.id.ali_tab_rb_d).performClick();
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		// Following appends C001 after the already followed C003 and, as the next line shows, also
		// takes it out of the general list.
		assertEquals("[\"C003\",\"C001\"]", user(0).getJSONArray("attention").toString());
		assertEquals("[]", user(0).getJSONArray("generally").toString());
	}

	@Test
	public void askQuestionReachesServerAndRefreshesDiscussion() throws Exception {
		login("zhangsan", 2);
		// Set after login, which clears the nickname; the space in it must reach the server
		// unchanged.
		HttpRecvData.NickName = "小张 Z";
		LessonInformationActivity a = open("C001");
		a.findViewById(R.id.ali_tab_rb_c).performClick();
		Host.waitFor(() -> discussions(a).size() == 2);
		a.findViewById(R.id.ldtf_btn_question).performClick();
		Intent ask = Host.nextIntent(LessonDiscussQuestionActivity.class);
		assertEquals("矿井通风基础", ask.getStringExtra("name"));
		LessonDiscussQuestionActivity q = Robolectric.buildActivity(LessonDiscussQuestionActivity.class, ask).setup().get();
		((EditText) q.findViewById(R.id.ald_et_discuss_title)).setText("安全 规程");
		((EditText) q.findViewById(R.id.ald_et_discuss_content)).setText("回风巷 风速多少合适？");
		q.findViewById(R.id.ald_et_discuss_ok).performClick();
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		assertTrue(q.isFinishing());
		JSONArray all = Host.server.data.getJSONArray("discussions");
		// The new question is the last entry of the server's discussions array.
		JSONObject asked = all.getJSONObject(all.length() - 1);
		assertEquals("安全 规程", asked.getString("title"));
		assertEquals("回风巷 风速多少合适？", asked.getString("content"));
		assertEquals("C001", asked.getString("course_code"));
		assertEquals("小张 Z", asked.getString("nickname"));

		// Hands the question screen's result back to the lesson screen as the framework would on
		// return; the reload that follows brings the count to three, with the new question listed
		// first.
		shadowOf(a).receiveResult(ask, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		Host.waitFor(() -> discussions(a).size() == 3);
		assertEquals("安全 规程", discussions(a).get(0));
	}

	@Test
	public void lessonTabsCheckLoginLevelAndToggleFollow() throws Exception {
		// Still logged out from setUp: the discussion and follow tabs each start the login screen,
		// and the discussion list is never created.
		LessonInformationActivity guest = open("C001");
		guest.findViewById(R.id.ali_tab_rb_c).performClick();
		Host.nextIntent(LoginActivity.class);
		guest.findViewById(R.id.ali_tab_rb_d).performClick();
		Host.nextIntent(LoginActivity.class);
		assertNull(guest.findViewById(R.id.ldtf_lv_list_question));

		// Level 1 is below C004's level, so chapters and following are refused with toasts, and
		// user 1's followed list keeps its single entry.
		login("lisi", 1);
		LessonInformationActivity low = open("C004");
		low.findViewById(R.id.ali_tab_rb_b).performClick();
		assertEquals("对不起，您没有观看该课程的权限！", ShadowToast.getTextOfLatestToast());
		assertNull(low.findViewById(R.id.lctf_lv_online));
		low.findViewById(R.id.ali_tab_rb_d).performClick();
		assertEquals("对不起，您没有关注该课程的权限！", ShadowToast.getTextOfLatestToast());
		assertEquals("[\"C001\"]", user(1).getJSONArray("attention").toString());

		login("zhangsan", 2);
		// a tab tapped while the lesson is still loading changes nothing
		LessonInformationActivity loading;
		// Holding the lock on the server's data stalls its replies, so the tab tap lands while the
		// lesson is still loading; the lock is released before the checks.
		synchronized (Host.server.data) {
			loading = Robolectric.buildActivity(LessonInformationActivity.class, new Intent().putExtra("code", "C003")).setup().get();
			loading.findViewById(R.id.ali_tab_rb_b).performClick();
		}
		assertTrue(((RadioButton) loading.findViewById(R.id.ali_tab_rb_a)).isChecked());
		assertNull(loading.findViewById(R.id.lctf_lv_online));
		// Once loaded, C003 shows two chapter rows and one discussion; it starts out followed, so
		// the first follow tap unfollows and the second follows again.
		LessonInformationActivity ok = open("C003");
		ok.findViewById(R.id.ali_tab_rb_b).performClick();
		Host.waitFor(() -> ((ListView) ok.findViewById(R.id.lctf_lv_online)).getCount() == 2);
		ok.findViewById(R.id.ali_tab_rb_c).performClick();
		Host.waitFor(() -> discussions(ok).size() == 1);
		ok.findViewById(R.id.ali_tab_rb_d).performClick();
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", user(0).getJSONArray("attention").toString());
		ok.findViewById(R.id.ali_tab_rb_d).performClick();
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		assertEquals("[\"C003\"]", user(0).getJSONArray("attention").toString());

		// C002 is one of this user's required lessons, so the follow tab shows the required label
		// and is disabled.
		LessonInformationActivity required = open("C002");
		assertEquals("必修课", text(required, R.id.ali_tab_rb_d));
		assertFalse(required.findViewById(R.id.ali_tab_rb_d).isEnabled());
	}

	/**
	 * A null name means a guest; the nickname is cleared on every call, so a test that needs one
	 * sets it afterwards.
	 */
	private static void login(String name, int level) {
		HttpRecvData.isLogin = name != null;
		HttpRecvData.UserName = name;
		HttpRecvData.NickName = null;
		HttpRecvData.UserLevel = level;
	}

	/**
	 * Indexes into the server's users array; the tests use 0 for zhangsan and 1 for lisi.
	 */
	private static JSONObject user(int i) throws Exception {
		return Host.server.data.getJSONArray("users").getJSONObject(i);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The top bar title stays empty until the lesson has loaded, so a non-empty title marks the
	 * screen ready for tab taps.
	 */
	private static LessonInformationActivity open(String code) throws Exception {
		Intent intent = new Intent().putExtra("code", code);
		LessonInformationActivity a = Robolectric.buildActivity(LessonInformationActivity.class, intent).setup().get();
		Host.waitFor(() -> text(a, R.id.tv_top_navbar_other_name).length() > 0);
		return a;
	}

	/**
	 * Waits for the progress bar to be GONE as the sign the list has loaded, checks that the title
	 * shows the passed name, and returns the lesson codes in list order.
	 */
	private static List<String> myLessons(String name, int type) throws Exception {
		Intent intent = new Intent().putExtra("name", name).putExtra("type", type);
		MyRequiredLessonActivity a = Robolectric.buildActivity(MyRequiredLessonActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.my_required_listview);
		Host.waitFor(() -> a.findViewById(R.id.amrl_progress_bar).getVisibility() == View.GONE);
		assertEquals(name, text(a, R.id.tv_top_navbar_other_name));
		return lessons(list);
	}

	/**
	 * Keeps only My_lesson_Return items, which leaves out the header and footer rows the
	 * pull-to-refresh list adds.
	 */
	private static List<String> lessons(ListView list) {
		List<String> codes = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof My_lesson_Return) {
				codes.add(((My_lesson_Return) adapter.getItem(i)).code);
			}
		}
		return codes;
	}

	/**
	 * Returns an empty list while the discussion tab has never been opened, so callers can poll it
	 * before the view exists.
	 */
	private static List<String> discussions(Activity a) {
		List<String> titles = new ArrayList<>();
		ListView list = a.findViewById(R.id.ldtf_lv_list_question);
		for (int i = 0; list != null && i < list.getCount(); i++) {
			titles.add(((Lesson_Discuss_List_Return) list.getItemAtPosition(i)).title);
		}
		return titles;
	}

	/**
	 * Builds a fresh row from the adapter, so the row need not be laid out on screen.
	 */
	private static String rowText(ListView list, int pos, int id) {
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void clickRow(ListView list, int pos) throws Exception {
		// On an ExpandableListView, an item click on a group row toggles its expansion and one on
		// a child row picks that child.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		Host.run(50);
	}

	// A drag up from the end of the list, past the footer, then release: the library's pull-up.
	private static void pullUp(View pull) {
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Each move comes 20 ms after the last; for a height of 800 the finger starts at y 790,
		// moves to 750, 740, 730 and then 10, and is released at 10.
		for (float dy : new float[] {40, 50, 60, y - 10}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
	}
}
