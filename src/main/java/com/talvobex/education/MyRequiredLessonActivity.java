/*
 * Shows a lesson list whose kind comes from the launching intent's "type" extra, titled with its
 * "name" extra. With wifi, Refrush binds a LessonPictureAdapter and starts HttpDataThread, which
 * runs GetHttpData off the UI thread and posts the outcome to m_handler. The handler hides the
 * progress bar and either appends the lessons or reveals the retry button. Without wifi the retry
 * button shows instead, and clicking it checks wifi again before refreshing. A returning result
 * code 1 with status "OK" for request 2001 also refreshes.
 */
package com.talvobex.education;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talvobex.education.adapter.LessonPictureAdapter;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.fragment.TopNavbarFragment_other;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;
import com.talvobex.education.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class MyRequiredLessonActivity extends FragmentActivity {
	private int m_type;
	private String m_name;
	private ListView m_listView;
	private ProgressBar m_progress_bar;
	private Button m_no_wifi;
	
	private HttpHelper m_helper = new HttpHelper();
	/**
	 * Starts empty and is replaced by each list the handler receives; each new adapter is created
	 * over the list held here at that moment.
	 */
	private List<HttpTypeData.My_lesson_Return> m_lesson_info = new ArrayList<HttpTypeData.My_lesson_Return>();
	private LessonPictureAdapter m_adapter; 
	
	private Handler m_handler; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_required_lesson);
		
    	//查找控件
    	m_listView = (ListView)findViewById(R.id.my_required_listview);
    	m_progress_bar = (ProgressBar)findViewById(R.id.amrl_progress_bar);
    	m_no_wifi = (Button)findViewById(R.id.amrl_no_wifi);
    	m_no_wifi.setClickable(true);
    	
    	//获取传递过来的数据
    	Intent intent = getIntent();
    	m_name = intent.getStringExtra("name");
    	// Defaults to 0 when the extra is missing; a value matching none of the three list types
    	// gives an empty list without any request.
    	m_type = intent.getIntExtra("type",0);
    	
    	//设置Title
    	final TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
    	m_fragment_top_navbar.setTopNavbarName(m_name);
    	getSupportFragmentManager().beginTransaction().add(R.id.fragment_my_required_container,m_fragment_top_navbar).commit();
    	
    	//监听
    	m_no_wifi.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View arg0) 
			{
				
				// If there is still no wifi, the retry button stays visible; with wifi the list is
				// reloaded and the button hidden.
				if(HttpUtils.isWifi(getApplicationContext()) == false)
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
    	
    	if(HttpUtils.isWifi(getApplicationContext()) == false)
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
     * 刷新数据
     */
    private void Refrush()
    {
			
		//适配器
		m_adapter = new LessonPictureAdapter(MyRequiredLessonActivity.this,m_lesson_info,R.layout.lesson_picture_listview_item);
		m_listView.setAdapter(m_adapter);
		// A Handler built without a Looper binds to the calling thread, here the UI thread, so
		// handleMessage can touch views. Each refresh replaces this field, and a running thread
		// reads it only when sending, so its message goes to the newest handler.
		m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what==1)
				{
					//刷新
					m_progress_bar.setVisibility(View.GONE);
				
					ArrayList list_lesson = msg.getData().getParcelableArrayList("list");
					// HttpDataThread always wraps its result in a one-element list, so a null
					// first element means GetHttpData reported a failed request.
					if(list_lesson.get(0) == null)
					{
						m_no_wifi.setVisibility(View.VISIBLE);   //请求失败，点击重试
						return;
					}
					m_lesson_info = (List<HttpTypeData.My_lesson_Return>) list_lesson.get(0);
					Log.i("zc","我得必修课 : " + String.valueOf(m_lesson_info.size()));
					// The adapter is fed through AddListData rather than rebuilt, then told to
					// redraw.
					m_adapter.AddListData(m_lesson_info);
					m_adapter.notifyDataSetChanged();
				}
			}
		};
		//Http获取数据
		new HttpDataThread(m_type).start();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_required_lesson, menu);
		return true;
	}
	
	/**
     * Http请求数据
     * @param itype类型
     * @return 返回列表，请求失败时为null
     */
    private List<HttpTypeData.My_lesson_Return> GetHttpData(int itype)
    {
 	    HttpTypeData.My_Lesson_Param param = new HttpTypeData.My_Lesson_Param();
 	    List<HttpTypeData.My_lesson_Return> lesson_info = new ArrayList<HttpTypeData.My_lesson_Return>();
 	    param.username = HttpRecvData.UserName;
 	
 	    HttpTypeData.ResultData res_data = null;
 	        
 	    // Each known type issues the same request with only the type constant changing; an
 	    // exception is logged and leaves res_data null.
 	    switch(itype)
 	    {
 		    case HttpHelper.TYPE_LIST_WITH_ATTENTION:
 			{
 				try {
 					res_data = m_helper.HttpGet(HttpHelper.TYPE_LIST_WITH_ATTENTION, param);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 				break;
 			}
 		    case HttpHelper.TYPE_LIST_WITH_REQUIRED:
 			{
 				try {
 					res_data = m_helper.HttpGet(HttpHelper.TYPE_LIST_WITH_REQUIRED, param);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 				break;
 			}
 		    case HttpHelper.TYPE_LIST_WITH_GENERALLY:
 			{
 				try {
 					res_data = m_helper.HttpGet(HttpHelper.TYPE_LIST_WITH_GENERALLY, param);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 				break;
 			}
 	        default:
 			{
 				return lesson_info;   //无此类型，不请求
 			}
 	    }
 	    // Null signals failure, while an empty list means no request was made or the server did
 	    // not answer "ok"; the handler tells these apart by its null check.
 	    if(res_data == null || res_data.result == null)
 	    {
 	    	return null;   //请求失败
 	    }
 	    else
 	    {
 		    //判断返回数据
 	        if(res_data.result.equals("ok"))
 	        {
 	    	    Log.i("zc","Ok : " + res_data.list_obj.size());
 	    	
 	    	    // Every item in list_obj is cast to My_lesson_Return.
 	    	    for(int i=0;i<res_data.list_obj.size();i++)
 	    	    {
 	    		    HttpTypeData.My_lesson_Return info = (HttpTypeData.My_lesson_Return) res_data.list_obj.get(i);
 	    		    lesson_info.add(info);
 	    	    }
	        }
 	    }
 	    return lesson_info;
    }
	
	
    /**
     * 线程
     */
    public class HttpDataThread extends Thread
    {
    	private int itype;
    	private List<HttpTypeData.My_lesson_Return> m_list_lesson=new ArrayList<HttpTypeData.My_lesson_Return>();
    	public HttpDataThread(int itype)
    	{
    		this.itype = itype;
    	}
    	
    	@Override
    	public void run()
    	{
    		//1.Http请求数据
    		m_list_lesson = GetHttpData(itype);
    		
    		//2.子线程传递消息通知UI线程
    		Message msg = new Message();
    		msg.what = 1;
    		Bundle data = new Bundle();
    		ArrayList list = new ArrayList();
    		list.add(m_list_lesson);

    		data.putParcelableArrayList("list",list);
    		msg.setData(data);
    		
    		//3.更新UI
    		m_handler.sendMessage(msg);
    	} 
    } 
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        if (keyCode == KeyEvent.KEYCODE_BACK){  
			finish();
			overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
        }  
        return super.onKeyDown(keyCode, event);  
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 with status "OK" matches what LoginActivity returns on success, so a login
		// finished from request 2001 reloads the list.
		if(resultCode == 1)
		{
			if(requestCode == 2001)
			{
				if(data.getStringExtra("status").equals("OK"))
				{
					Refrush();
				}
			}
		}
	}
}
