/*
 * Tests the main screen's two sliding menus: each left entry starts its screen and closes the
 * menu, the left menu refuses entries without network or login, and the right menu logs in through
 * the login screen and logs out again. setUp starts the server and logs out through the static
 * HttpRecvData fields. It then builds MainActivity, waits for its five news rows and expects the
 * welcome screen to have been started. The helpers open the left menu before returning one of its
 * rows, and read views of the main screen.
 */
package com.talvobex.education;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvobex.education.http.HttpRecvData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private final Application m_app = RuntimeEnvironment.getApplication();
	private MainActivity m_main;

	@Before
	public void setUp() throws Exception {
		Host.startServer().data.getJSONObject("update").put("version", "1.0");
		Host.network(ConnectivityManager.TYPE_WIFI);
		HttpRecvData.isLogin = false;
		HttpRecvData.UserName = null;
		HttpRecvData.RealName = null;
		m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> ((ListView) m_main.findViewById(R.id.main_list_view_news)).getAdapter().getCount() == 5);
		Host.opened(WelcomeActivity.class);
	}

	@Test
	public void leftMenuEntriesOpenTheirScreens() throws Exception {
		// Entry 3 needs a login, as the next test shows, so a user is set before the clicks.
		HttpRecvData.isLogin = true;
		HttpRecvData.UserName = "zhangsan";
		// Indexed by menu position: position 0 starts nothing, and positions 3 to 5 open the same
		// screen, told apart by the type extra 107, 108 or 109.
		Class<?>[] screens = { null, InformationCenterActivity.class, AllLessonExActivity.class, MyRequiredLessonActivity.class,
				MyRequiredLessonActivity.class, MyRequiredLessonActivity.class, MyDiscussActivity.class, DownLoadActivity.class,
				MySuggestActivity.class, SettingActivity.class };
		int[] types = { 0, 0, 0, 107, 108, 109 };
		for (int i = 0; i < screens.length; i++) {
			leftEntry(i).performClick();
			assertEquals(View.GONE, menu(R.id.menu_frame).getVisibility());
			if (screens[i] != null) {
				Intent intent = Host.opened(screens[i]);
				// Positions past the end of types get no type check; positions 0 to 2 expect no
				// type, read as 0.
				if (i < types.length)
					assertEquals(types[i], intent.getIntExtra("type", 0));
			}
		}
	}

	@Test
	public void leftMenuChecksNetworkAndLogin() throws Exception {
		// Logged out, entry 3 goes to the login screen instead.
		leftEntry(3).performClick();
		Host.opened(LoginActivity.class);
		Host.network(-1);
		leftEntry(1).performClick();
		// With no network, entry 1 only shows a toast and the menu stays open.
		assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, menu(R.id.menu_frame).getVisibility());
		leftEntry(9).performClick();
		// The settings screen still opens without network, but its start comes later, so it is
		// polled for.
		Host.waitFor(() -> shadowOf(m_app).peekNextStartedActivity() != null);
		assertEquals(SettingActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rightMenuLogsInAndOut() throws Exception {
		m_main.findViewById(R.id.am_img_btn_right_user).performClick();
		assertEquals(View.VISIBLE, menu(R.id.menu_right_frame).getVisibility());
		// The clickable login row is the first child of ib_right_login; its child 1 is the label
		// that shows the name.
		ViewGroup loginButton = (ViewGroup) ((ViewGroup) m_main.findViewById(R.id.ib_right_login)).getChildAt(0);
		loginButton.performClick();
		Intent ask = Host.opened(LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
		login.findViewById(R.id.al_et_user_name).requestFocus();	// a tap focuses the field first
		((EditText) login.findViewById(R.id.al_et_user_name)).setText("zhangsan");
		login.findViewById(R.id.al_et_user_pwd).requestFocus();
		((EditText) login.findViewById(R.id.al_et_user_pwd)).setText("zs123456");
		login.findViewById(R.id.al_btn_login).performClick();
		assertTrue(login.isFinishing());
		// Feeds the login screen's result back to the main screen, which then fills in the name
		// and score.
		shadowOf(m_main).receiveResult(ask, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("张伟", ((TextView) loginButton.getChildAt(1)).getText().toString());
		assertEquals("积分：120", text(R.id.text_view_score));
		// The right menu closes by itself after the login, not at once.
		Host.waitFor(() -> menu(R.id.menu_right_frame).getVisibility() == View.GONE);
		m_main.findViewById(R.id.am_img_btn_right_user).performClick();
		m_main.findViewById(R.id.button_logout).performClick();
		assertEquals("立即登录", ((TextView) loginButton.getChildAt(1)).getText().toString());
		assertEquals("", text(R.id.text_view_score));
		assertEquals(View.INVISIBLE, m_main.findViewById(R.id.button_logout).getVisibility());
		assertFalse(HttpRecvData.isLogin);
		// One string checks three static fields together: nickname null, level 0, fund 0.
		assertEquals("null 0 0", HttpRecvData.NickName + " " + HttpRecvData.UserLevel + " " + HttpRecvData.UserFund);
		assertTrue(m_app.getSharedPreferences("UserInformation", Context.MODE_PRIVATE).getBoolean("FIRST", false));
	}

	// Opens the left menu and returns the row of the entry at position, as laid out.
	private View leftEntry(int position) throws Exception {
		m_main.findViewById(R.id.am_img_btn_left_set).performClick();
		ListView list = (ListView) m_main.findViewById(R.id.left_lv_menu);
		// getChildAt only sees laid-out rows, so it waits until all ten are laid out.
		Host.waitFor(() -> list.getChildCount() == 10);
		return list.getChildAt(position);
	}

	// The frame the sliding menu shows or hides.
	private View menu(int frame) {
		return m_main.findViewById(frame);
	}

	private String text(int id) {
		return ((TextView) m_main.findViewById(id)).getText().toString();
	}
}
