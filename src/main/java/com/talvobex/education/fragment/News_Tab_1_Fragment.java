/*
 * Shows one news category as a list that loads page 1 on creation and appends later pages on a
 * pull at the bottom. A plain thread fetches the first page and posts it to a main-thread handler,
 * while GetDataTask fetches each later page. Both go through getHttpData and share m_page,
 * m_classify and m_news_info. Without wifi no fetch starts, and a button is shown that repeats the
 * check when tapped. SetArguments chooses the category, which stays 0 if it is never called.
 */
package com.talvobex.education.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talvobex.education.R;
import com.talvobex.education.adapter.NewsAdapter;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpUtils;
import com.talvobex.education.listener.NewTouchListenerEx;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class News_Tab_1_Fragment extends Fragment {
	// 定义变量
	private List<HttpTypeData.Info_List_Return> m_news_info = new ArrayList<HttpTypeData.Info_List_Return>();
	private HttpHelper m_helper = new HttpHelper();
	private PullToRefreshListView m_lv_news;
	private NewsAdapter m_news_adapter;
	private NewTouchListenerEx m_touch_listener_ex;
	private ProgressBar m_progress_bar;
	private Handler m_handler;
	/**
	 * Holds the page last requested. Refrush resets it to 1 and each pull raises it by one before
	 * asking, so successive pulls request pages 2, 3 and so on.
	 */
	private int m_page = 1;
	private int m_classify = 0;
	private Button m_no_wifi;
	
	private String mName;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		m_progress_bar = (ProgressBar) getView().findViewById(
				R.id.ntf_progress_bar);
		m_lv_news = (PullToRefreshListView) getView().findViewById(
				R.id.ntf_lw_news_container_1);
		m_no_wifi = (Button)getView().findViewById(R.id.ntf_no_wifi);
		
		// Tapping checks wifi again. Still without it, the views stay in the offline state. With
		// it, the list reloads from page 1 and the button is hidden.
		m_no_wifi.setClickable(true);
		m_no_wifi.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				if(!HttpUtils.isWifi(News_Tab_1_Fragment.this.getActivity()))
		    	{
					m_no_wifi.setVisibility(View.VISIBLE);
			    	m_progress_bar.setVisibility(View.GONE);
					m_lv_news.setVisibility(View.VISIBLE);
		    	}else
		    	{
		    		Refrush();
		    		m_no_wifi.setVisibility(View.INVISIBLE);
		    	}
			}		
		});//添加刷新监听
		
		// Offline, neither the adapter nor a fetch is set up, so the progress bar is hidden
		// instead of left spinning.
		if(!HttpUtils.isWifi(this.getActivity()))
    	{
    		m_no_wifi.setVisibility(View.VISIBLE);
	    	m_progress_bar.setVisibility(View.GONE);
			m_lv_news.setVisibility(View.VISIBLE);
    	}else
    	{
			Refrush();
    	}
	}
	
	//刷新数据
	private void Refrush()
	{
		// Each call rebuilds the adapter, the handler and the refresh listener, and starts a fresh
		// page-1 fetch.
		m_page = 1;
		// 获取服务器数据
		HttpDataThread_News thread = new HttpDataThread_News();

		// 设置下拉刷新模式
		m_lv_news.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 设置下拉后，显示的文字
		m_lv_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在努力加载中...");
		// 松开刷新,显示的文字
		m_lv_news.getLoadingLayoutProxy(false, true).setPullLabel("加载成功");
		// 把从服务器里面取得的数据加入ADAPTER
		m_news_adapter = new NewsAdapter(this.getActivity(), m_news_info,
				R.layout.news_listview_item);
		ListView actualListView = m_lv_news.getRefreshableView();
		actualListView.setAdapter(m_news_adapter);

		// The handler is assigned before thread.start below because the thread sends through
		// m_handler once its request returns.
		m_handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					m_progress_bar.setVisibility(View.GONE);
					Bundle bundle_data = msg.getData();
					ArrayList list_news = bundle_data
							.getParcelableArrayList("list");
					// The page arrives as element 0 of a raw ArrayList. setData gives the adapter
					// the same list object that later pulls append to through m_news_info.
					m_news_info = (List<HttpTypeData.Info_List_Return>) list_news.get(0);
					m_news_adapter.setData(m_news_info);
					m_news_adapter.notifyDataSetChanged();
				}
			}
		};
		thread.start();

		// 设置下拉刷新监听
		m_lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Labels the pull with the current date and time in abbreviated form, then starts
				// the task for the next page.
				String label = DateUtils.formatDateTime(
						News_Tab_1_Fragment.this.getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_tab_fragment, container, false);
		return v;
	}

	/**
	 * Replaces the list that Refrush passes to the new adapter. The first page fetch replaces
	 * m_news_info again when it completes.
	 */
	public void setFragmentListData(List<HttpTypeData.Info_List_Return> newsInfo) {
		m_news_info = newsInfo;
	}
	
	/**
	 * classify selects the news category for every request, first page and pulls alike; name is
	 * only stored.
	 */
	public void SetArguments(int classify, String name)
	{
		m_classify = classify;
		mName = name;
	}

	// 在线程内部动态加载HTTP数据
	public class HttpDataThread_News extends Thread {
		private List<HttpTypeData.Info_List_Return> m_list_news;

		@Override
		public void run() {
			// m_news_info is reassigned here on the background thread, then sent to the handler,
			// which assigns it again on the main thread.
			m_news_info = getHttpData(m_classify, m_page);
			Message msg = new Message();
			msg.what = 1;
			Bundle data_bundle = new Bundle();
			ArrayList list = new ArrayList();
			list.add(m_news_info);
			data_bundle.putParcelableArrayList("list", list);
			msg.setData(data_bundle);
			m_handler.sendMessage(msg);
		}
	}

	// 定义一个新的内部类
	private class GetDataTask extends
			AsyncTask<Void, Void, List<HttpTypeData.Info_List_Return>> {

		@Override
		protected List<HttpTypeData.Info_List_Return> doInBackground(Void... params) {

			try {
				// Pauses 500 ms before the request; an interrupt only ends the wait early.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// This is a pre-increment: after Refrush sets m_page to 1, the first pull asks for
			// page 2. The page still advances when the request fails and an empty list comes back.
			return getHttpData(m_classify, ++m_page);
		}

		@Override
		protected void onPostExecute(List<HttpTypeData.Info_List_Return> result) {
			try {
				// Appends the page to the list last handed to the adapter, refreshes the rows and
				// ends the pull's refreshing state. Exceptions from these steps are caught and
				// ignored.
				m_news_info.addAll(result);
				m_news_adapter.notifyDataSetChanged();
				m_lv_news.onRefreshComplete();
			} catch (Exception e) {

			}

			super.onPostExecute(result);
		}
	}

	// 获取HTTP 资讯 数据
	private List<HttpTypeData.Info_List_Return> getHttpData(int classify, int page) {
		// Always returns a new list. It is empty when HttpGet throws, returns null or reports a
		// result other than "ok". Otherwise it holds every element of list_obj cast to
		// Info_List_Return, in order.
		HttpTypeData.Info_List_Param param = new HttpTypeData.Info_List_Param();
		List<HttpTypeData.Info_List_Return> news_info = new ArrayList<HttpTypeData.Info_List_Return>();
		HttpTypeData.ResultData res_data = null;
		param.classify = classify;
		param.page = page;
		try {
			res_data = m_helper.HttpGet(HttpHelper.TYPE_INFO_LIST, param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (res_data != null && "ok".equals(res_data.result)) {
			Log.i("zc", "Ok : " + res_data.list_obj.size());
			for (int i = 0; i < res_data.list_obj.size(); i++) {
				HttpTypeData.Info_List_Return info = (HttpTypeData.Info_List_Return) res_data.list_obj
						.get(i);
				news_info.add(info);
			}
		}
		return news_info;
	}
}
