/*
 * Drives single screens under Robolectric against the local server that Host starts, and checks
 * what each one shows and does. Each test opens an activity with open(), lets Host.waitFor hold it
 * until the rows the server sends are laid out, and then reads texts, visibilities or the next
 * started intent. setUp runs before every test and puts back the shared login state in
 * HttpRecvData, so a test that needs a user sets isLogin and the names itself. The category tests
 * call HttpRecvData.GetLessonClassifylist before opening AllLessonActivity, and the second one
 * first adds rows to the server's data.
 */
package com.talvobex.education;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvobex.education.http.HttpRecvData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * HttpRecvData's login fields are static. Clearing them here makes every test start logged out
	 * unless it sets them again, as the first test does.
	 */
	@Before
	public void setUp() {
		Host.startServer();
		Host.network(ConnectivityManager.TYPE_WIFI);
		HttpRecvData.isLogin = false;
		HttpRecvData.UserName = null;
	}

	/**
	 * The extras are read as key and value pairs, so ("Url", url, "webName", "资讯") puts two
	 * extras. An odd count throws at extras[i + 1]. setup() takes the activity through create,
	 * start and resume, so its views exist when this returns.
	 */
	private static <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * This reads the top bar's name view from the decor view, so it works for any screen whose
	 * layout includes that bar. It fails with a NullPointerException where the bar is absent.
	 */
	private static String title(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.tv_top_navbar_other_name);
	}

	/**
	 * Each event gets the current uptime as both down time and event time, the given x, a fixed y
	 * of 10 and no meta state. It is recycled once dispatched. A DOWN at 200 followed by an UP at
	 * 40 makes a 160 px swipe to the left.
	 */
	private static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void myDiscussionsListTheUsersQuestionsAndOpenTheirPage() throws Exception {
		HttpRecvData.isLogin = true;
		HttpRecvData.UserName = "zhangsan";
		HttpRecvData.NickName = "小张";
		MyDiscussActivity a = open(MyDiscussActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.amd_listview_discuss);
		// The server holds two questions for this user. Waiting for exactly two rows means the
		// reply has arrived and been laid out before the texts are read.
		Host.waitFor(() -> list.getChildCount() == 2);
		assertEquals("我的讨论", title(a));
		assertEquals("巡检周期多长？", text(list.getChildAt(0), R.id.amd_tv_questiontitle));
		assertEquals("风量怎么计算？", text(list.getChildAt(1), R.id.amd_tv_questiontitle));
		list.getChildAt(1).performClick();
		Intent page = Host.nextIntent(InformationWebActivity.class);
		String url = page.getStringExtra("Url");
		// Passing the url as the message prints the whole address when a check fails. The prefix
		// shows that the second row's question has id 1 and that the query goes on after it.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + Host.server.getPort() + "/page/discuss?id=1&"));
		// The page address carries the logged-in name in place of the {username} placeholder, and
		// the nickname is appended last, unencoded.
		assertTrue(url, url.contains("username=zhangsan") && !url.contains("{username}"));
		assertTrue(url, url.endsWith("&nickname=小张"));
		assertEquals("讨论", page.getStringExtra("webName"));
	}

	@Test
	public void webPageLoadsTheUrlUnderTheTitle() throws Exception {
		String url = "http://127.0.0.1:" + Host.server.getPort() + "/page/news?id=2";
		InformationWebActivity a = open(InformationWebActivity.class, "Url", url, "webName", "资讯");
		WebView web = (WebView) a.findViewById(R.id.iwa_webview_content);
		// The loaded address must equal the Url extra exactly, so the page adds nothing to it.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("资讯", title(a));
	}

	@Test
	public void rankListShowsTheNewsOrTheLessonsFromTheServer() throws Exception {
		RankListActivity news = open(RankListActivity.class, "showListView", "news");
		final ListView newsList = (ListView) news.findViewById(R.id.ra_list_view_news);
		// Both conditions are needed: an adapter count of 5 means the data has arrived, and at
		// least one child means a row can be read.
		Host.waitFor(() -> newsList.getAdapter().getCount() == 5 && newsList.getChildCount() > 0);
		assertEquals(View.VISIBLE, newsList.getVisibility());
		assertEquals("班组长培训班结业", text(newsList.getChildAt(0), R.id.nli_news_title));
		View progress = news.findViewById(R.id.arl_progress_bar);
		assertEquals(View.GONE, progress.getVisibility());
		// the other button fetches its list; a list already fetched is only shown again
		news.findViewById(R.id.ll_btn_rank_list_class).performClick();
		final ListView shown = (ListView) news.findViewById(R.id.ra_list_view_lesson);
		Host.waitFor(() -> shown.getAdapter().getCount() == 7);
		news.findViewById(R.id.ll_btn_rank_list_news).performClick();
		// The progress bar is still GONE 200 ms after switching back, which shows the news list
		// was shown again without being fetched again.
		Host.run(200);
		assertEquals(View.GONE, progress.getVisibility());

		// A second activity opened with "lesson" starts on the lesson list. The news list is made
		// INVISIBLE rather than GONE.
		RankListActivity lessons = open(RankListActivity.class, "showListView", "lesson");
		final ListView lessonList = (ListView) lessons.findViewById(R.id.ra_list_view_lesson);
		Host.waitFor(() -> lessonList.getAdapter().getCount() == 7 && lessonList.getChildCount() > 0);
		assertEquals(View.VISIBLE, lessonList.getVisibility());
		assertEquals(View.INVISIBLE, lessons.findViewById(R.id.ra_list_view_news).getVisibility());
		assertEquals("班组安全管理", text(lessonList.getChildAt(0), R.id.tv_lesson_picture_name));
	}

	@Test
	public void allLessonsCategoryPanelSetsTheTitle() throws Exception {
		// The category list is requested before the activity opens. The next test keeps the same
		// order so that the 20 categories it adds are included.
		HttpRecvData.GetLessonClassifylist();
		AllLessonActivity a = open(AllLessonActivity.class);
		final ListView lessons = ((PullToRefreshListView) a.findViewById(R.id.allvf_lesson_refresh_listview)).getRefreshableView();
		Host.waitFor(() -> lessons.getAdapter().getCount() >= 5);
		TextView titleButton = (TextView) a.findViewById(R.id.tnfs_btn_title);
		assertEquals("全部课程", titleButton.getText().toString());
		titleButton.performClick();
		View panel = a.findViewById(R.id.fragment_lesson_select_container);
		assertEquals(View.VISIBLE, panel.getVisibility());
		final ListView classes = (ListView) a.findViewById(R.id.lsf_listview_container);
		Host.waitFor(() -> classes.getChildCount() == 3);
		// Tapping the second category row sets the title button to that category's name and hides
		// the panel again, as INVISIBLE.
		classes.getChildAt(1).performClick();
		assertEquals("安全技术", titleButton.getText().toString());
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void categoryMarkStaysOnTheChosenRowAfterScrolling() throws Exception {
		// The server's data is locked while it is changed. ServerRulesTest locks the same object
		// when it reads it.
		synchronized (Host.server.data) {
			for (int i = 0; i < 20; i++) {
				Host.server.data.getJSONArray("lesson_classes").put(new JSONObject()
						.put("id", 100 + i).put("name", "栏目" + i).put("code", "9" + i).put("children", new JSONArray()));
			}
		}
		HttpRecvData.GetLessonClassifylist();
		AllLessonActivity a = open(AllLessonActivity.class);
		a.findViewById(R.id.tnfs_btn_title).performClick();
		final ListView classes = (ListView) a.findViewById(R.id.lsf_listview_container);
		// With 3 categories plus 20 added there are 23 rows (0 to 22). Waiting for more than 3 but
		// fewer than 23 children means only part of the list is on screen, so scrolling must reuse
		// row views.
		Host.waitFor(() -> classes.getChildCount() > 3 && classes.getChildCount() < 23);
		classes.getChildAt(2).performClick();
		a.findViewById(R.id.tnfs_btn_title).performClick();
		// Scrolling to the last row (22) and back to the top reuses the views. On return only row
		// 2 may show the mark, which proves the mark follows the chosen position and not a reused
		// view.
		classes.setSelection(22);
		Host.waitFor(() -> classes.getLastVisiblePosition() == 22);
		classes.setSelection(0);
		Host.waitFor(() -> classes.getFirstVisiblePosition() == 0);
		for (int i = 0; i < classes.getChildCount(); i++) {
			View mark = classes.getChildAt(i).findViewById(R.id.lsli_image_view);
			assertEquals("row " + i, i == 2 ? View.VISIBLE : View.GONE, mark.getVisibility());
		}
	}

	@Test
	public void lessonRowSwipedShowsDeleteWhichRemovesIt() throws Exception {
		LessonActivity a = open(LessonActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.lv_List_lesson);
		Host.waitFor(() -> list.getChildCount() == 5);
		View row = list.getChildAt(1);
		View delete = row.findViewById(R.id.ib_lesson_play);
		assertEquals(View.GONE, delete.getVisibility());
		// This is a 160 px leftward swipe on the second row. Before the swipe its delete button
		// (ib_lesson_play) is GONE, and after the swipe it must be VISIBLE.
		touch(row, MotionEvent.ACTION_DOWN, 200);
		touch(row, MotionEvent.ACTION_UP, 40);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Deleting the second of five rows leaves four. The first row stays lesson_1, and lesson_3
		// moves up into the second place, so lesson_2 is the one removed.
		Host.waitFor(() -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
		assertEquals("lesson_1", text(list.getChildAt(0), R.id.tv_lesson_name));
		assertEquals("lesson_3", text(list.getChildAt(1), R.id.tv_lesson_name));
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void lessonRowRevealedAndScrolledAwayLeavesNoDeleteOnOtherLessons() throws Exception {
		LessonActivity a = open(LessonActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.lv_List_lesson);
		Host.waitFor(() -> list.getChildCount() > 0 && list.getChildCount() < 5);
		View row = list.getChildAt(0);
		touch(row, MotionEvent.ACTION_DOWN, 200);
		touch(row, MotionEvent.ACTION_UP, 40);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ib_lesson_play).getVisibility());
		// scrolled row by row, the revealed row is recycled for a later lesson
		for (int n = 0; n < 10 && list.getLastVisiblePosition() < 4; n++) {
			list.scrollListBy(row.getHeight());
		}
		assertEquals(4, list.getLastVisiblePosition());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.ib_lesson_play).getVisibility());
		}
	}

	@Test
	public void lessonExpandableListsGroupsWithTheirLines() throws Exception {
		LessonExpandableActivity a = open(LessonExpandableActivity.class);
		final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.elv_lesson_expand);
		Host.waitFor(() -> list.getChildCount() == 4);
		assertEquals("Griffin", text(list.getChildAt(0), R.id.tv_lesson_expand_name));
		// Opening group 1 adds three child rows, which takes the flat count from 4 to 7. Rows 2
		// and 3 are then its first two children, and row 5 is group 2 (Kindy). Child rows are
		// plain TextViews.
		list.expandGroup(1);
		Host.waitFor(() -> list.getAdapter().getCount() == 7 && list.getChildCount() > 5);
		assertEquals("Name:Billy", ((TextView) list.getChildAt(2)).getText().toString());
		assertEquals("Phone:110", ((TextView) list.getChildAt(3)).getText().toString());
		assertEquals("Kindy", text(list.getChildAt(5), R.id.tv_lesson_expand_name));
		// a tap on a group row closes or opens it
		list.getChildAt(1).performClick();
		Host.waitFor(() -> list.getAdapter().getCount() == 4);
		list.getChildAt(2).performClick();
		Host.waitFor(() -> list.getAdapter().getCount() == 7 && list.getChildCount() > 5);
		assertEquals("Name:Kindy", ((TextView) list.getChildAt(3)).getText().toString());
	}

	@Test
	public void myAttentionShowsItsTitleAndAnEmptyList() throws Exception {
		MyAttentionActivity a = open(MyAttentionActivity.class);
		assertEquals("我的关注", title(a));
		// The list has no adapter at all, not an empty one.
		assertEquals(null, ((ListView) a.findViewById(R.id.my_attention_listview)).getAdapter());
	}

	@Test
	public void discussReplyListsItsReplies() throws Exception {
		LessonDiscussReplyActivity a = open(LessonDiscussReplyActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.aldr_discuss_list_view);
		// The count is read before any wait, so the eight replies are in the adapter as soon as
		// setup() returns. Only the drawing of rows is waited for.
		assertEquals(8, list.getAdapter().getCount());
		Host.waitFor(() -> list.getChildCount() > 0);
		assertEquals("张无忌", text(list.getChildAt(0), R.id.ldri_tv_item_name));
		assertEquals("全部课程", title(a));
	}
}
