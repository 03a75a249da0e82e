/*
 * Loads the sections of one lesson on a worker thread, orders them as a two-level outline and
 * shows the same ordered list in two ListViews, "online" and "download". Two buttons switch which
 * list is visible. setLessonCode must run before onActivityCreated, because both adapters and the
 * first fetch take m_lesson_code there. HttpDataThread posts the raw sections to m_handler, which
 * splits them by layer, sorts each layer by id and rebuilds the list with children after their
 * parent. RefrushHttpData repeats the fetch and needs the handler created in onActivityCreated.
 */
package com.talvobex.education.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;

import com.talvobex.education.R;
import com.talvobex.education.adapter.LessonChapterTab2Adapter_download;
import com.talvobex.education.adapter.LessonChapterTab2Adapter_online;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.data.HttpTypeData.Lesson_Sections_Return;
import com.talvobex.education.http.HttpRecvData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LessonChapterTab2Fragment extends Fragment implements OnClickListener 
{
	private ListView m_lv_chapter_info_online;
	private ListView m_lv_chapter_info_download;
	/**
	 * Both adapters are constructed over this same list object.
	 */
	private List<Lesson_Sections_Return> m_list_lesson_sections = new ArrayList<HttpTypeData.Lesson_Sections_Return>();
	private Handler m_handler;
	private LessonChapterTab2Adapter_online m_adapter_online;
	private LessonChapterTab2Adapter_download m_adapter_download;
	private Button m_btn_online;
	private Button m_btn_download;
	/**
	 * Strings are passed by value of reference, so calling setLessonCode after onActivityCreated
	 * changes later fetches but not the code the adapters already received.
	 */
	private String m_lesson_code;
	private String m_lesson_name;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		m_btn_online = (Button) getActivity().findViewById(R.id.lctf_btn_online);
		m_btn_download = (Button) getActivity().findViewById(R.id.lctf_btn_download);
		m_lv_chapter_info_online = (ListView) getActivity().findViewById(R.id.lctf_lv_online);
		m_lv_chapter_info_download = (ListView) getActivity().findViewById(R.id.lctf_lv_download);
		
		m_btn_online.setOnClickListener(this);
		m_btn_download.setOnClickListener(this);	
		
		
		m_adapter_online = new LessonChapterTab2Adapter_online(getActivity(), m_list_lesson_sections, m_lesson_code);
		m_lv_chapter_info_online.setAdapter(m_adapter_online);
		
		m_adapter_download = new LessonChapterTab2Adapter_download(getActivity(), m_list_lesson_sections, m_lesson_code, m_lesson_name);
		m_lv_chapter_info_download.setAdapter(m_adapter_download);
		
		// The starting look matches the online branch of onClick, with the download list hidden.
		m_btn_online.setBackgroundResource(R.drawable.btn_leftbtn_pre);
		m_btn_online.setTextColor(getResources().getColor(R.color.my_white));
		m_btn_download.setBackgroundResource(R.drawable.btn_rightbtn);
		m_btn_download.setTextColor(getResources().getColor(R.color.my_blue));
		m_lv_chapter_info_online.setVisibility(View.VISIBLE);
		m_lv_chapter_info_download.setVisibility(View.INVISIBLE);
		
		m_handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {
                	ArrayList<Parcelable> list_lesson = msg.getData().getParcelableArrayList("list");
                	// The field now refers to the received list, which is split, cleared and
                	// refilled below in outline order.
                	m_list_lesson_sections = (List<Lesson_Sections_Return>) list_lesson.get(0);
                	
                	List<Lesson_Sections_Return> layer_one = new ArrayList<Lesson_Sections_Return>();
                	List<Lesson_Sections_Return> layer_two = new ArrayList<Lesson_Sections_Return>();
                	
                	
                	// Sections whose layer is neither 1 nor 2 are left out of the rebuilt list.
                	for(int i = 0; i < m_list_lesson_sections.size(); i++)
                	{
                		if(m_list_lesson_sections.get(i).layer == 1)
                		{
                			layer_one.add(m_list_lesson_sections.get(i));
                		}
                		else if(m_list_lesson_sections.get(i).layer == 2)
                		{
                			layer_two.add(m_list_lesson_sections.get(i));
                		}
                	}
                	
                	Comparator comp = new SortComparator();
                	Collections.sort(layer_one,comp);
                	Collections.sort(layer_two,comp);
                	
                	// Safe to clear here because layer_one and layer_two already hold every kept
                	// element.
                	m_list_lesson_sections.clear();
                
                	// each layer-one section is followed by its layer-two children
                	for(int i = 0; i < layer_one.size(); i++)
                	{
                		// Example: layer one ids 3 and 1 sort to 1, 3; children (id 5, parent 1)
                		// and (id 4, parent 3) sort to 4, 5. The result is 1, 5, 3, 4.
                		m_list_lesson_sections.add(layer_one.get(i));
                		for(int j = 0; j < layer_two.size(); j++)
                    	{
                    		// A layer-two section whose parent_id matches no layer-one id is
                    		// dropped.
                    		if(layer_one.get(i).id == layer_two.get(j).parent_id)
                    		{
                    			m_list_lesson_sections.add(layer_two.get(j));
                    		}
                    	}
                	}
                	
                	// Both adapters receive the same ordered list.
                	m_adapter_online.AddListData(m_list_lesson_sections);
					m_adapter_online.notifyDataSetChanged();
					m_adapter_download.AddListData(m_list_lesson_sections);
					m_adapter_download.notifyDataSetChanged();
				}
            }
        };
		new HttpDataThread(m_lesson_code).start();
		
	}
	
	public void setLessonCode(String code, String name)
	{
		m_lesson_code = code;
		m_lesson_name = name;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.lesson_chapter_tab2_fragment, container, false);
	}

	@Override
	public void onClick(View v)
	{
		// Each button highlights itself, dims the other and slides its list in while the other
		// slides out.
		switch (v.getId())
		{
			case R.id.lctf_btn_online:
				m_btn_online.setBackgroundResource(R.drawable.btn_leftbtn_pre);
				m_btn_online.setTextColor(getResources().getColor(R.color.my_white));
				m_btn_download.setBackgroundResource(R.drawable.btn_rightbtn);
				m_btn_download.setTextColor(getResources().getColor(R.color.my_blue));
	            
				// The animation is attached before the visibility change so it plays as the list
				// is shown or hidden.
				m_lv_chapter_info_online.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_left_in));
	            m_lv_chapter_info_online.setVisibility(View.VISIBLE);
	            m_lv_chapter_info_download.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_right_out));
	            m_lv_chapter_info_download.setVisibility(View.INVISIBLE);
				break;
				
			case R.id.lctf_btn_download:
				m_btn_online.setBackgroundResource(R.drawable.btn_leftbtn);
				m_btn_online.setTextColor(getResources().getColor(R.color.my_blue));
				m_btn_download.setBackgroundResource(R.drawable.btn_rightbtn_pre);
				m_btn_download.setTextColor(getResources().getColor(R.color.my_white));
				
				m_lv_chapter_info_online.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_left_out));
	            m_lv_chapter_info_online.setVisibility(View.INVISIBLE);
	            m_lv_chapter_info_download.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_right_in));
	            m_lv_chapter_info_download.setVisibility(View.VISIBLE);
				break;
		}
		
	}
	
	public class HttpDataThread extends Thread
    {
        private List<Lesson_Sections_Return> list_lesson = new ArrayList<HttpTypeData.Lesson_Sections_Return>();
        private String code;
        
        public HttpDataThread(String code)
        {
        	this.code = code;
        }
        
        public void run()
        {
            try
			{
				// If this throws, list_lesson stays the empty default, and a message is still
				// posted with no sections.
				list_lesson = HttpRecvData.GetLessonSectionByCode(code);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
            
            Message msg = new Message();
            msg.what = 1;
			Bundle data_bundle = new Bundle();
			ArrayList list = new ArrayList();
			list.add(list_lesson);
			data_bundle.putParcelableArrayList("list", list);
			msg.setData(data_bundle);
            // Requires m_handler from onActivityCreated.
            m_handler.sendMessage(msg);
        }
    }
	
	/**
	 * Fetches again with the current m_lesson_code and rebuilds both lists when the reply arrives.
	 */
	public void RefrushHttpData()
	{
		new HttpDataThread(m_lesson_code).start();
	}
	
	/**
	 * Orders sections by ascending id.
	 */
	public class SortComparator implements Comparator
	{
		@Override
		public int compare(Object lhs, Object rhs)
		{
			Lesson_Sections_Return p1 = (Lesson_Sections_Return) lhs;
			Lesson_Sections_Return p2 = (Lesson_Sections_Return) rhs;
			// Example: ids 7 and 3 give 4, a positive result, so id 3 sorts first.
			return p1.id - p2.id;
		}
    }

}
