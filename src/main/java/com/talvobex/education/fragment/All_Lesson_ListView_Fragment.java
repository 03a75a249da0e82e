/*
 * Shows a paged, searchable list of lessons in a pull-to-refresh list. When Wi-Fi is connected,
 * Refrush binds an adapter over m_lesson_info, creates the main-thread Handler, starts an
 * HttpDataThread for the first page and registers the pull, focus and key listeners; without Wi-Fi
 * only the retry button appears. Each HttpDataThread calls GetHttpData off the main thread and
 * posts the list to m_handler, which hands it to the adapter. Pulling at the bottom runs a
 * GetDataTask for the next page and appends to m_lesson_info. The Enter key, SetAllLessonData and
 * SetListViewNewData restart at page 1 and rely on Refrush having created m_handler.
 */
package com.talvobex.education.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talvobex.education.R;
import com.talvobex.education.adapter.LessonPictureAdapter;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.data.HttpTypeData.Lesson_List_Param;
import com.talvobex.education.data.HttpTypeData.My_lesson_Return;
import com.talvobex.education.data.HttpTypeData.ResultData;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;
import com.talvobex.education.http.HttpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class All_Lesson_ListView_Fragment extends Fragment 
{
	/**
	 * Built anew by each Refrush call over m_lesson_info. HttpDataThread results reach it through
	 * AddListData, while GetDataTask results are appended to m_lesson_info.
	 */
	private LessonPictureAdapter m_adapter;
	private PullToRefreshListView m_listView;
	
	private EditText m_edit_text_search;
	private Button m_no_wifi;

	private HttpHelper m_helper = new HttpHelper();
	/**
	 * The handler replaces this reference with each received list, so GetDataTask appends to
	 * whichever list it holds at that moment.
	 */
	private List<My_lesson_Return> m_lesson_info = new ArrayList<HttpTypeData.My_lesson_Return>();
	
	/**
	 * Created on the main thread in Refrush, so handleMessage runs there even though
	 * HttpDataThread posts from a worker thread.
	 */
	private Handler m_handler;
	private ProgressBar m_progress_bar;
	/**
	 * 1-based page number. New queries reset it to 1, and each GetDataTask constructor raises it
	 * by one.
	 */
	private int m_page = 1;
	/**
	 * Category code chosen through SetListViewNewData. It is null until one matches and again
	 * after SetAllLessonData.
	 */
	private String m_classify = null;
	private String m_name = null;
	/**
	 * False until the search box first gains focus. That first focus change clears the hint text
	 * and switches the text to black once.
	 */
	private Boolean m_is_select = false;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Views are found through the activity; onActivityCreated runs after onCreateView, so the
		// inflated layout is attached by now.
		m_edit_text_search = (EditText) getActivity().findViewById(R.id.all_lesson_et_search);
		m_progress_bar = (ProgressBar) getActivity().findViewById(R.id.allvf_progress_bar);
		m_listView = (PullToRefreshListView) getActivity().findViewById(R.id.allvf_lesson_refresh_listview);
		m_no_wifi = (Button)getActivity().findViewById(R.id.allvf_no_wifi);
		
		m_no_wifi.setClickable(true);
		// Focus goes to the list so that the search box does not start out focused.
		m_listView.setFocusable(true);
		m_listView.setFocusableInTouchMode(true);
		m_listView.requestFocus();
		
		// Only pulling up at the end of the list triggers onRefresh, so the refresh acts as "load
		// next page". The labels below set the footer proxy (not header, footer).
		m_listView.setMode(Mode.PULL_FROM_END);
		m_listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在努力加载中...");
		m_listView.getLoadingLayoutProxy(false, true).setPullLabel("加载成功");
		
		
		m_no_wifi.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping retries the check. With Wi-Fi still off the button stays. Otherwise
				// Refrush runs, creating a fresh adapter and handler.
				if (!HttpUtils.isWifi(getActivity()))
				{
					m_no_wifi.setVisibility(View.VISIBLE);
	                m_progress_bar.setVisibility(View.GONE);
	                m_listView.setVisibility(View.VISIBLE);
				}
				else
				{
					Refrush();
					m_no_wifi.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Only a Wi-Fi connection counts here; without it nothing is requested.
		if (!HttpUtils.isWifi(getActivity())) //判断WIFI是否连接
		{	
			m_no_wifi.setVisibility(View.VISIBLE);
            m_progress_bar.setVisibility(View.GONE);
            m_listView.setVisibility(View.VISIBLE);
		}
		else
		{
			Refrush();
		}
	}
	
	/**
	 * Fetches page m_page with no search term or category. On the first call that is page 1.
	 */
	private void Refrush()
	{
		m_adapter = new LessonPictureAdapter(getActivity(), m_lesson_info, R.layout.lesson_picture_listview_item);
		ListView actualListView = m_listView.getRefreshableView();
		actualListView.setAdapter(m_adapter);
		
		m_handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Only messages with what == 1 are handled. The bundle's "list" holds one element,
                // the lesson list itself.
                if (msg.what == 1)
                {
                	m_progress_bar.setVisibility(View.GONE);
                	ArrayList<Parcelable> list_lesson = msg.getData().getParcelableArrayList("list");
                	m_lesson_info = (List<My_lesson_Return>) list_lesson.get(0);
                	Log.i("zc", "All Lesson List Data : " + String.valueOf(m_lesson_info.size()));
                	
                	// The adapter's own AddListData decides how the new rows join earlier ones.
                	m_adapter.AddListData(m_lesson_info);
                	m_adapter.notifyDataSetChanged();
                }
            }
        };
		new HttpDataThread(null, null, m_page).start(); //开启HTTP GET 
        
        m_listView.setOnRefreshListener(new OnRefreshListener<ListView>()
        	{
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView)
				{
					// The footer shows the time of this pull as its last-updated label.
					String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    
                    String find = null;
			        // While the box still shows the hint text, no search term is sent, so the next
			        // page is unfiltered.
			        if(!m_edit_text_search.getText().toString().equals("搜索课程"))
			        {
			        	find = m_edit_text_search.getText().toString();
			        }
			        
                    // The search term, m_classify and the next m_page are captured now, on the main
                    // thread.
                    new GetDataTask(find).execute();
				}
			}
		);
        
        m_edit_text_search.setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if(m_is_select == false)
				{
					m_is_select = true;
					m_edit_text_search.setText("");
					m_edit_text_search.setTextColor(Color.BLACK);
				}
			}
        });
		
        m_edit_text_search.setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter produces both a down and an up event; acting only on ACTION_DOWN starts
				// one request per press.
				if ((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					Log.i("zc", "KeyCode Enter!!");
					// A new search starts again at page 1 but keeps the current category in
					// m_classify.
					m_page = 1;
					new HttpDataThread(m_edit_text_search.getText().toString(), m_classify, m_page).start(); //开启HTTP GET 
					
					//关闭软键盘
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard state. With the keyboard open after
					// typing, this hides it.
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Returning true consumes Enter so the EditText does not handle it as well.
					return true;
				}
				else
				{
					return false;
				}
			}
		});
        
	}
	
	/**
	 * Requests page 1 with no search term or classify and restores the grey hint text.
	 */
	public void SetAllLessonData()
	{
		m_page = 1;
		m_classify = null;
		new HttpDataThread(null, null, m_page).start(); //开启HTTP GET 
		m_edit_text_search.setTextColor(getResources().getColor(R.color.my_light_gray));
		m_edit_text_search.setText("搜索课程");
		// Focus moves back to the list, away from the search box.
		m_listView.setFocusable(true);
		m_listView.setFocusableInTouchMode(true);
		m_listView.requestFocus();
	}
	
	
	/**
	 * Matches name against the names in group's classify list. Each match sets m_name and
	 * m_classify and requests page 1. With no match, nothing is sent and the classify is left
	 * unchanged. group must be a valid index into Lesson_Classifylist_List_Data.
	 */
	public void SetListViewNewData(String name, String find, int group)
	{
		// Reset even when no name matches below.
		m_page = 1;
		// Each matching name starts its own request. With a name listed twice in the group, two
		// requests run and both post results.
		for(int i = 0; i < HttpRecvData.Lesson_Classifylist_List_Data.get(group).list_classify.size(); i++)
		{
			if(name.equals(HttpRecvData.Lesson_Classifylist_List_Data.get(group).list_classify.get(i).name))
			{
				Log.i("zc", "select update : " + HttpRecvData.Lesson_Classifylist_List_Data.get(group).list_classify.get(i).name);
				m_name = name;
				m_classify = HttpRecvData.Lesson_Classifylist_List_Data.get(group).list_classify.get(i).code;
				new HttpDataThread(find, m_classify, m_page).start();
			}
		}
		// The hint is restored whether or not a name matched.
		m_edit_text_search.setTextColor(getResources().getColor(R.color.my_light_gray));
		m_edit_text_search.setText("搜索课程");
		
		m_listView.setFocusable(true);
		m_listView.setFocusableInTouchMode(true);
		m_listView.requestFocus();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.all_lesson_list_view_fragment, container, false);
	}
	
	/**
	 * Captures find, classify and page when constructed on the main thread. run performs the
	 * request on this thread and posts one what == 1 message to m_handler.
	 */
	public class HttpDataThread extends Thread
    {
        private List<My_lesson_Return> m_list_lesson = new ArrayList<HttpTypeData.My_lesson_Return>();
        private String find = null;
        private String classify = null;
        private int page = 0;
        
        public HttpDataThread(String f, String c, int p)
        {
        	find = f;
        	classify = c;
        	page = p;
        }
        
        public void run()
        {
            // The user name is read from HttpRecvData.UserName at the time the request runs.
            m_list_lesson = GetHttpData(HttpRecvData.UserName, find, classify, page);
            
            Message msg = new Message();
            msg.what = 1;
			Bundle data_bundle = new Bundle();
			// The lesson list is wrapped as the single element of a raw ArrayList so it can travel
			// in the Bundle. The handler reads element 0 back.
			ArrayList list = new ArrayList();
			list.add(m_list_lesson);
			data_bundle.putParcelableArrayList("list", list);
			msg.setData(data_bundle);
            m_handler.sendMessage(msg);
        }
    }
	
	/**
	 * Never returns null. An exception from HttpGet is printed and gives an empty list, as does
	 * any result other than "ok". For example, an "ok" reply with 3 objects gives 3 lessons, and a
	 * failed request gives 0, so callers just add nothing.
	 */
	private List<My_lesson_Return> GetHttpData(String username, String find, String classify, int page)
	{
		List<My_lesson_Return> lesson_info = new ArrayList<HttpTypeData.My_lesson_Return>();
		
		Lesson_List_Param param = new Lesson_List_Param();
		param.username = username;
		param.find = find;
		param.classify = classify;
		param.page = page;
		ResultData res_data = null;
		try
		{
			res_data = m_helper.HttpGet(HttpHelper.TYPE_LESSON_LIST, param);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Writing "ok".equals(...) with the constant first keeps a null result field from
		// throwing.
		if(res_data != null && "ok".equals(res_data.result))
		{
			Log.i("zc", "Ok : " + res_data.list_obj.size());
			for(int i = 0; i < res_data.list_obj.size(); i++)
			{
				// Assumes every object in list_obj for TYPE_LESSON_LIST is a My_lesson_Return.
				My_lesson_Return info = (My_lesson_Return) res_data.list_obj.get(i);
				lesson_info.add(info);
			}
		}
		return lesson_info;
	}
	
	/**
	 * Loads the next page for a pull. The constructor runs on the main thread and snapshots the
	 * search term, category and page. The background step fetches with them, and onPostExecute
	 * appends the rows and closes the footer.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<My_lesson_Return>>
    {
		private String m_find = null;
		private String m_task_classify;
		private int m_task_page;
		
		public GetDataTask(String string)
		{
			m_find = string;
			// Copied now so a later SetListViewNewData cannot change the category of a request
			// already queued.
			m_task_classify = m_classify;
			m_task_page = ++m_page;
		}
        @Override
        protected List<My_lesson_Return> doInBackground(Void... params)
        {
            try
            {
                // The request waits half a second first; an interrupt just ends the wait early.
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {}
            
            // The pre-increment in the constructor means the first pull after page 1 asks for page
            // 2. The increment stays even when that page comes back empty.
            return GetHttpData(HttpRecvData.UserName, m_find, m_task_classify, m_task_page);
        }

        @Override
        protected void onPostExecute(List<My_lesson_Return> result)
        {
        	try
        	{
        		// Rows are appended before the adapter is notified, and the footer is reset after
        		// that.
        		m_lesson_info.addAll(result);
        		m_adapter.notifyDataSetChanged();
                m_listView.onRefreshComplete();
        	}
        	catch (Exception e)
			{
				
			}
            
            super.onPostExecute(result);
        }

    }
}
