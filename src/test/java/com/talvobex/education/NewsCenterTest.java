package com.talvobex.education;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.http.HttpRecvData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewsCenterTest {

	@Test
	public void newsCenterListsEachClassificationAndAppendsTheNextPage() throws Exception {
		Host.startServer();
		Host.network(ConnectivityManager.TYPE_WIFI);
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
		pullUp(list(act));
		List<String> more = new ArrayList<String>(industry);
		more.add("矿区智能通风改造完成");
		Host.waitFor(() -> titles(act).equals(more));

		tabs.getChildAt(1).performClick();
		Host.waitFor(() -> titles(act).equals(Arrays.asList("在线学习平台维护公告", "春季安全培训报名通知")));
	}

	private static PullToRefreshListView list(InformationCenterActivity act) {
		ViewPager pager = (ViewPager) act.findViewById(R.id.tab_info_center_content_2);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		return (PullToRefreshListView) page.findViewById(R.id.ntf_lw_news_container_1);
	}

	private static List<String> titles(InformationCenterActivity act) {
		ListAdapter a = list(act).getRefreshableView().getAdapter();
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
		lv.setSelection(lv.getCount() - 2);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
	}
}
