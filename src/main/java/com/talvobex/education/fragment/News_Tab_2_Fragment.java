/*
 * Pages through one fixed news category with a single AsyncTask type used for both the first load
 * and every pull. doInBackground runs the request on a worker thread through getHttpData.
 * onPostExecute appends the result to m_news_info on the main thread and notifies the adapter
 * built over that same list. m_page is the only paging state and advances once per task.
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

/**
 * News tab fixed to classify 2. onActivityCreated starts the task that loads the first page, and
 * each pull at the bottom appends the next page.
 */
public class News_Tab_2_Fragment extends Fragment
{
	//定义变量
	private List<HttpTypeData.Info_List_Return>       m_news_info;
	private HttpHelper m_helper = new HttpHelper();
	private PullToRefreshListView m_lv_news;
	private NewsAdapter m_news_adapter;
	// 0 until GetDataTask has fetched page 1.
	private int m_page = 0;
	
	@Override 
	public void onActivityCreated (Bundle savedInstanceState) 
	{
	    super.onActivityCreated(savedInstanceState);
	    //获取服务器数据: page 1 comes from GetDataTask, off the main thread
	    m_news_info = new ArrayList<HttpTypeData.Info_List_Return>();
	    // m_news_info was just replaced by a new empty list, so any list set through
	    // setFragmentListData before this callback is discarded.
	    m_lv_news = (PullToRefreshListView)getActivity().findViewById(R.id.ntf_lw_news_container_2);	    	    
	     
	    //设置下拉刷新模式
	    m_lv_news.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	    //设置下拉后，显示的文字
	    m_lv_news.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在努力加载中...");
	    //松开刷新,显示的文字
	    m_lv_news.getLoadingLayoutProxy(false, true).setPullLabel("加载成功"); 
	    //把从服务器里面取得的数据加入ADAPTER
	    m_news_adapter = new NewsAdapter(this.getActivity(), m_news_info, R.layout.news_listview_item);
	    // The pull-to-refresh widget wraps a ListView, and the adapter is set on that inner view.
	    ListView actualListView = m_lv_news.getRefreshableView();
	    actualListView.setAdapter(m_news_adapter);	    
	    //设置下拉刷新监听
	    m_lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Sets the last-updated label to the current date and time, abbreviated, then
				// starts the task for the next page.
				String label = DateUtils.formatDateTime(
				News_Tab_2_Fragment.this.getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy() .setLastUpdatedLabel(label); 
				new GetDataTask().execute(); 
			}
	    });
	    // Starts the first load, which asks for page 1 because m_page is still 0.
	    new GetDataTask().execute();
	}
	
	@Override 
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.news_tab_2_fragment, container, false);	
		return v;	    
	}
		
	/**
	 * Replaces only the field. The adapter keeps the list it was built with, and onActivityCreated
	 * overwrites this field.
	 */
	public void setFragmentListData(List<HttpTypeData.Info_List_Return> newsInfo)
	{
		m_news_info = newsInfo;
	}
	
	//定义一个新的内部类
	private class GetDataTask extends AsyncTask<Void, Void, List<HttpTypeData.Info_List_Return>>
	 {
		 @Override
		 protected List<HttpTypeData.Info_List_Return> doInBackground(Void... params)
		 {

			 try
			 {
				 // A fixed 500 ms pause comes before each request; an interrupt ends it early and
				 // is ignored.
				 Thread.sleep(500);
			} catch (InterruptedException e)
			{
			}
			// Pre-increment: the task started in onActivityCreated asks for page 1, so the first pull
			// asks for page 2. The page count moves on even when the request fails.
			return getHttpData(2,++m_page);
		}

		@Override
		protected void onPostExecute(List<HttpTypeData.Info_List_Return> result)
		{
			try
			{
				// result is never null because getHttpData always returns a list. An empty page
				// adds nothing but still ends the refreshing state.
				m_news_info.addAll(result); 
				m_news_adapter.notifyDataSetChanged();
				m_lv_news.onRefreshComplete();
			}catch(Exception e)
			{
				
			}
			
			super.onPostExecute(result);
		}
	 }
	
	//获取HTTP 资讯 数据
	private List<HttpTypeData.Info_List_Return> getHttpData(int classify, int page)
	{
		// Always returns a fresh list. It is empty if HttpGet throws, yields null or reports a
		// result other than "ok". Otherwise it holds every element of list_obj cast to
		// Info_List_Return, in order. classify and page go straight into the request parameters.
		HttpTypeData.Info_List_Param param = new HttpTypeData.Info_List_Param();
		List<HttpTypeData.Info_List_Return> news_info = new ArrayList<HttpTypeData.Info_List_Return>();
		HttpTypeData.ResultData res_data = null;
		param.classify = classify;
		param.page = page;
		try
		{
			res_data = m_helper.HttpGet(HttpHelper.TYPE_INFO_LIST, param);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if(res_data != null && "ok".equals(res_data.result))
		{
			// Logs the size of the returned page under the tag zc.
			Log.i("zc","Ok : "+res_data.list_obj.size());
			for(int i=0;i<res_data.list_obj.size();i++)
			{
				HttpTypeData.Info_List_Return info = (HttpTypeData.Info_List_Return)res_data.list_obj.get(i);
				news_info.add(info);
			}
		}
		return news_info;
	}
}
