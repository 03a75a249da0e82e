/*
 * Calls HttpHelper directly, without any screen, against the local server that Host starts under
 * Robolectric, and checks the server's rules through the ResultData it returns. The rules covered
 * are the login answers, paging by five for news and lessons, and the play flag that lets one
 * viewer through until reset. The file also checks that HttpHelper returns when a request cannot
 * be made or sent, that a posted reply is stored, and that a resumed download writes the right
 * bytes. The helpers build one param object per request, and tests that inspect server state lock
 * Host.server.data while reading it.
 */
package com.talvobex.education;

import com.talvobex.education.adapter.LessonChapterTab2Adapter_download;
import com.talvobex.education.data.HttpTypeData.Discuss_Reply_Param;
import com.talvobex.education.data.HttpTypeData.Info_List_Param;
import com.talvobex.education.data.HttpTypeData.Info_List_Return;
import com.talvobex.education.data.HttpTypeData.Lesson_List_Param;
import com.talvobex.education.data.HttpTypeData.Lesson_Sections_Return;
import com.talvobex.education.data.HttpTypeData.Login_Param;
import com.talvobex.education.data.HttpTypeData.Login_Return;
import com.talvobex.education.data.HttpTypeData.My_Lesson_Param;
import com.talvobex.education.data.HttpTypeData.My_lesson_Return;
import com.talvobex.education.data.HttpTypeData.ResultData;
import com.talvobex.education.data.HttpTypeData.User_Time_Flag;
import com.talvobex.education.http.HttpHelper;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	/**
	 * result is "ok" or "error". On an error, code tells the case apart: 1 for an unknown user and
	 * 4 for a wrong password.
	 */
	private static ResultData login(String name, String password) throws Exception {
		Login_Param p = new Login_Param();
		p.username = name;
		p.password = password;
		return new HttpHelper().HttpGet(HttpHelper.TYPE_LOGIN, p);
	}

	private static ResultData timeFlag(String action) throws Exception {
		User_Time_Flag p = new User_Time_Flag();
		p.username = "zhangsan";
		p.action = action;
		return new HttpHelper().HttpGet(HttpHelper.TYPE_PLAY_FLAG, p);
	}

	/**
	 * The ids go into a set, so the order of a page does not matter. Only news of classify 0 is
	 * asked for.
	 */
	private static Set<Integer> newsIds(HttpHelper helper, int page) throws Exception {
		Info_List_Param p = new Info_List_Param();
		p.classify = 0;
		p.page = page;
		Set<Integer> ids = new HashSet<Integer>();
		for (Object o : helper.HttpGet(HttpHelper.TYPE_INFO_LIST, p).list_obj) {
			ids.add(((Info_List_Return) o).id);
		}
		return ids;
	}

	@Test
	public void loginAnswersOkNotRegisteredOrWrongPassword() throws Exception {
		ResultData ok = login("zhangsan", "zs123456");
		assertEquals("ok", ok.result);
		Login_Return user = (Login_Return) ok.list_obj.get(0);
		assertEquals(2, user.userinfo_level);
		assertEquals("张伟", user.userinfo_real_name);

		ResultData unregistered = login("wangwu", "ww123456");
		assertEquals("error", unregistered.result);
		assertEquals(1, unregistered.code);

		ResultData wrong = login("zhangsan", "nope");
		assertEquals("error", wrong.result);
		assertEquals(4, wrong.code);
		assertTrue(wrong.message.length() > 0);
	}

	@Test
	public void listsComeInPagesOfFive() throws Exception {
		HttpHelper helper = new HttpHelper();
		Set<Integer> page1 = newsIds(helper, 1), page2 = newsIds(helper, 2);
		assertEquals(new HashSet<Integer>(Arrays.asList(11, 8, 6, 7, 5)), page1);
		assertEquals(5, page2.size());
		// removeAll returns false when nothing was removed, so pages 1 and 2 share no ids. With
		// the third page holding 1, the category has 5 + 5 + 1 = 11 news items.
		assertTrue(page2.toString(), !page2.removeAll(page1));
		assertEquals(1, newsIds(helper, 3).size());

		Lesson_List_Param p = new Lesson_List_Param();
		p.page = 1;
		ResultData first = helper.HttpGet(HttpHelper.TYPE_LESSON_LIST, p);
		// total counts all 7 lessons while a page holds at most 5, so page 2 holds the remaining 2
		// and ends with C007.
		assertEquals(7, first.total);
		assertEquals(5, first.list_obj.size());
		assertEquals("C001", ((My_lesson_Return) first.list_obj.get(0)).code);
		p.page = 2;
		List<Object> second = helper.HttpGet(HttpHelper.TYPE_LESSON_LIST, p).list_obj;
		assertEquals(2, second.size());
		assertEquals("C007", ((My_lesson_Return) second.get(1)).code);
	}

	@Test
	public void timeFlagLetsOneViewerWatchUntilReset() throws Exception {
		// The first check takes the flag, and a second check is refused with code 5 until a reset.
		// After that, a ping following a new check leaves the flag taken, so the next check is
		// refused again.
		assertEquals("ok", timeFlag("check").result);
		ResultData busy = timeFlag("check");
		assertEquals("error", busy.result);
		assertEquals(5, busy.code);
		assertEquals("ok", timeFlag("reset").result);
		assertEquals("ok", timeFlag("check").result);
		assertEquals("ok", timeFlag("ping").result);
		assertEquals("error", timeFlag("check").result);
	}

	// Runs the call on its own thread and waits (30 s at most) for it to come back.
	private static void returns(final Callable<Object> call) throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// Exceptions are printed and not rethrown, so the test only proves that the call comes
		// back. The thread is a daemon so a call that hangs cannot keep the JVM alive.
		Thread t = new Thread(() -> {
			try {
				call.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
			done.set(true);
		});
		t.setDaemon(true);
		t.start();
		Host.waitFor(done::get);
	}

	@Test
	public void httpHelperReturnsWhenARequestFailsAndSendsAReply() throws Exception {
		// A value with a space makes no address; a post of a type that has no form is not sent.
		final My_Lesson_Param mine = new My_Lesson_Param();
		mine.username = "zhang san";
		returns(() -> new HttpHelper().HttpGet(HttpHelper.TYPE_LIST_WITH_REQUIRED, mine));
		final List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
		form.add(new BasicNameValuePair("username", "zhangsan"));
		returns(() -> new HttpHelper().HttpPost(HttpHelper.TYPE_INFO_HOME, null, form));

		Discuss_Reply_Param reply = new Discuss_Reply_Param();
		reply.discuss_id = 2;
		reply.username = "zhangsan";
		reply.nickname = "小张";
		reply.content = "风桥隔开进回风，风门控制风流。";
		// discuss_id 2 is the second entry (index 1) of the server's discussions. The new reply is
		// the last one in its replies array.
		assertEquals("ok", new HttpHelper().HttpGet(HttpHelper.TYPE_DISCUSS_REPLY, reply).result);
		synchronized (Host.server.data) {
			JSONArray replies = Host.server.data.getJSONArray("discussions").getJSONObject(1).getJSONArray("replies");
			JSONObject r = replies.getJSONObject(replies.length() - 1);
			assertEquals("小张", r.getString("nickname"));
			assertEquals(reply.content, r.getString("content"));
		}
	}

	@Test
	public void resumedDownloadGetsOnlyTheAskedPart() throws Exception {
		String url = "http://127.0.0.1:" + Host.server.getPort() + "/video/111.mp4";
		LessonChapterTab2Adapter_download adapter = new LessonChapterTab2Adapter_download(
				RuntimeEnvironment.getApplication(), new ArrayList<Lesson_Sections_Return>(), "C001", "矿井通风基础");
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "C001/111.mp4");
		// run() is called directly, so the download finishes on the test thread before the file is
		// read. The whole video is 24576 bytes.
		adapter.new DownloadThread(111, true, 0, 0, url).run();
		byte[] whole = Files.readAllBytes(file.toPath());
		assertEquals(24576, whole.length);

		assertTrue(file.delete());
		// The file is deleted and then written again from offset 1000 to the full length. It comes
		// back at the full 24576 bytes, and only bytes from 1000 onward are compared with the full
		// download.
		adapter.new DownloadThread(111, false, 1000, whole.length, url).run();
		byte[] resumed = Files.readAllBytes(file.toPath());
		assertEquals(whole.length, resumed.length);
		assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), Arrays.copyOfRange(resumed, 1000, resumed.length));
	}
}
