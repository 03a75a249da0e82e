/*
 * Tests video playback and downloads against the local server. For playback it covers online play
 * resuming at the learned point, pausing and seeking, the 20 s ping, the study log sent on back,
 * the busy time flag, a finished section starting over, and the two-minute limit for guests. For
 * downloads it covers rows that pause, resume, complete, play and delete, the my-downloads list,
 * and a player rebuilt with its surface. setUp logs in zhangsan at level 2 and registers a create
 * listener, so m_player is set to each MediaPlayer the app makes and invalid calls on it throw.
 * Helpers open a lesson's chapters, start PlayerActivity with a known duration, and count the
 * app's worker threads by class. tearDown interrupts guest timers left sleeping.
 */
package com.talvobex.education;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvobex.education.adapter.LessonChapterTab2Adapter_download;
import com.talvobex.education.db.DBHelper;
import com.talvobex.education.db.DBSchema;
import com.talvobex.education.http.HttpRecvData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerDownloadTest {
	/**
	 * The MediaPlayer the app created most recently; it changes whenever the app builds a new one,
	 * for example when the surface is created again.
	 */
	private MediaPlayer m_player;

	@Before
	public void setUp() {
		Host.startServer();
		Host.network(ConnectivityManager.TYPE_WIFI);
		HttpRecvData.isLogin = true;
		HttpRecvData.UserName = "zhangsan";
		HttpRecvData.UserLevel = 2;
		// invalid calls fail as on a device: prepare() on a started player or a query of a released one throws
		ShadowMediaPlayer.setCreateListener((p, s) -> {
			m_player = p;
			s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
	}

	@After
	public void tearDown() {
		// The guest timer thread sleeps for 120 s, so it is interrupted here rather than left
		// running into the next test; the guest test also calls this midway to end its first
		// timer.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof PlayerActivity.SleepStopThread) {
				t.interrupt();
			}
		}
	}

	@Test
	public void playOnlineResumesAtTheLearnedPointAndBackSendsTheStudyLog() throws Exception {
		LessonInformationActivity a = openChapters("C001");
		ListView online = a.findViewById(R.id.lctf_lv_online);
		// Row 1 of the chapter list is section 1.1, with 60 s learned of 90 s.
		online.getChildAt(1).performClick();
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// max_dot carries the learned point in seconds.
		assertEquals(1111, req.requestCode);
		assertEquals("60", req.intent.getStringExtra("max_dot"));
		PlayerActivity p = play(req.intent, 90000);
		// The player, given a 90 s video, resumes at 60 s.
		assertEquals(60, m_player.getCurrentPosition() / 1000);
		// A logged-in user gets no guest timer thread.
		assertFalse(alive(PlayerActivity.SleepStopThread.class));
		p.findViewById(R.id.play_SurfaceView_id).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.tools_bar_layout).getVisibility());
		SeekBar bar = p.findViewById(R.id.tool_bar_btn_seek);
		View btn = p.findViewById(R.id.tool_bar_btn_play);
		btn.performClick();
		assertFalse(m_player.isPlaying());
		// x lies at 80 % of the track inside its padding, so the tap lands near progress 80.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.8f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		// The formula reads the bar's progress as a percent of the 90 s video: progress 80 gives
		// end 72 s.
		int end = bar.getProgress() * 90 / 100;
		Host.waitFor(() -> m_player.getCurrentPosition() / 1000 == end && m_player.isPlaying());
		// the seek made while paused plays on, counting study time, and the button pauses again
		assertTrue(ReflectionHelpers.getField(p, "start_add_real_study_time"));
		btn.performClick();
		assertFalse(m_player.isPlaying());
		btn.performClick();
		assertTrue(m_player.isPlaying());
		long checked = user("zhangsan").getLong("timeflag");
		// the player pings every 20 s, which renews the time flag
		Host.waitFor(() -> user("zhangsan").getLong("timeflag") > checked);
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		// Back releases the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(m_player).getState());
		Host.waitFor(() -> studyLogs().length() == 1);
		JSONObject log = studyLogs().getJSONObject(0);
		assertEquals(111, log.getInt("section_id"));
		assertEquals(30, log.getInt("start_dot"));
		// The logged end point is where the seek landed.
		assertEquals(end, log.getInt("end_dot"));
		// Hands the player's result back, which reloads the chapter list.
		shadowOf(a).receiveResult(req.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertTrue(end > 60);
		// The learned time reads one minute plus end - 60 seconds, so end 72 gives 00:01:12; end >
		// 60 keeps that offset positive.
		String learned = String.format("已学习时间 : 00:01:%02d / 视频时长 : 00:01:30", end - 60);
		Host.waitFor(() -> learned.equals(percentText(online, 1)));
		// Leaving the player clears the time flag to 0.
		assertEquals(0, user("zhangsan").getLong("timeflag"));
	}

	@Test
	public void timeFlagBusyRefusesToPlay() throws Exception {
		// A time flag of now marks a video already being watched.
		user("zhangsan").put("timeflag", System.currentTimeMillis());
		LessonInformationActivity a = openChapters("C001");
		((ListView) a.findViewById(R.id.lctf_lv_online)).getChildAt(1).performClick();
		// The tap is refused with this toast, and no player is started.
		assertEquals("您正在观看视频，请30秒后再重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void finishedSectionRestartsFromZeroPausesResumesAndLogsAtTheEnd() throws Exception {
		LessonInformationActivity a = openChapters("C001");
		((ListView) a.findViewById(R.id.lctf_lv_online)).getChildAt(2).performClick();
		// Row 2 is section 112, already learned to its end, so it restarts near 0.
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		PlayerActivity p = play(in, 120000);
		assertTrue(m_player.getCurrentPosition() < 1000);
		View btn = p.findViewById(R.id.tool_bar_btn_play);
		btn.performClick();
		assertFalse(m_player.isPlaying());
		btn.performClick();
		assertTrue(m_player.isPlaying());
		// Playing the 120 s video through to its end finishes the player and sends the study log.
		shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
		assertTrue(p.isFinishing());
		Host.waitFor(() -> studyLogs().length() == 1);
		assertEquals(112, studyLogs().getJSONObject(0).getInt("section_id"));
	}

	@Test
	public void guestIsSentToLoginAfterTwoMinutes() throws Exception {
		HttpRecvData.isLogin = false;
		HttpRecvData.UserName = null;
		HttpRecvData.UserLevel = 0;
		LessonInformationActivity a = openChapters("C001");
		ListView online = a.findViewById(R.id.lctf_lv_online);
		// a guest who leaves before the two minutes is not sent to login when the timer ends
		online.getChildAt(1).performClick();
		PlayerActivity left = play(shadowOf(a).getNextStartedActivityForResult().intent, 90000);
		// The timer thread starts only for a guest.
		Host.waitFor(() -> alive(PlayerActivity.SleepStopThread.class));
		left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// the app's timer is a real 120 s Thread.sleep: its expiry message is delivered here
		((Handler) ReflectionHelpers.getField(left, "m_handler")).sendEmptyMessage(2);
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowToast.showedToast("未登录状态只能学习2分钟"));
		// Drains every started activity; none of them may be the login screen.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertFalse(i.getComponent().getClassName().equals(LoginActivity.class.getName()));
		}
		// Interrupts the first timer so that alive below sees only the one the new player starts.
		tearDown();
		online.getChildAt(1).performClick();
		PlayerActivity p = play(shadowOf(a).getNextStartedActivityForResult().intent, 90000);
		Host.waitFor(() -> alive(PlayerActivity.SleepStopThread.class));
		Handler h = ReflectionHelpers.getField(p, "m_handler");
		h.sendEmptyMessage(2);
		Host.waitFor(() -> p.isFinishing());
		Host.nextIntent(LoginActivity.class);
		assertEquals("未登录状态只能学习2分钟", ShadowToast.getTextOfLatestToast());
		// The player clears its run flag and releases the media player on its way to login.
		assertFalse(ReflectionHelpers.getField(p, "isRunThread"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(m_player).getState());
	}

	@Test
	public void downloadStartsPausesResumesWithRangePlaysAndDeletes() throws Exception {
		// Sets 1 MiB, 1048576 bytes, as the size of section 111, the first section of the first
		// chapter.
		int size = 1024 * 1024;
		synchronized (Host.server.data) {
			Host.server.data.getJSONArray("lessons").getJSONObject(0).getJSONArray("chapters").getJSONObject(0)
					.getJSONArray("sections").getJSONObject(0).put("size", size);
		}
		LessonInformationActivity a = openChapters("C001");
		ListView list = a.findViewById(R.id.lctf_lv_download);
		// Download rows: a header at 0, the first section at 1.
		Host.waitFor(() -> list.getChildCount() > 2);
		// a section opened and left again refreshes the chapters, which binds the rows anew
		View first = list.getChildAt(1);
		((ListView) a.findViewById(R.id.lctf_lv_online)).getChildAt(1).performClick();
		// Returning to the lesson screen with status OK triggers the chapter refresh described
		// above.
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(req, 123, new Intent().putExtra("status", "OK"));
		Host.waitFor(() -> list.getChildAt(1) != first && list.getChildCount() > 2);
		// Shows the download list; the file goes into the app's files directory, under the lesson
		// code and the section id.
		a.findViewById(R.id.lctf_btn_download).performClick();
		File file = new File(a.getFilesDir(), "C001/111.mp4");
		tap(list.getChildAt(1));
		// The first tap starts the download; the total reads 1.00MB because 1048576 / 1048576 =
		// 1.00.
		Host.waitFor(() -> percentText(list, 1).endsWith("MB / 1.00MB") && file.length() > 0);
		tap(list.getChildAt(1));
		// The second tap pauses; waiting for the download thread to end keeps the file length
		// steady.
		Host.waitFor(() -> !alive(LessonChapterTab2Adapter_download.DownloadThread.class));
		DBSchema.DownloadInfoTable_Data row = row(a);
		// The paused row keeps the byte offset to resume from, which matches the bytes on disk,
		// and status 1 while paused.
		assertTrue(row.start_pos > 0 && row.start_pos < size);
		assertEquals(1, row.operate_status);
		assertEquals(row.start_pos, file.length());
		// A paused row offers delete.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.clti_ib_btn_delete).getVisibility());
		// The third tap resumes from start_pos.
		tap(list.getChildAt(1));
		Host.waitFor(() -> percentText(list, 1).endsWith("MB / 1.00MB"));
		// a quick pause and resume leaves one thread writing the file
		tap(list.getChildAt(1));
		tap(list.getChildAt(1));
		// Two threads left alive would both write the file; this waits until fewer than two
		// remain.
		Host.waitFor(() -> threads(LessonChapterTab2Adapter_download.DownloadThread.class) < 2);
		ShadowLooper.idleMainLooper();
		// The quick pause and resume must not mark the download finished early.
		assertFalse(percentText(list, 1).startsWith("下载完成"));
		Host.waitFor(() -> percentText(list, 1).equals("下载完成 : 1.00MB"));
		// Status 3 marks a finished download, the same value the my-downloads test lists.
		assertEquals(3, row(a).operate_status);
		byte[] whole;
		// Reads the whole video straight from the server, with its address derived from the
		// learning.api property; the file must match it byte for byte, so a resume may neither
		// skip nor repeat bytes.
		try (InputStream in = new URL(System.getProperty("learning.api").replace("/api_v3", "/video/111.mp4")).openStream()) {
			whole = in.readAllBytes();
		}
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
		// Tapping a finished row plays the local file.
		tap(list.getChildAt(1));
		Intent play = Host.nextIntent(PlayerActivity.class);
		assertEquals(file.getAbsolutePath(), play.getStringExtra("video"));
		assertEquals("download", play.getStringExtra("type"));
		// a finished row shows its delete button when the chapters are shown again
		LessonInformationActivity b = openChapters("C001");
		b.findViewById(R.id.lctf_btn_download).performClick();
		ListView again = b.findViewById(R.id.lctf_lv_download);
		Host.waitFor(() -> again.getChildCount() > 2);
		View delete = again.getChildAt(1).findViewById(R.id.clti_ib_btn_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertFalse(file.exists());
		// Delete removes both the file and the database row, and resets the row text.
		assertNull(row(a));
		assertEquals("未下载", percentText(again, 1));
	}

	@Test
	public void myDownloadsListFinishedRowsAndPlayTheFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "C001/121.mp4");
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication(), DBSchema.DownloadInfoTable.TABLE_NAME);
		// Status 3 marks the finished row; the status-2 row is left out, so the list holds one
		// entry.
		db.Insert(download("C001", 121, "2.1 风门与风桥", 3, file.getPath()));
		db.Insert(download("C001", 111, "1.1 通风的作用", 2, "unfinished.mp4"));
		DownLoadActivity d = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		ListView list = d.findViewById(R.id.my_download_listview);
		Host.waitFor(() -> list.getChildCount() > 0);
		assertEquals(1, list.getCount());
		// In this list the percent view carries the section name.
		assertEquals("2.1 风门与风桥", percentText(list, 0));
		list.getChildAt(0).performClick();
		Intent in = Host.nextIntent(PlayerActivity.class);
		assertEquals(file.getPath(), in.getStringExtra("video"));
		PlayerActivity p = play(in, 60000);
		// The player reads the local file path.
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(m_player).getDataSource());
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
	}

	@Test
	public void downloadedVideoPlaysOnAfterTheBackgroundAndEndsWithARefreshQueued() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "C001/121.mp4");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("video", file.getPath()).putExtra("video_time", "60").putExtra("type", "download");
		// Played straight from a downloaded path, with a 60 s duration.
		PlayerActivity p = play(in, 60000);
		MediaPlayer first = m_player;
		// the app goes to the background and returns: the surface is destroyed and made again
		SurfaceView sv = p.findViewById(R.id.play_SurfaceView_id);
		Set<SurfaceHolder.Callback> cbs = shadowOf(sv).getFakeSurfaceHolder().getCallbacks();
		// Destroying the surface releases the first player, and creating it again builds a new one
		// that plays.
		for (SurfaceHolder.Callback cb : cbs) {
			cb.surfaceDestroyed(sv.getHolder());
		}
		for (SurfaceHolder.Callback cb : cbs) {
			cb.surfaceCreated(sv.getHolder());
		}
		Host.waitFor(() -> m_player != first && m_player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// a progress refresh is still queued when the video ends
		((Handler) ReflectionHelpers.getField(p, "m_handler")).sendEmptyMessageDelayed(1, 60000);
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		assertTrue(p.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(m_player).getState());
	}

	/**
	 * Waits for the title as the sign the lesson has loaded, then opens the chapter tab and waits
	 * until more than two rows are laid out, so that rows 1 and 2 exist for getChildAt.
	 */
	private LessonInformationActivity openChapters(String code) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LessonInformationActivity.class).putExtra("code", code);
		LessonInformationActivity a = Robolectric.buildActivity(LessonInformationActivity.class, in).setup().get();
		TextView title = a.findViewById(R.id.tv_top_navbar_other_name);
		Host.waitFor(() -> title.getText().length() > 0);
		a.findViewById(R.id.ali_tab_rb_b).performClick();
		Host.waitFor(() -> ((ListView) a.findViewById(R.id.lctf_lv_online)).getChildCount() > 2);
		return a;
	}

	private PlayerActivity play(Intent in, int durationMs) throws Exception {
		// The shadow player needs registered media info for its source, and the duration given
		// here is the video length the player sees.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(in.getStringExtra("video")),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, in).setup().get();
		SurfaceView sv = p.findViewById(R.id.play_SurfaceView_id);
		// The fake surface holder never creates a surface by itself, so surfaceCreated is called
		// on each registered callback.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
		// Waits for the thread that sets up playback to end, then runs what it posted to the main
		// thread.
		Host.waitFor(() -> !alive(PlayerActivity.MediaPlayThread.class));
		ShadowLooper.idleMainLooper();
		if (p.findViewById(R.id.play_progress_bar).getVisibility() != View.GONE) {
			// ShadowMediaPlayer drops its pending prepared event when seekTo follows prepare: delivered as the framework would
			shadowOf(m_player).getOnPreparedListener().onPrepared(m_player);
		}
		assertTrue(m_player.isPlaying());
		return p;
	}

	/**
	 * Sends a raw touch down and up rather than calling performClick, so touch listeners on the
	 * row run.
	 */
	private static void tap(View row) {
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/**
	 * Reads an on-screen child, so pos must be laid out.
	 */
	private static String percentText(ListView list, int pos) {
		return ((TextView) list.getChildAt(pos).findViewById(R.id.clti_tv_chapter_two_percent)).getText().toString();
	}

	/**
	 * Counts the live threads of the class, while alive below only asks whether one exists.
	 */
	private static int threads(Class<?> cls) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (cls.isInstance(t) && t.isAlive()) {
				n++;
			}
		}
		return n;
	}

	private static boolean alive(Class<?> cls) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (cls.isInstance(t) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds section 111 of C001 in the download table; returns null once the row is deleted.
	 */
	private static DBSchema.DownloadInfoTable_Data row(LessonInformationActivity a) {
		List<Object> rows = new DBHelper(a, DBSchema.DownloadInfoTable.TABLE_NAME)
				.query("lesson_id=? and chapter_id=?", new String[] {"C001", "111"}, null, null);
		return rows.isEmpty() ? null : (DBSchema.DownloadInfoTable_Data) rows.get(0);
	}

	/**
	 * Builds a download table row with a fixed lesson name and a 60 s video time.
	 */
	private static ContentValues download(String lesson, int chapter, String name, int status, String path) {
		ContentValues cv = new ContentValues();
		cv.put(DBSchema.DownloadInfoTable.LESSON_ID, lesson);
		cv.put(DBSchema.DownloadInfoTable.LESSON_NAME, "矿井通风基础");
		cv.put(DBSchema.DownloadInfoTable.CHAPTER_ID, chapter);
		cv.put(DBSchema.DownloadInfoTable.CHAPTER_NAME, name);
		cv.put(DBSchema.DownloadInfoTable.OPERATE_STATUS, status);
		cv.put(DBSchema.DownloadInfoTable.FILEPATH, path);
		cv.put(DBSchema.DownloadInfoTable.VIDEO_TIME, "60");
		return cv;
	}

	/**
	 * Reads under the same lock that holds the server's data, so the array is not read mid-update.
	 */
	private static JSONArray studyLogs() throws Exception {
		synchronized (Host.server.data) {
			return Host.server.data.getJSONArray("studylog");
		}
	}

	/**
	 * Searches by username in array order; returns null if none matches.
	 */
	private static JSONObject user(String name) throws Exception {
		JSONArray users = Host.server.data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("username").equals(name)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}
}
