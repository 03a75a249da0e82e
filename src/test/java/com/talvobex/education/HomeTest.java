/*
 * Robolectric tests of the home screen and start-up against the stub server, on simulated Wi-Fi
 * unless a test changes it. They cover the splash and advert, the offline retry, the slideshow,
 * the news and lesson lists, login-gated buttons, the update download, a remembered login and the
 * back prompt. The app loads data on its own threads, so tests use Host.waitFor, which idles the
 * main looper until a condition holds, rather than asserting straight after a click.
 */
package com.talvobex.education;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvobex.education.data.BaseData;
import com.talvobex.education.data.HttpTypeData.Info_List_Return;
import com.talvobex.education.data.HttpTypeData.My_lesson_Return;
import com.talvobex.education.http.HttpRecvData;
import com.talvobex.education.http.HttpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Receives the downloaded package in the update test and is removed after each test.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private final Application m_app = RuntimeEnvironment.getApplication();
	private MainActivity m_main;

	@Before
	public void setUp() throws Exception {
		// The server's update version matches the test build's 1.0, so start-up finds no newer
		// release unless a test raises it.
		Host.startServer().data.getJSONObject("update").put("version", "1.0");
		Host.network(ConnectivityManager.TYPE_WIFI);
		HttpRecvData.isLogin = false;
		HttpRecvData.UserName = null;
		HttpRecvData.RealName = null;
	}

	@Test
	public void launchOpensSplashAndFillsHome() throws Exception {
		home();
		assertEquals("在线学习平台维护公告", text(R.id.tv_news_roundup_name));
		assertEquals("周六晚暂停服务两小时。", text(R.id.tv_news_roundup_content_1));
		assertNotNull(((ImageView) ((ImageSwitcher) view(R.id.am_is_news_switcher)).getCurrentView()).getDrawable());
		assertEquals(View.VISIBLE, view(R.id.am_switcher_btn_3).getVisibility());
		assertEquals("班组长培训班结业", ((Info_List_Return) news().getAdapter().getItem(0)).title);
		assertEquals(5, HttpRecvData.Info_Classifylist_List_Data.size());
		assertEquals(3, HttpRecvData.Lesson_Classifylist_List_Data.size());
		// Starts the splash screen the app opened so that it loads the advert list, which holds
		// two entries on the stub server.
		Robolectric.buildActivity(WelcomeActivity.class, Host.opened(WelcomeActivity.class)).setup();
		assertEquals(2, HttpRecvData.ad_list_Data.size());
	}

	@Test
	public void splashEndsAfterThreeSecondsAndShowsTheAd() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// After two seconds the splash must still be open; waitFor then lets the rest of the delay
		// pass.
		Host.run(2000);
		assertFalse(welcome.isFinishing());
		Host.waitFor(welcome::isFinishing);
		AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, Host.opened(AdvertActivity.class)).setup().get();
		ImageView ad = (ImageView) advert.findViewById(R.id.aa_iv_advert);
		// The advert image arrives from a background thread, so the click waits until the drawable
		// is set.
		Host.waitFor(() -> ad.getDrawable() != null);
		ad.performClick();
		assertPage("/page/ad?id=1", "广告");
		assertTrue(advert.isFinishing());
	}

	@Test
	public void noNetworkShowsRetryButton() throws Exception {
		// A negative type makes Host.network clear the active network, so isWifi returns false.
		Host.network(-1);
		m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View retry = view(R.id.am_btn_no_wifi);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.am_ll_context).getVisibility());
		assertTrue(ShadowToast.showedToast("当前无任何网络连接，只能浏览已缓存课程"));
		retry.performClick();
		assertEquals(View.VISIBLE, retry.getVisibility());
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Once Wi-Fi is back, retry hides itself, shows the content and starts the loads awaited
		// below.
		retry.performClick();
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.am_ll_context).getVisibility());
		Host.waitFor(() -> news().getAdapter().getCount() == 5 && text(R.id.am_image_switch_title).length() > 0);
	}

	@Test
	public void slideshowStepsAndOpensThePage() throws Exception {
		home();
		// Right moves from the first slide to the second, and the yellow dot follows the current
		// slide.
		click(R.id.am_img_btn_right);
		assertEquals("洗选厂节水改造", text(R.id.am_image_switch_title));
		assertDots(R.drawable.home_red, R.drawable.home_yellow, R.drawable.home_red);
		click(R.id.am_img_btn_left);
		assertEquals("运输大巷皮带升级", text(R.id.am_image_switch_title));
		assertDots(R.drawable.home_yellow, R.drawable.home_red, R.drawable.home_red);
		// Left from the first slide wraps to the last, here the third title.
		click(R.id.am_img_btn_left);
		assertEquals("矿区智能通风改造完成", text(R.id.am_image_switch_title));
		View switcher = view(R.id.am_is_news_switcher);
		// A down and an up at the same point 10 ms apart is a tap rather than a swipe, and it
		// opens the page of the slide shown.
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 50, 0));
		assertPage("/page/news?id=1&device_type=android", "矿区智能通风改造完成");
	}

	@Test
	public void roundupAndNewsRowsOpenTheirPage() throws Exception {
		home();
		click(R.id.tv_news_roundup_name);
		assertPage("/page/news?id=8&device_type=android", "在线学习平台维护公告");
		// getView builds the first row directly, so its click listener can be tested without
		// laying out the list.
		news().getAdapter().getView(0, null, news()).performClick();
		assertPage("/page/news?id=11&device_type=android", "班组长培训班结业");
	}

	@Test
	public void homeTabsSwitchTheList() throws Exception {
		home();
		ListView lessons = (ListView) view(R.id.main_list_view_lesson);
		click(R.id.ll_btn_main_class);
		// The class tab loads seven lessons asynchronously.
		Host.waitFor(() -> lessons.getAdapter().getCount() == 7);
		assertEquals("班组安全管理", ((My_lesson_Return) lessons.getAdapter().getItem(0)).name);
		assertEquals(View.VISIBLE, lessons.getVisibility());
		// The tabs swap lists with INVISIBLE, not GONE, so both lists keep their place in the
		// layout.
		assertEquals(View.INVISIBLE, news().getVisibility());
		click(R.id.ll_btn_main_news);
		assertEquals(View.VISIBLE, news().getVisibility());
		assertEquals(View.INVISIBLE, lessons.getVisibility());
		Host.waitFor(() -> news().getAdapter().getCount() == 5);
	}

	@Test
	public void homeTabsTappedTogetherBothFill() throws Exception {
		home();
		// The server holds both answers until both tabs have asked.
		CountDownLatch release = new CountDownLatch(1);
		// The holder takes the server data lock and waits on the latch, so any request that needs
		// that lock stalls until release.
		Thread hold = new Thread(() -> {
			synchronized (Host.server.data) {
				try { release.await(); } catch (InterruptedException e) { }
			}
		});
		hold.start();
		// WAITING shows the holder already owns the lock before the tabs are tapped.
		Host.waitFor(() -> hold.getState() == Thread.State.WAITING);
		click(R.id.ll_btn_main_class);
		click(R.id.ll_btn_main_news);
		// Both tab threads must be waiting before the lock is freed, so neither answer arrives
		// before the other tab has asked.
		Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getState() == Thread.State.WAITING
				&& (t instanceof MainActivity.HttpDataThread_News || t instanceof MainActivity.HttpDataThread_Lesson)).count() == 2);
		release.countDown();
		ListView lessons = (ListView) view(R.id.main_list_view_lesson);
		// Both lists must fill, so neither tab's result may drop or overwrite the other's.
		Host.waitFor(() -> lessons.getAdapter().getCount() == 7 && news().getAdapter().getCount() == 5);
	}

	@Test
	public void homeOutlivesAServerThatIsDown() throws Exception {
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from the app's threads are collected instead of ending the run;
		// finally restores the old handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			Host.server.stop();
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			m_app.getSharedPreferences("UserInformation", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false)
					.putString("USERNAME", "zhangsan").putString("PASSWORD", "zs123456").putString("DATE", today).commit();
			// The stored name, password and today's date lead the app to try its start-up login as
			// well.
			m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
			click(R.id.ll_btn_main_class);
			// Each app worker is joined for up to 30 s, so any crash is recorded before the check.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof MainActivity.DownLoadImageThread || t instanceof MainActivity.HttpDataThread_News
						|| t instanceof MainActivity.HttpDataThread_Lesson || t instanceof MainActivity.LoginThread)
					t.join(30000);
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		// The slideshow buttons and a tap must cope with an empty list and leave the title blank.
		click(R.id.am_img_btn_left);
		click(R.id.am_img_btn_right);
		View switcher = view(R.id.am_is_news_switcher);
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 50, 0));
		assertEquals("", text(R.id.am_image_switch_title));
	}

	@Test
	public void homeButtonsNeedALogin() throws Exception {
		home();
		// While logged out, the first child of each of the three buttons leads to LoginActivity.
		int[] buttons = { R.id.ib_home_image_button_university, R.id.ib_home_image_button_attention, R.id.ib_home_image_button_class };
		for (int id : buttons) {
			((ViewGroup) view(id)).getChildAt(0).performClick();
			Host.opened(LoginActivity.class);
		}
		HttpRecvData.isLogin = true;
		HttpRecvData.UserName = "zhangsan";
		Class<?>[] screens = { MyRequiredLessonActivity.class, MyRequiredLessonActivity.class, MyDiscussActivity.class };
		// Expected type extras per button; for the discussion button 0 also matches an absent
		// extra, since 0 is the default given to getIntExtra.
		int[] types = { 107, 108, 0 };
		for (int i = 0; i < buttons.length; i++) {
			((ViewGroup) view(buttons[i])).getChildAt(0).performClick();
			assertEquals(types[i], Host.opened(screens[i]).getIntExtra("type", 0));
		}
	}

	@Test
	public void updateCheckComparesVersions() throws Exception {
		// The update document answers only once the home screen has filled.
		CountDownLatch gate = Host.server.updateGate = new CountDownLatch(1);
		home();
		gate.countDown();
		// With server and app both on 1.0, the check reports the app as current and shows no
		// failure toast.
		Host.waitFor(() -> ShadowToast.showedToast("当前已是最新版本"));
		assertFalse(ShadowToast.showedToast("获取服务器更新信息失败"));
		// Downloads go to the temporary folder so the package can be checked and then removed.
		BaseData.DownLoadFilePath = m_tmp.getRoot().getPath() + "/";
		// Raising the server to 1.1 makes a new MainActivity find a newer version and ask before
		// downloading.
		Host.server.data.getJSONObject("update").put("version", "1.1");
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新时间：2024-05-20", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// run(0) idles the main looper once so the click's effects, including the progress dialog,
		// take hold.
		Host.run(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The install is requested as ACTION_VIEW with the package MIME type on the saved file.
		Intent install = Host.opened(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(m_tmp.getRoot(), "app-1.1.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The whole 6144-byte package must be on disk.
		assertEquals(6144, apk.length());
		Host.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void rememberedLoginLogsInAtStart() throws Exception {
		// Six days back is 6 × 86400000 = 518400000 ms, formatted the way the app stores DATE.
		String sixDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 6L * 86400000));
		m_app.getSharedPreferences("UserInformation", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false)
				.putString("USERNAME", "zhangsan").putString("PASSWORD", "zs123456").putString("DATE", sixDaysAgo).commit();
		m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The login area's first child group holds the display name as its second child, which
		// changes to the real name after login.
		ViewGroup login = (ViewGroup) ((ViewGroup) view(R.id.ib_right_login)).getChildAt(0);
		Host.waitFor(() -> "张伟".equals(((TextView) login.getChildAt(1)).getText().toString()));
		assertEquals("积分：120", text(R.id.text_view_score));
		assertEquals(View.VISIBLE, view(R.id.button_logout).getVisibility());
		assertEquals(2, HttpRecvData.UserLevel);
		assertEquals("小张", HttpRecvData.NickName);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		home();
		// Down and up are both sent, as a real back press is; the activity stays open and asks
		// first.
		m_main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(m_main.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定退出吗？", shadowOf(ask).getMessage().toString());
		// The negative button dismisses the prompt and keeps the activity running.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(0);
		assertFalse(ask.isShowing());
		assertFalse(m_main.isFinishing());
	}

	@Test
	public void isWifiNeedsWifiOrMobileWithThe3gSetting() {
		// setUp put the device on Wi-Fi, which passes whatever the 3G setting is.
		assertTrue(HttpUtils.isWifi(m_app));
		Host.network(ConnectivityManager.TYPE_MOBILE);
		assertFalse(HttpUtils.isWifi(m_app));
		m_app.getSharedPreferences("SettingInformation", Context.MODE_PRIVATE).edit().putBoolean("ISCHECK", true).commit();
		assertTrue(HttpUtils.isWifi(m_app));
		Host.network(-1);
		assertFalse(HttpUtils.isWifi(m_app));
	}

	// Home on Wi-Fi, once the news list and the slideshow are filled.
	private void home() throws Exception {
		m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> news().getAdapter().getCount() == 5 && "运输大巷皮带升级".equals(text(R.id.am_image_switch_title)));
	}

	private View view(int id) {
		return m_main.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private ListView news() {
		return (ListView) view(R.id.main_list_view_news);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Takes the next web-screen intent, dropping earlier starts, then checks the URL ending and
	 * the title; a failure message shows the actual URL.
	 */
	private void assertPage(String urlEnd, String name) throws Exception {
		Intent web = Host.opened(InformationWebActivity.class);
		assertTrue(web.getStringExtra("Url"), web.getStringExtra("Url").endsWith(urlEnd));
		assertEquals(name, web.getStringExtra("webName"));
	}

	/**
	 * Checks each slideshow dot, in order, by the resource its drawable was made from.
	 */
	private void assertDots(int... res) {
		int[] ids = { R.id.am_switcher_btn_1, R.id.am_switcher_btn_2, R.id.am_switcher_btn_3 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(res[i], shadowOf(((ImageButton) view(ids[i])).getDrawable()).getCreatedFromResId());
	}
}
