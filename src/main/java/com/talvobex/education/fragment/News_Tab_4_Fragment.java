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

/**
 * Shows news of classify 4 in a pull-to-refresh list. Pulling up from the bottom fetches the next
 * page and appends it to the rows already shown.
 */
public class News_Tab_4_Fragment extends Fragment {

	private PullToRefreshListView m_lv_news;
	private List<HttpTypeData.Info_List_Return> m_news_info;
	private NewsAdapter m_news_adapter;

	private HttpHelper m_helper = new HttpHelper();
	// 0 until GetDataTask has fetched page 1.
	private int m_page = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter starts with this empty list. GetDataTask, started below, appends page 1 to
		// it off the main thread.
		m_news_info = new ArrayList<>();
		m_lv_news = (PullToRefreshListView) this.getActivity().findViewById(R.id.ntf_lw_news_container_4);

		// Only a pull from the end triggers onRefresh, so the labels below are set on the end
		// loading layout alone.
		m_lv_news.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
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

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				new GetDataTask().execute();
			}
		});
		new GetDataTask().execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_tab_4_fragment, container, false);
	}

	/**
	 * This only swaps the field. Any value set before onActivityCreated is replaced there by a
	 * new empty list.
	 */
	public void setFragmentListData(List<HttpTypeData.Info_List_Return> news_info) {
		this.m_news_info = news_info;
	}

	/**
	 * Always returns a new list and never null. Every entry in list_obj is cast to
	 * Info_List_Return.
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

		// Only an exact, case-sensitive "ok" keeps the items. A null response or any other result
		// yields an empty list.
		if (res_data != null && "ok".equals(res_data.result)) {
			Log.i("zc", "Ok : " + res_data.list_obj.size());

			for (int i = 0; i < res_data.list_obj.size(); i++) {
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
				// The half-second wait runs off the UI thread. An interrupt just cuts the wait
				// short.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// Pre-increment: the first task asks for page 1 and each pull for the page after.
			return getHttpData(4, ++m_page);
		}

		@Override
		protected void onPostExecute(List<HttpTypeData.Info_List_Return> result) {
			// This runs on the UI thread. Any exception is swallowed, and onRefreshComplete is
			// then skipped too.
			try {
				// Call onRefreshComplete when the list has been refreshed.
				m_news_info.addAll(result);

				m_news_adapter.notifyDataSetChanged();
				m_lv_news.onRefreshComplete();
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}

}
