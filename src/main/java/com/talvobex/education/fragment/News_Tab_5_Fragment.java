/*
 * Shows news of classify 5 in a pull-to-refresh list that loads one page at a time.
 * onActivityCreated binds an empty list to a NewsAdapter and starts a GetDataTask, and each pull
 * from the bottom starts another. Each task waits, fetches the next page through getHttpData on a
 * worker thread, then on the main thread appends the rows, notifies the adapter and ends the
 * loading animation. m_page is the counter the tasks advance, and m_news_info is the list the
 * adapter and the tasks share.
 */
package com.talvobex.education.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvobex.education.R;
import com.talvobex.education.adapter.NewsAdapter;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.http.HttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class News_Tab_5_Fragment extends Fragment {

	private PullToRefreshListView m_lv_news;
	/**
	 * The adapter holds this same list object, and rows reach it only by appending in
	 * onPostExecute, followed by notifyDataSetChanged.
	 */
	private List<HttpTypeData.Info_List_Return> m_news_info;
	private NewsAdapter m_news_adapter;

	private HttpHelper m_helper = new HttpHelper();
	// 0 until GetDataTask has fetched page 1.
	private int m_page = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is built from this empty list. GetDataTask, started below, appends page 1
		// to it off the main thread.
		m_news_info = new ArrayList<>();
		m_lv_news = (PullToRefreshListView) this.getActivity().findViewById(R.id.ntf_lw_news_container_5);

		// Only the bottom pull is enabled, so every refresh loads the next page instead of
		// reloading page 1.
		m_lv_news.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The (false, true) arguments pick the end loading layout, the one this mode shows.
		m_lv_news.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在努力加载中...");
		m_lv_news.getLoadingLayoutProxy(false, true).setPullLabel("加载成功");

		m_news_adapter = new NewsAdapter(getActivity(), m_news_info, R.layout.news_listview_item);

		ListView actualListView = m_lv_news.getRefreshableView();
		actualListView.setAdapter(m_news_adapter);

		m_lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// The last-updated label shows the date and time of this pull.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				new GetDataTask().execute();
			}
		});
		// Loads page 1 on creation, without any pull.
		new GetDataTask().execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_tab_5_fragment, container, false);
	}

	/**
	 * A value set before onActivityCreated is replaced there by a new empty list.
	 */
	public void setFragmentListData(List<HttpTypeData.Info_List_Return> news_info) {
		this.m_news_info = news_info;
	}

	/**
	 * Runs on the worker thread. It returns a new list, which is empty when the request throws or
	 * the result is not "ok", so the caller can append it without checks. Example: getHttpData(5,
	 * 2) sends classify 5 and page 2, and returns that page's rows in server order.
	 */
	private List<HttpTypeData.Info_List_Return> getHttpData(int classify, int page) {
		HttpTypeData.Info_List_Param param = new HttpTypeData.Info_List_Param();
		List<HttpTypeData.Info_List_Return> news_info = new ArrayList<>();

		param.classify = classify;
		param.page = page;
		HttpTypeData.ResultData res_data = null;
		try {
			res_data = m_helper.HttpGet(HttpHelper.TYPE_INFO_LIST, param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Putting the literal first keeps a null result field from throwing.
		if (res_data != null && "ok".equals(res_data.result)) {
			Log.i("zc", "Ok : " + res_data.list_obj.size());

			for (int i = 0; i < res_data.list_obj.size(); i++) {
				// list_obj elements are cast one by one to the news row type.
				HttpTypeData.Info_List_Return info = (HttpTypeData.Info_List_Return) res_data.list_obj.get(i);
				news_info.add(info);
			}
		}
		return news_info;
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<HttpTypeData.Info_List_Return>> {

		@Override
		protected List<HttpTypeData.Info_List_Return> doInBackground(Void... params) {
			try {
				// Delay before each request; an interrupt only cuts the wait short.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// Pre-increment: the first task asks for page 1 and each pull for the page after.
			return getHttpData(5, ++m_page);
		}

		@Override
		protected void onPostExecute(List<HttpTypeData.Info_List_Return> result) {
			try {
				// Call onRefreshComplete when the list has been refreshed.
				m_news_info.addAll(result);

				m_news_adapter.notifyDataSetChanged();
				// Needed after every task, even with an empty result, to end the loading animation
				// that the pull started.
				m_lv_news.onRefreshComplete();
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}

}
