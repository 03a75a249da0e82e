/*
 * Lists lesson categories from the shared HttpRecvData list. The adapter reports a tapped category
 * to this fragment, which relays the string to the listener registered through setSelectListener.
 */
package com.talvobex.education.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvobex.education.R;
import com.talvobex.education.adapter.LessonSelectAdapter;
import com.talvobex.education.http.HttpRecvData;
import com.talvobex.education.listener.AllLessonSelectListener;
import com.talvobex.education.listener.AllLessonSelectListenerEx;

public class LessonSelectFragment extends Fragment implements AllLessonSelectListener
{		
	//定义变量
    private ListView m_listView;	
	private AllLessonSelectListenerEx m_listener_Ex;
	
	@Override 
	public void onActivityCreated (Bundle savedInstanceState) 
	{
	    super.onActivityCreated(savedInstanceState);
	    
	    m_listView = (ListView)getActivity().findViewById(R.id.lsf_listview_container);
	    // The adapter is bound to the static category list in HttpRecvData, so this fragment makes
	    // no request of its own.
	    LessonSelectAdapter adapter = new LessonSelectAdapter(getActivity(), HttpRecvData.Lesson_Classifylist_List_Data, R.layout.lesson_select_listview_item);
	    m_listView.setAdapter(adapter);
	    adapter.setSelectListener(this);
	}	
	
	@Override 
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
	   View v = inflater.inflate(R.layout.lesson_select_fragment, container, false);
	   return v;
	}
	
	public void setSelectListener(AllLessonSelectListenerEx listener)
	{
		m_listener_Ex = listener;
	}
		
	@Override
	public void onListViewSelected(String str)
	{
		// With no listener registered the selection is dropped. The check runs on every tap, so
		// the listener may be set at any time.
		if(m_listener_Ex != null)
		{
			m_listener_Ex.onListViewSelected(str);
		}	
	}


}
