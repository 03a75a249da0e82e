/*
 * Robolectric tests of the account screens against the stub learning server. They cover login,
 * registration, suggestions, the 3G setting with the about screen, and HttpHelper's error result.
 * The app keeps the session in static HttpRecvData fields, so each test begins with a fresh server
 * state and a logged-out session. Server data is read and changed only under its own lock.
 */
package com.talvobex.education;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Host.startServer keeps the port and renews the data, so edits a test makes to users do
		// not reach the next test.
		Host.startServer();
		// Clearing the static session stops a login left by an earlier test from satisfying these
		// assertions.
		HttpRecvData.isLogin = false;
		HttpRecvData.UserName = null;
		HttpRecvData.RealName = null;
		HttpRecvData.NickName = null;
		HttpRecvData.UserLevel = 0;
		HttpRecvData.UserFund = 0;
	}

	@Test
	public void loginStoresTheUserOrSendsToRegisterOrShowsTheError() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Ticking remember-password makes a successful login save ISCHECK, USERNAME and PASSWORD
		// in UserInformation.
		login.findViewById(R.id.al_cb_remember_pwd).performClick();
		submit(login, "zhangsan", "zs123456");
		assertTrue(HttpRecvData.isLogin);
		assertEquals("zhangsan", HttpRecvData.UserName);
		assertEquals("张伟", HttpRecvData.RealName);
		assertEquals("小张", HttpRecvData.NickName);
		assertEquals(2, HttpRecvData.UserLevel);
		assertEquals(120, HttpRecvData.UserFund);
		assertTrue(login.isFinishing());
		SharedPreferences sp = login.getSharedPreferences("UserInformation", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("ISCHECK", false));
		assertEquals("zhangsan", sp.getString("USERNAME", null));
		assertEquals("zs123456", sp.getString("PASSWORD", null));

		// the remembered name and password stay when their fields take focus
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Focusing each field checks that their first-focus clearing, which type relies on, spares
		// remembered values.
		login.findViewById(R.id.al_et_user_name).requestFocus();
		login.findViewById(R.id.al_et_user_pwd).requestFocus();
		assertEquals("zhangsan", text(login, R.id.al_et_user_name));
		assertEquals("zs123456", text(login, R.id.al_et_user_pwd));
		submit(login, "wangwu", "ww123456");
		assertEquals("wangwu", HttpRecvData.UserName);
		// This user is sent on to RegisterActivity after logging in; nextIntent fails if no such
		// start was requested.
		Host.nextIntent(RegisterActivity.class);
		assertTrue(login.isFinishing());

		// The session is reset by hand because this case runs within the same test, with no setUp
		// in between.
		HttpRecvData.isLogin = false;
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, "lisi", "wrong");
		// A wrong password shows the server's message as a toast and leaves the login screen open.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(HttpRecvData.isLogin);
		assertFalse(login.isFinishing());

		// A password with '&' and '#' reaches the server whole.
		synchronized (Host.server.data) {
			// The password is changed in the server's own record, so only a request that keeps
			// both characters intact can match it.
			user("lisi").put("password", "ls&1#x");
		}
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, "lisi", "ls&1#x");
		assertTrue(HttpRecvData.isLogin);
		assertEquals("李娜", HttpRecvData.RealName);
	}

	@Test
	public void registerStoresRealNameAndCard() throws Exception {
		// The session fields are set directly instead of logging in through LoginActivity.
		HttpRecvData.UserName = "wangwu";
		HttpRecvData.isLogin = true;
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.ar_et_name, "王五");
		type(reg, R.id.ar_et_card_id, "110101199505050055");
		reg.findViewById(R.id.ar_btn_register).performClick();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		assertEquals("王五", HttpRecvData.RealName);
		// Reads the stored record back from the server to check what the request really sent.
		JSONObject u = user("wangwu");
		assertEquals("王五", u.getString("real_name"));
		assertEquals("110101199505050055", u.getString("id_card"));
		assertTrue(u.getBoolean("registered"));
	}

	@Test
	public void suggestionIsStoredOnTheServer() throws Exception {
		HttpRecvData.UserName = "zhangsan";
		HttpRecvData.RealName = "张伟";
		HttpRecvData.isLogin = true;
		MySuggestActivity act = Robolectric.buildActivity(MySuggestActivity.class).setup().get();
		type(act, R.id.ams_et_suggest_title, "课程建议");
		type(act, R.id.ams_et_suggest_content, "希望增加通风安全课程");
		act.findViewById(R.id.ams_btn_suggest_ok).performClick();
		assertEquals("提交建议成功", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		JSONArray all;
		synchronized (Host.server.data) {
			all = Host.server.data.getJSONArray("suggestions");
		}
		// The newest suggestion is taken as the last array element.
		JSONObject s = all.getJSONObject(all.length() - 1);
		assertEquals("课程建议", s.getString("title"));
		assertEquals("希望增加通风安全课程", s.getString("content"));
		assertEquals("zhangsan", s.getString("username"));
	}

	@Test
	public void settingsKeep3gAndAboutShowsNameAndVersion() {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the settings first makes the single click a change from false to true.
		app.getSharedPreferences("SettingInformation", Context.MODE_PRIVATE).edit().clear().commit();
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		set.findViewById(R.id.as_check_box_3g).performClick();
		assertTrue(app.getSharedPreferences("SettingInformation", Context.MODE_PRIVATE).getBoolean("ISCHECK", false));
		// A second instance reads the saved preference, showing that the tick persists.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.as_check_box_3g)).isChecked());

		again.findViewById(R.id.as_img_btn_about).performClick();
		// Host.start builds the AboutActivity from the intent the settings screen issued.
		AboutActivity about = Host.start(AboutActivity.class);
		assertEquals(app.getString(R.string.app_name), text(about, R.id.about_tv_name));
		assertEquals("版本 1.0", text(about, R.id.about_tv_version));
	}

	@Test
	public void httpHelperFillsCodeAndMessageOnAnError() throws Exception {
		HttpTypeData.Info_List_Param list = new HttpTypeData.Info_List_Param();
		// Category 99 is one the stub server rejects with code 3 and the shown message.
		list.classify = 99;
		list.page = 1;
		HttpTypeData.ResultData res = new HttpHelper().HttpGet(HttpHelper.TYPE_INFO_LIST, list);
		assertEquals("error", res.result);
		assertEquals(3, res.code);
		assertEquals("资讯分类不存在", res.message);
		assertNull(res.list_obj);

		// An unknown lesson code gives null rather than an exception.
		assertNull(HttpRecvData.GetLessonInfoByCode("C999"));
	}

	private static void submit(LoginActivity login, String name, String pwd) {
		type(login, R.id.al_et_user_name, name);
		type(login, R.id.al_et_user_pwd, pwd);
		login.findViewById(R.id.al_btn_login).performClick();
		ShadowLooper.idleMainLooper();
	}

	// Focus first, as a tap does: the field clears its preset text on its first focus.
	private static void type(Activity act, int id, String text) {
		EditText et = (EditText) act.findViewById(id);
		et.requestFocus();
		et.setText(text);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the live record from the server data, so changing it changes the server's state, as
	 * the password case does.
	 */
	private static JSONObject user(String name) throws Exception {
		synchronized (Host.server.data) {
			JSONArray users = Host.server.data.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getString("username").equals(name)) {
					return users.getJSONObject(i);
				}
			}
		}
		// Fails the test instead of returning null when no record has that name.
		throw new AssertionError("no user " + name);
	}
}
