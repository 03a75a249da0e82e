/*
 * Plays one video URL passed in the launching Intent on a fullscreen landscape SurfaceView and
 * tracks how long the learner actually watched. A background loop adds one second of real study
 * time for each second while playback is running. Every 20 seconds it sends a "ping" flag to the
 * server. When playback completes or the back key is pressed, an "online" video sends a "reset"
 * flag and uploads a study log with start and end timestamps and positions. A "download" video
 * instead runs a once-per-second refresh of the seek bar through a shared Handler. Users who are
 * not logged in are sent to the login screen after two minutes.
 */
package com.talvobex.education;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own surface callback and play-button listener, so the MediaPlayer only exists
 * between surfaceCreated and surfaceDestroyed.
 */
public class PlayerActivity extends FragmentActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private ProgressBar m_progress_bar;
	private SurfaceView m_surfaceView;

	private LinearLayout m_lLayout;
	private ImageButton m_btn_play;
	private SeekBar m_seek_bar;
	private TextView m_tv_current_time;
	private TextView m_tv_all_time;
	private Boolean m_toolsbar_is_Show = false;
	/**
	 * Starts true to match the pause icon set in onCreate, because MediaPlayThread starts playback
	 * as soon as prepare returns.
	 */
	private Boolean m_is_play = true;
	private Drawable m_drawable_play;
	private Drawable m_drawable_pause;
	private String m_video_url;
	private MediaPlayer m_mediaPlayer;
	private String m_str_video_time;
	/**
	 * Total video length in seconds from the "video_time" extra; all percent-to-seconds
	 * conversions divide or multiply by it.
	 */
	private int m_int_video_time = 0;
	private String m_str_cur_dot;
	/**
	 * Sent as start_dot in the study log; it stays zero when the "cur_dot" extra is absent.
	 */
	private int m_int_cur_dot = 0;
	private String m_str_max_dot;
	/**
	 * Resume point in seconds; MediaPlayThread seeks to it, and onCreate shows it as the initial
	 * current time.
	 */
	private int m_int_max_dot = 0;
	private String m_str_section_id;
	private String m_str_course_code;
	private String m_start_date;
	private String m_end_date;
	/**
	 * Set true only by MediaPlayThread for "download" videos; clearing it ends frushProgressThread
	 * and stops message 1 from touching the player.
	 */
	private Boolean m_is_run;
	/**
	 * Incremented only by the counting thread, and only while start_add_real_study_time is true.
	 */
	private int real_study_time = 0; // 真实的观看时间，不是视频完成的百分比
	private int m_time_out = 0;
	private String m_type;
	/**
	 * Seconds derived from the seek bar in onProgressChanged; uploaded as end_dot in the study
	 * log.
	 */
	private int m_current_pos_file;
	private int prosition;
	/**
	 * Gate for the counting thread: set when playback is prepared, resumed or has finished a seek,
	 * and cleared on pause or completion.
	 */
	private boolean start_add_real_study_time = false;
	/**
	 * Ends the counting and ping thread; cleared on completion, on the back key and on the trial
	 * timeout.
	 */
	private boolean isRunThread = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏程序标题
		setContentView(R.layout.activity_player);

		Intent intent = getIntent();
		m_video_url = intent.getStringExtra("video");
		m_str_cur_dot = intent.getStringExtra("cur_dot");
		m_str_video_time = intent.getStringExtra("video_time");
		m_str_max_dot = intent.getStringExtra("max_dot");
		m_str_section_id = intent.getStringExtra("section_id");
		m_str_course_code = intent.getStringExtra("course_code");
		m_type = intent.getStringExtra("type");

		// Extras are parsed as whole seconds; a missing extra leaves the field at zero.
		if (m_str_video_time != null) {
			m_int_video_time = Integer.valueOf(m_str_video_time);
		}
		if (m_str_cur_dot != null) {
			m_int_cur_dot = Integer.valueOf(m_str_cur_dot);
		}
		if (m_str_max_dot != null) {
			m_int_max_dot = Integer.valueOf(m_str_max_dot);
		}

		Log.i("zc", "play Url : " + m_video_url + " cur : " + m_int_video_time
				+ " max : " + m_int_cur_dot);

		m_surfaceView = (SurfaceView) findViewById(R.id.play_SurfaceView_id);
		m_lLayout = (LinearLayout) findViewById(R.id.tools_bar_layout);
		m_btn_play = (ImageButton) findViewById(R.id.tool_bar_btn_play);
		m_seek_bar = (SeekBar) findViewById(R.id.tool_bar_btn_seek);
		m_tv_current_time = (TextView) findViewById(R.id.text_view_current_time);
		m_tv_all_time = (TextView) findViewById(R.id.text_view_all_time);
		m_drawable_play = getResources().getDrawable(R.drawable.btn_play);
		m_drawable_pause = getResources().getDrawable(R.drawable.btn_pause);
		m_progress_bar = (ProgressBar) findViewById(R.id.play_progress_bar);

		m_btn_play.setOnClickListener(this);
		m_btn_play.setImageDrawable(m_drawable_pause);
		// Progress is a percentage of m_int_video_time, not a position in seconds or milliseconds.
		m_seek_bar.setMax(100); // 最大置为100
		m_tv_current_time.setText(getStringDataByInt(m_int_max_dot)); // 初始化显示时间
		m_tv_all_time.setText(getStringDataByInt(m_int_video_time));

		m_surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Player creation happens in surfaceCreated through this callback, not here in onCreate.
		m_surfaceView.getHolder().addCallback(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
		// Tapping the video toggles the toolbar with a slide animation and flips
		// m_toolsbar_is_Show to match.
		m_surfaceView.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (m_toolsbar_is_Show) {
							m_lLayout
									.setAnimation(AnimationUtils
											.loadAnimation(
													getApplicationContext(),
													R.anim.bae_slide_bottom_out));
							m_lLayout.setVisibility(View.INVISIBLE);
							m_toolsbar_is_Show = false;
						} else {
							m_lLayout
							.setAnimation(AnimationUtils
									.loadAnimation(
											getApplicationContext(),
											R.anim.base_slide_bottom_in));
							m_lLayout.setVisibility(View.VISIBLE);
							m_toolsbar_is_Show = true;
						}
					}
				});

		m_seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			int iprogress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { // 停止拖动
				// Multiplication runs before division to keep integer precision: progress 50 with
				// a 600 s video gives 50*600/100 = 300 s, then 300000 ms.
				m_mediaPlayer.seekTo(iprogress * m_int_video_time / 100
						* 1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { // 开始拖动
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { // 进度变化时
				iprogress = progress;
				// onProgressChanged also fires for setProgress calls from the buffering listener
				// and the refresh handler, so this follows playback as well as user drags.
				m_current_pos_file = iprogress * m_int_video_time / 100;
			}
		});

		// Created on the UI thread so background threads can change views through it: what 1
		// refreshes progress, 2 ends the two-minute trial, 3 finishes.
		m_handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1 && m_is_run) {
					// Position 150000 ms becomes 150 s, then 150*100/600 = 25 percent for a 600 s
					// video.
					m_seek_bar.setProgress(m_mediaPlayer
							.getCurrentPosition() / 1000 * 100 / m_int_video_time);
					m_tv_current_time.setText(getStringDataByInt(m_mediaPlayer
							.getCurrentPosition() / 1000));
				}
				// isFinishing skips the trial shutdown when the activity is already closing from
				// completion or the back key.
				if (msg.what == 2 && !isFinishing()) {
					// 未登陆只能播放2分钟
					isRunThread = false;
					m_is_run = false;
					m_mediaPlayer.release();
					PlayerActivity.this.finish();
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "未登录状态只能学习2分钟",
							Toast.LENGTH_SHORT).show();
				}
				if (msg.what == 3) {
					PlayerActivity.this.finish();
				}
			};
		};
		
		// 线程, 累计实际学习时间, 每20秒发送一次 ping
		new Thread(new Runnable() {
			private int icount = 0;
			@Override
			public void run() {
				while (isRunThread) {
					if (start_add_real_study_time) {
						real_study_time++;
						Log.e("zc", "sleep 1s");
					}
					icount ++;
					// The loop sleeps one second per pass, so every 20th pass is about 20 seconds;
					// the ping's network call runs on this background thread.
					if (icount % 20 == 0) {
						httpUserTimeFlag("ping");
						Log.i("zc", "ping");
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 暂停视频
	 */
	private void pauseVideo() {
		// Performs the same steps as the pause branch of onClick.
		m_mediaPlayer.pause();
		m_btn_play.setImageDrawable(m_drawable_play);
		m_is_play = false;

		start_add_real_study_time = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.player, menu);
		return true;
	}

	private Handler m_handler;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A fresh player is built for each new surface, and all listeners are attached before
		// MediaPlayThread calls prepare.
		m_mediaPlayer = new MediaPlayer();
		m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_mediaPlayer.setDisplay(m_surfaceView.getHolder());
		m_mediaPlayer
				.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						// 计算公式: (当前播放秒数 / 总秒) * 100
						m_seek_bar.setSecondaryProgress(percent);
						// Same percent formula as message 1, so online videos also move the seek
						// bar while they buffer.
						m_seek_bar.setProgress(m_mediaPlayer
								.getCurrentPosition() / 1000
								* 100 / m_int_video_time);
						m_tv_current_time.setText(getStringDataByInt(m_mediaPlayer
								.getCurrentPosition() / 1000));
					}
				});
		m_mediaPlayer
				.setOnCompletionListener(new OnCompletionListener() { // 播放完毕监听

					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.i("zc", "播放完毕");
						// The end timestamp must be set before HttpSetStudyThread reads it below.
						m_end_date = getStringDate();
						//在线播放 还有更新实际学习时间
						start_add_real_study_time = false;
						isRunThread = false;
						prosition = m_mediaPlayer.getCurrentPosition();
						// Online videos reset the server flag and upload the study log on a
						// separate thread; download videos only stop their refresh loop.
						if (m_type.equals("online")) {
							httpUserTimeFlag("reset");
							new HttpSetStudyThread().start();
						}
						if (m_type.equals("download")) {
							m_is_run = false;
						}
						try {
							m_mediaPlayer.stop();
							m_mediaPlayer.release();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent();
						intent.putExtra("status", "OK");
						// Result code 123 with status "OK" is returned to the caller on both the
						// completion path and the back-key path.
						setResult(123, intent); // 返回正确执行状态
						finish(); // 记得销毁这个activity
					}
				});
		m_mediaPlayer
				.setOnPreparedListener(new OnPreparedListener() { // 准备资源完毕监听

					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.i("zc", "准备完毕");
						m_progress_bar.setVisibility(ProgressBar.GONE);
						m_btn_play.setClickable(true);
						// Marks the start of the study-log window once the source is ready.
						m_start_date = getStringDate();
						start_add_real_study_time = true;
						// Logged-out users get a 120-second SleepStopThread, which then posts
						// message 2.
						if (!HttpRecvData.isLogin) {
							new SleepStopThread().start();
						}
					}
				});
		m_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i("zc", "MediaPlayer 出现错误 what : " + what + " , extra : "
						+ extra);
				// Returning false makes MediaPlayer call the completion listener next, so an error
				// also reaches the completion path.
				return false;
			}
		});
		m_mediaPlayer
				.setOnSeekCompleteListener(new OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						// Every finished seek starts playback. This covers the initial resume seek
						// and seeks made while paused, which leave the paused state.
						m_mediaPlayer.start();
						m_btn_play.setImageDrawable(m_drawable_pause);
						m_is_play = true;
						start_add_real_study_time = true;
					}
				});

		// prepare() blocks, so it runs on this thread rather than the UI thread.
		new MediaPlayThread().start();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Sets the source, prepares synchronously and starts playback, then seeks to the resume point
	 * unless the saved point equals the full length.
	 */
	public class MediaPlayThread extends Thread {

		@Override
		public void run() {
			try {
				m_mediaPlayer.setDataSource(m_video_url);
				m_mediaPlayer.prepare();
				m_mediaPlayer.start();
				if (m_str_cur_dot != null
						&& m_int_max_dot != m_int_video_time) { // 初始化播放进度
					m_mediaPlayer.seekTo(m_int_max_dot * 1000);
				}

				if (m_type.equals("download")) {
					m_is_run = true;
					// Only download videos get the periodic refresh; online videos rely on
					// buffering updates to move the seek bar.
					new frushProgressThread().start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts message 1 once a second until m_is_run is cleared, and exits early if interrupted.
	 */
	private class frushProgressThread extends Thread {

		@Override
		public void run() {
			while (m_is_run) {
				try {
					Message msg = new Message();
					msg.what = 1;
					m_handler.sendMessage(msg);
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}

	}

	public class SleepStopThread extends Thread {

		@Override
		public void run() {
			try {
				// 120 * 1000 ms is two minutes of wall time from preparation, whether or not the
				// video is paused.
				sleep(120 * 1000);
				Message msg = new Message();
				msg.what = 2;
				m_handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first press, so a held key does not upload the
		// study log twice.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			m_end_date = getStringDate();
			prosition = m_mediaPlayer.getCurrentPosition();
			isRunThread = false;
			// 在线播放 还有更新实际学习时间
			if (m_type.equals("online")) {
				httpUserTimeFlag("reset");
				new HttpSetStudyThread().start();
			}
			if (m_type.equals("download")) {
				m_is_run = false;
			}
			try {
				m_mediaPlayer.stop();
				m_mediaPlayer.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
			intent.putExtra("status", "OK");
			setResult(123, intent); // 返回正确执行状态
			finish(); // 记得销毁这个activity
			return true;
		}
		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// stop throws IllegalStateException when the player is in a state that cannot stop, so
			// it is wrapped.
			prosition = m_mediaPlayer.getCurrentPosition();
			m_mediaPlayer.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// surfaceCreated makes a new player and refresh loop when the surface comes back.
		m_is_run = false;
		m_mediaPlayer.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tool_bar_btn_play:
			if (m_is_play) {
				m_mediaPlayer.pause();
				m_btn_play.setImageDrawable(m_drawable_play);
				m_is_play = false;
				start_add_real_study_time = false;
			} else {
				// Reattaches the display before resuming, in case the surface holder changed while
				// paused.
				m_mediaPlayer.setDisplay(m_surfaceView.getHolder());
				m_mediaPlayer.start();
				m_btn_play.setImageDrawable(m_drawable_pause);
				m_is_play = true;
				start_add_real_study_time = true;
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 记录学习进度
	 * 同步当前学习进度到服务器
	 */
	private void httpSetStudyLog(String course_code, int section_id,
			String start_time, String finish_time, String study_time,
			int start_dot, int end_dot) {
		// Makes a blocking HTTP request, so callers run it off the UI thread through
		// HttpSetStudyThread. It returns quietly on a null result or any exception, and only logs
		// "ok" or "error" results.
		HttpHelper helper = new HttpHelper();
		HttpTypeData.Lesson_Studu_Log_Param param = new HttpTypeData.Lesson_Studu_Log_Param();
		param.username = HttpRecvData.UserName;
		param.course_code = course_code;
		param.section_id = section_id;
		param.start_time = start_time;
		param.finish_time = finish_time;
		param.study_time = study_time;
		param.start_dot = start_dot;
		param.end_dot = end_dot;
		HttpTypeData.ResultData res_data;
		try {
			res_data = helper.HttpGet(HttpHelper.TYPE_LESSON_STUDYLOG, param);
			if (res_data == null || res_data.result == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (res_data.result.equals("ok")) {
			Log.i("zc", "记录学习进度 Ok !!! ");
		} else if (res_data.result.equals("error")) {
			Log.i("zc", "Error : " + res_data.message);
		}
	}

	/**
	 * 发送用户计时标记
	 * @param action 操作类型, 如 ping、reset
	 */
	private boolean httpUserTimeFlag(String action) {
		// Returns true only for an "ok" result; a null response, an exception, "error" or any
		// other value all give false.
		boolean ret = false;
		HttpHelper helper = new HttpHelper();
		HttpTypeData.User_Time_Flag param = new HttpTypeData.User_Time_Flag();
		param.username = HttpRecvData.UserName;
		param.action = action;
		

		HttpTypeData.ResultData res_data = null;
		try {
			res_data = helper.HttpGet(HttpHelper.TYPE_PLAY_FLAG, param);
			if (res_data == null || res_data.result == null) {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}

		if (res_data.result.equals("ok")) {
			Log.i("zc", "paly check ok");
			ret = true;
		} else if (res_data.result.equals("error")) {
			Log.i("zc", "play check error");
			ret = false;
		}

		return ret;
	}

	class HttpSetStudyThread extends Thread {

		@Override
		public void run() {
			// section_id is parsed from its string here, and end_dot is the last seek-bar-derived
			// second count.
			httpSetStudyLog(m_str_course_code,
					Integer.valueOf(m_str_section_id), m_start_date, m_end_date,
					String.valueOf(real_study_time), m_int_cur_dot,
					m_current_pos_file);
		}

	}

	/**
	 * Formats the current local time as "yyyy-MM-dd HH:mm:ss" for the study-log start and end
	 * times.
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * Turns seconds into HH:MM:SS: 3725 gives hours 1, minutes (3725-3600)/60 = 2, seconds 5, so
	 * "01:02:05"; hours of 100 or more print with three or more digits.
	 */
	private String getStringDataByInt(int itime) {
		String shours;
		String smin;
		String ssec;
		int hours;
		int min;
		int sec;
		hours = itime / 3600;
		if (hours < 10) {
			shours = "0" + String.valueOf(hours);
		} else {
			shours = String.valueOf(hours);
		}

		min = (itime - hours * 3600) / 60;
		if (min < 10) {
			smin = "0" + String.valueOf(min);
		} else {
			smin = String.valueOf(min);
		}

		sec = itime - hours * 3600 - min * 60;
		if (sec < 10) {
			ssec = "0" + String.valueOf(sec);
		} else {
			ssec = String.valueOf(sec);
		}

		return shours + ":" + smin + ":" + ssec;
	}

}
