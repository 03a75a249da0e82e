/*
 * Shows a lesson's discussion list and opens the question screen for that lesson.
 * onActivityCreated binds the adapter to the list view, creates a main-thread handler and starts
 * HttpDataThread. The thread fetches discussions for m_lesson_code in the background and posts
 * them back inside a Bundle. setLessonCode must come before onActivityCreated, and SetLessonInfo
 * before the button is tapped, because both values are read later. RefrushHttpData repeats the
 * fetch through the same handler.
 */
package com.talvobex.education.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.talvobex.education.LessonDiscussQuestionActivity;
import com.talvobex.education.R;
import com.talvobex.education.adapter.MyDiscussAdapter;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.http.HttpRecvData;

import java.util.ArrayList;
import java.util.List;

public class LessonDiscussTab3Fragment extends Fragment implements View.OnClickListener
{
	//定义变量
	private Handler       m_handler;
	private String        m_lesson_code;
	private Context       m_super_context;
	private Button        m_btn_question;
	private ListView      m_listView;
	private int 		  m_check_contentID;
	
	private List<HttpTypeData.Lesson_Discuss_List_Return> m_discuss_list = new ArrayList<HttpTypeData.Lesson_Discuss_List_Return>();
	private MyDiscussAdapter m_adapter;
	private HttpTypeData.Lesson_Info_Return m_lesson_info;
	
	@Override 
	public void onActivityCreated (Bundle savedInstanceState) 
	{
	    super.onActivityCreated(savedInstanceState);
	    
	    m_btn_question = (Button)getActivity().findViewById(R.id.ldtf_btn_question);
	    m_listView     = (ListView)getActivity().findViewById(R.id.ldtf_lv_list_question);
	    
	    // The code is captured when the thread is built, so setLessonCode must run before this
	    // callback or the first fetch uses null.
	    HttpDataThread thread = new HttpDataThread(m_lesson_code);
	    
	    m_adapter = new MyDiscussAdapter(getActivity(), m_discuss_list, R.layout.my_discuss_item);
	    m_listView.setAdapter(m_adapter);
	    //添加事件
	    m_btn_question.setOnClickListener(this);
	    
	    //处理子线程发送过来的消息
	    m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 1)
				{
					Bundle bundle_data = msg.getData();
					// The thread wraps the whole result list as element 0 of a raw ArrayList, so
					// element 0 is cast back to the typed list.
					ArrayList list_lesson = bundle_data.getParcelableArrayList("list");
					m_discuss_list = (List<HttpTypeData.Lesson_Discuss_List_Return>) list_lesson.get(0);
					m_adapter.AddListData(m_discuss_list);
					m_adapter.notifyDataSetChanged();
				}	
			}	
		};
	    thread.start();
	}
	
	public void setLessonCode(String code)
	{
		m_lesson_code = code;
	}
	
	@Override 
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.lesson_discuss_tab3_fragment, container, false);			
	    return v;	    
	}
	
	@Override
	public void onClick(View v)
	{
		// Passes the lesson's code and name to the question screen. The activity, not this
		// fragment, starts it with request code 6, so the result goes to the host activity.
		Intent i = new Intent(getActivity(), LessonDiscussQuestionActivity.class);
		i.putExtra("code", m_lesson_code);
		i.putExtra("name", m_lesson_info.name);
		getActivity().startActivityForResult(i, 6);	
		getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
	}
	
	public void SetLessonInfo(HttpTypeData.Lesson_Info_Return info)
	{
		m_lesson_info = info;
	}
	
	/**
	 * Starts another fetch with the current code. The reply reaches the handler created in
	 * onActivityCreated, so this must not run before that callback.
	 */
	public void RefrushHttpData()
	{
		HttpDataThread thread = new HttpDataThread(m_lesson_code);
	    thread.start();
	}
	
	public class HttpDataThread extends Thread
	{
		private List<HttpTypeData.Lesson_Discuss_List_Return> list_lesson = new ArrayList<HttpTypeData.Lesson_Discuss_List_Return>();
		private String code;		
		
		public HttpDataThread(String code)
		{
			this.code = code;
		}
		
		public void run()
		{
			try
			{
				// If this call throws, list_lesson keeps its empty initial list, and that empty
				// list is what gets posted.
				list_lesson = HttpRecvData.GetDiscussByCode(this.code);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// The handler acts only on what == 1.
			Message msg = new Message();
			msg.what = 1;
			Bundle data_bundle = new Bundle();
			ArrayList list = new ArrayList();
			list.add(list_lesson);
			data_bundle.putParcelableArrayList("list", list);
			msg.setData(data_bundle);
			m_handler.sendMessage(msg);
		}	
	}
}
