/*
 * Shows two switchable lists, a news list and a lesson list, each filled from one HTTP request run
 * on its own worker thread. The intent extra "showListView" picks which list is shown and fetched
 * first. Tapping the two tab buttons swaps the visible list with slide animations, and starts the
 * other list's fetch the first time that list is shown. Each worker wraps its result list in a
 * one-element ArrayList inside a Bundle and posts it to m_handler. The handler unwraps it on the
 * main thread, hands it to the matching adapter and hides the progress bar. The is_*_run flags are
 * set when a fetch starts and never cleared, so each list is fetched at most once per activity
 * instance.
 */
package com.talvobex.education;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talvobex.education.adapter.LessonPictureAdapter;
import com.talvobex.education.adapter.NewsAdapter;
import com.talvobex.education.data.HttpTypeData.Info_List_Param;
import com.talvobex.education.data.HttpTypeData.Info_List_Return;
import com.talvobex.education.data.HttpTypeData.My_Lesson_Param;
import com.talvobex.education.data.HttpTypeData.My_lesson_Return;
import com.talvobex.education.data.HttpTypeData.ResultData;
import com.talvobex.education.fragment.TopNavbarFragment_other;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;

import java.util.ArrayList;
import java.util.List;

public class RankListActivity extends FragmentActivity implements
		View.OnClickListener {
	private Button m_btn_news;
	private Button m_btn_lesson;
	private ListView m_news_listView;
	private ListView m_lesson_listView;

	private HttpHelper m_helper = new HttpHelper();
	/**
	 * Handed to the lesson adapter at construction; the handler later replaces this reference with
	 * the list received from HttpDataThread_Lesson.
	 */
	private List<My_lesson_Return> m_lesson_info = new ArrayList<My_lesson_Return>();
	private List<Info_List_Return> m_news_info = new ArrayList<Info_List_Return>();
	/**
	 * Checked in onClick before a fetch is started, and set when that list's fetch starts.
	 */
	private Boolean is_lesson_run = false;
	/**
	 * Same rule as is_lesson_run, for the news list.
	 */
	private Boolean is_news_run = false;
	private ProgressBar m_progress_bar;

	private Handler m_handler;
	/**
	 * Message codes that m_handler matches against msg.what; HttpDataThread_Lesson sends
	 * UPDATE_LESSON and HttpDataThread_News sends UPDATE_NEWS.
	 */
	private static int UPDATE_LESSON = 1;
	private static int UPDATE_NEWS = 2;

	private LessonPictureAdapter m_lesson_adapter;
	private NewsAdapter m_news_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);

		m_btn_news = (Button) findViewById(R.id.ll_btn_rank_list_news);
		m_btn_lesson = (Button) findViewById(R.id.ll_btn_rank_list_class);
		m_news_listView = (ListView) findViewById(R.id.ra_list_view_news);
		m_lesson_listView = (ListView) findViewById(R.id.ra_list_view_lesson);
		m_progress_bar = (ProgressBar) findViewById(R.id.arl_progress_bar);

		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName("煤炭教育在线");
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_rank_list_container, m_fragment_top_navbar)
				.commit();

		m_lesson_adapter = new LessonPictureAdapter(this, m_lesson_info,
				R.layout.lesson_picture_listview_item);
		m_lesson_listView.setAdapter(m_lesson_adapter);
		m_news_adapter = new NewsAdapter(this, m_news_info,
				R.layout.news_listview_item);
		m_news_listView.setAdapter(m_news_adapter);

		// Runs on the main thread, so adapter updates and progress-bar changes happen here rather
		// than in the workers. Both branches hide the progress bar whether the fetched list is
		// full or empty.
		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == UPDATE_LESSON) {
					m_progress_bar.setVisibility(View.GONE);
					ArrayList<?> list_lesson = msg.getData()
							.getParcelableArrayList("list");
					// Element 0 is the List the worker built; the outer one-element list only
					// carries it through putParcelableArrayList.
					m_lesson_info = (List<My_lesson_Return>) list_lesson.get(0);
					Log.i("zc",
							"Handler Lesson List Data : "
									+ String.valueOf(m_lesson_info.size()));

					m_lesson_adapter.AddListData(m_lesson_info);
					m_lesson_adapter.notifyDataSetChanged();
				} else if (msg.what == UPDATE_NEWS) {
					m_progress_bar.setVisibility(View.GONE);
					ArrayList<?> list_news = msg.getData()
							.getParcelableArrayList("list");
					m_news_info = (List<Info_List_Return>) list_news.get(0);
					Log.i("zc",
							"Handler News List Data : "
									+ String.valueOf(m_news_info.size()));

					m_news_adapter.setData(m_news_info);
					m_news_adapter.notifyDataSetChanged();
				}
			};
		};

		m_btn_news.setOnClickListener(this);
		m_btn_lesson.setOnClickListener(this);

		// Only "news" and "lesson" select a list; any other value starts no fetch and leaves the
		// buttons and list visibility as laid out.
		String slistViewName = getIntent().getStringExtra("showListView");
		if (slistViewName.equals("news")) {
			// The first fetch does not make the progress bar visible, though the handler still
			// sets it GONE when the data arrives.
			new HttpDataThread_News().start();
			is_news_run = true;

			m_btn_news.setBackgroundResource(R.drawable.btn_leftbtn_pre);
			m_btn_news.setTextColor(getResources().getColor(R.color.my_white));
			m_btn_lesson.setBackgroundResource(R.drawable.btn_rightbtn);
			m_btn_lesson.setTextColor(getResources().getColor(R.color.my_blue));
			m_news_listView.setVisibility(View.VISIBLE);
			m_lesson_listView.setVisibility(View.INVISIBLE);
		} else if (slistViewName.equals("lesson")) {
			new HttpDataThread_Lesson().start();
			is_lesson_run = true;

			m_btn_news.setBackgroundResource(R.drawable.btn_leftbtn);
			m_btn_news.setTextColor(getResources().getColor(R.color.my_blue));
			m_btn_lesson
					.setBackgroundResource(R.drawable.btn_rightbtn_pre);
			m_btn_lesson.setTextColor(getResources().getColor(R.color.my_white));
			m_news_listView.setVisibility(View.INVISIBLE);
			m_lesson_listView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rank_list, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// A tab starts its list's fetch only on the first tap; later taps only restyle the buttons
		// and slide the lists. For example, tapping news twice gives one HttpDataThread_News and
		// two animations.
		switch (v.getId()) {
		case R.id.ll_btn_rank_list_news:
			// Shown only while a fetch runs. Only a handler message hides it again.
			if (!is_news_run) {
				m_progress_bar.setVisibility(View.VISIBLE);
				new HttpDataThread_News().start();
				is_news_run = true;
			}

			m_btn_news.setBackgroundResource(R.drawable.btn_leftbtn_pre);
			m_btn_news.setTextColor(getResources().getColor(R.color.my_white));
			m_btn_lesson.setBackgroundResource(R.drawable.btn_rightbtn);
			m_btn_lesson.setTextColor(getResources().getColor(R.color.my_blue));
			m_news_listView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.base_slide_left_in));
			m_news_listView.setVisibility(View.VISIBLE);

			m_lesson_listView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.base_slide_right_out));
			m_lesson_listView.setVisibility(View.INVISIBLE);
			break;

		case R.id.ll_btn_rank_list_class:
			// Mirrors the news case: the lesson button becomes selected, the news list slides out
			// left and the lesson list slides in from the right.
			if (!is_lesson_run) {
				m_progress_bar.setVisibility(View.VISIBLE);
				new HttpDataThread_Lesson().start();
				is_lesson_run = true;
			}

			m_btn_news.setBackgroundResource(R.drawable.btn_leftbtn);
			m_btn_news.setTextColor(getResources().getColor(R.color.my_blue));
			m_btn_lesson
					.setBackgroundResource(R.drawable.btn_rightbtn_pre);
			m_btn_lesson.setTextColor(getResources().getColor(R.color.my_white));

			m_news_listView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.base_slide_left_out));
			m_news_listView.setVisibility(View.INVISIBLE);
			m_lesson_listView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.base_slide_right_in));
			m_lesson_listView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-bottom-out exit animation, and the key is still passed to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.base_null,
					R.anim.base_slide_bottom_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	// class of init news data
	public class HttpDataThread_News extends Thread {
		/**
		 * Filled only by run(); each thread builds its own list, so each fetch posts a separate
		 * list to the handler.
		 */
		private List<Info_List_Return> m_list_news;

		public HttpDataThread_News() {
			m_list_news = new ArrayList<Info_List_Return>();
		}

		@Override
		public void run() {
			Info_List_Param param = new Info_List_Param();
			param.classify = 0;
			param.page = 1;
			ResultData res_data = null;
			// A thrown exception is only printed; res_data stays null and the empty list is still
			// posted below.
			try {
				res_data = m_helper.HttpGet(HttpHelper.TYPE_INFO_LIST, param);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only a result of "ok" adds items, and each element of list_obj is cast to
			// Info_List_Return. Any other result posts an empty list, which the handler logs as
			// size 0.
			if (res_data != null && "ok".equals(res_data.result)) {
				Log.i("zc", "RanklistActivity news Ok : "
						+ res_data.list_obj.size());

				for (int i = 0; i < res_data.list_obj.size(); i++) {
					Info_List_Return info = (Info_List_Return) res_data.list_obj
							.get(i);
					m_list_news.add(info);
				}
			}

			// Posted on failure too, so the handler hides the progress bar even when nothing was
			// fetched.
			Message msg = new Message();
			msg.what = UPDATE_NEWS;
			Bundle data_bundle = new Bundle();
			ArrayList list = new ArrayList();
			list.add(m_list_news);
			data_bundle.putParcelableArrayList("list", list);
			msg.setData(data_bundle);
			m_handler.sendMessage(msg);
		}
	}

	// class of init lesson data
	public class HttpDataThread_Lesson extends Thread {
		private List<My_lesson_Return> m_list_lesson;

		public HttpDataThread_Lesson() {
			m_list_lesson = new ArrayList<My_lesson_Return>();
		}

		@Override
		public void run() {
			My_Lesson_Param param = new My_Lesson_Param();
			// Requests the lessons for the user name held in HttpRecvData.UserName, read when the
			// thread runs.
			param.username = HttpRecvData.UserName;
			ResultData res_data = null;
			try {
				res_data = m_helper.HttpGet(HttpHelper.TYPE_LIST_WITH_TOP, param);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Handled the same way as in the news worker: a failed request or a non-"ok" result
			// posts an empty list.
			if (res_data != null && "ok".equals(res_data.result)) {
				Log.i("zc", "RanklistActivity lesson Ok : "
						+ res_data.list_obj.size());

				for (int i = 0; i < res_data.list_obj.size(); i++) {
					My_lesson_Return info = (My_lesson_Return) res_data.list_obj
							.get(i);
					m_list_lesson.add(info);
				}
			}

			Message msg = new Message();
			msg.what = UPDATE_LESSON;
			Bundle data_bundle = new Bundle();
			ArrayList list = new ArrayList();
			list.add(m_list_lesson);
			data_bundle.putParcelableArrayList("list", list);
			msg.setData(data_bundle);
			m_handler.sendMessage(msg);
		}
	}
}
