/*
 * Tests the news center: tab names from the classification list, the first page of each tab, a
 * pull-up appending the next page, a failed pull appending nothing, and the four classified tab
 * fragments loading away from the main thread. The second test holds the lock on the server's data
 * from another thread while the fragments are attached, checks that their lists are still empty,
 * and only then releases it. The helpers read titles from a pull-to-refresh list's wrapped adapter
 * and drive the pull-up with raw touch events.
 */
package com.talvobex.education;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.fragment.News_Tab_2_Fragment;
import com.talvobex.education.fragment.News_Tab_3_Fragment;
import com.talvobex.education.fragment.News_Tab_4_Fragment;
import com.talvobex.education.fragment.News_Tab_5_Fragment;
import com.talvobex.education.http.HttpRecvData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsCenterTest {

	@Test
	public void newsCenterListsEachClassificationAndAppendsTheNextPage() throws Exception {
		Host.startServer();
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Loads the classifications that the tab names are built from before the screen is
		// created.
		HttpRecvData.GetInfoClassifylist();
		InformationCenterActivity act = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) act.findViewById(R.id.info_center_tabs_rg);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			names.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("行业资讯", "通知公告", "政策法规", "安全常识", "培训动态"), names);

		final List<String> industry = Arrays.asList("运输大巷皮带升级", "洗选厂节水改造", "瓦斯抽采利用项目启动",
				"综采工作面效率提升", "井下定位系统投入使用");
		Host.waitFor(() -> titles(act).equals(industry));
		// A page holds five items, so the pull-up adds the sixth of this classification.
		pullUp(list(act));
		List<String> more = new ArrayList<String>(industry);
		more.add("矿区智能通风改造完成");
		Host.waitFor(() -> titles(act).equals(more));

		// Tapping the second tab swaps the pager's page, and list(act) follows it.
		tabs.getChildAt(1).performClick();
		List<String> notices = Arrays.asList("在线学习平台维护公告", "春季安全培训报名通知");
		Host.waitFor(() -> titles(act).equals(notices));

		// a pull that fails appends nothing (not the page before it again)
		Host.server.stop();
		pullUp(list(act));
		// Refreshing right after the release proves the gesture was taken, so the unchanged list
		// afterwards comes from the failed load and not from a missed pull.
		assertTrue(list(act).isRefreshing());
		Host.waitFor(() -> !list(act).isRefreshing());
		assertEquals(notices, titles(act));
	}

	@Test
	public void classifiedNewsTabsLoadOffTheMainThreadAndAppendTheNextPage() throws Exception {
		Host.startServer();
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Adds five items each for classifications 4 and 5, with ids 10 * cls + i (41 to 45 and 51
		// to 55), titles such as n43, and issue dates that rise with i.
		synchronized (Host.server.data) {
			for (int i = 1; i <= 5; i++) {
				for (int cls = 4; cls <= 5; cls++) {
					Host.server.data.getJSONArray("news").put(new JSONObject().put("id", 10 * cls + i).put("classify", cls)
							.put("issue_date", "2025-01-0" + i).put("title", "n" + cls + i).put("summary", "").put("content", ""));
				}
			}
		}
		FragmentActivity[] screens = new FragmentActivity[4];
		for (int i = 0; i < screens.length; i++) {
			// One bare host screen per tab fragment, tabs 2 to 5.
			screens[i] = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		}
		// The server is held until the tabs are checked (at most 60 s), so a tab that asks for its
		// first page on the main thread starts only after the hold with its rows already in.
		final CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
		// This thread takes the data lock, signals held, and keeps the lock until done is counted
		// down or 60 s pass.
		new Thread(() -> {
			synchronized (Host.server.data) {
				held.countDown();
				try {
					done.await(60, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		// Fragments are attached only once the lock is surely held.
		held.await();
		PullToRefreshListView[] lists = new PullToRefreshListView[4];
		try {
			lists[0] = tab(screens[0], new News_Tab_2_Fragment(), R.id.ntf_lw_news_container_2);
			lists[1] = tab(screens[1], new News_Tab_3_Fragment(), R.id.ntf_lw_news_container_3);
			lists[2] = tab(screens[2], new News_Tab_4_Fragment(), R.id.ntf_lw_news_container_4);
			lists[3] = tab(screens[3], new News_Tab_5_Fragment(), R.id.ntf_lw_news_container_5);
			for (PullToRefreshListView v : lists) {
				// A load made on the main thread would have blocked here until the lock was
				// released and then shown its rows, so empty lists show that the loads run
				// elsewhere.
				assertTrue(titles(v).isEmpty());
			}
		} finally {
			// Released in finally so that a failed check does not leave the server stalled for the
			// full 60 s.
			done.countDown();
		}
		Host.waitFor(() -> titles(lists[0]).equals(Arrays.asList("在线学习平台维护公告", "春季安全培训报名通知")));
		Host.waitFor(() -> titles(lists[1]).equals(Arrays.asList("安全规程修订要点")));
		for (int cls = 4; cls <= 5; cls++) {
			// lists[cls - 2] maps classification 4 to the third tab and 5 to the fourth.
			final PullToRefreshListView v = lists[cls - 2];
			final List<String> page = new ArrayList<String>();
			// Newest first: dates fall as i goes from 5 to 1, so for classification 4 the expected
			// page runs from n45 down to n41.
			for (int i = 5; i >= 1; i--) {
				page.add("n" + cls + i);
			}
			Host.waitFor(() -> titles(v).equals(page));
			pullUp(v);
			// The sixth item is the classification's existing server entry, added by the pull-up.
			page.add(cls == 4 ? "自救器的正确佩戴" : "班组长培训班结业");
			// Also waits for refreshing to end, so the next pull starts from a settled list.
			Host.waitFor(() -> titles(v).equals(page) && !v.isRefreshing());
		}
	}

	// Puts one news tab on a plain screen; returns the tab's list.
	private static PullToRefreshListView tab(FragmentActivity act, Fragment f, int listId) {
		// The box gets the id the fragment is added into, and pending transactions are run at once
		// so the fragment's view exists before findViewById.
		FrameLayout box = new FrameLayout(act);
		box.setId(R.id.tab_info_center_content_2);
		act.setContentView(box);
		act.getSupportFragmentManager().beginTransaction().add(R.id.tab_info_center_content_2, f).commit();
		act.getSupportFragmentManager().executePendingTransactions();
		return (PullToRefreshListView) act.findViewById(listId);
	}

	private static PullToRefreshListView list(InformationCenterActivity act) {
		ViewPager pager = (ViewPager) act.findViewById(R.id.tab_info_center_content_2);
		// Looks in the fragment view of the pager's current item, so the list found follows tab
		// switches.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		return (PullToRefreshListView) page.findViewById(R.id.ntf_lw_news_container_1);
	}

	private static List<String> titles(InformationCenterActivity act) {
		return titles(list(act));
	}

	private static List<String> titles(PullToRefreshListView v) {
		ListAdapter a = v.getRefreshableView().getAdapter();
		// The pull-to-refresh list wraps its adapter to add header and footer rows; unwrapping it
		// leaves only the news items.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((HttpTypeData.Info_List_Return) a.getItem(i)).title);
		}
		return out;
	}

	// Scrolled to the end, then a finger drawn up and released past the footer.
	private static void pullUp(PullToRefreshListView v) {
		ListView lv = v.getRefreshableView();
		// Selects the last item before the footer and idles 100 ms so the list is at its end
		// before the drag.
		lv.setSelection(lv.getCount() - 2);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px each, 10 ms apart: a drag starting at y 790 ends at 390 and is
		// released there, 400 px above the start.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
	}
}
