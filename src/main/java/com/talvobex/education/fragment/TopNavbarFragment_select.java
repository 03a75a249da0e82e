/*
 * Runs a top bar whose title button opens and closes a lesson selection panel over a list. On
 * activity creation it finds or adds a LessonSelectFragment in the select container and registers
 * itself as that fragment's listener. Pressing the title and receiving onListViewSelected both
 * switch between the two containers with animations, and m_SelectIsShow records which one is
 * showing. Selections are passed on to the AllLessonSelectListenerEx2 given to setSelectListener,
 * when one has been set.
 */
package com.talvobex.education.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.talvobex.education.R;
import com.talvobex.education.listener.AllLessonSelectListenerEx;
import com.talvobex.education.listener.AllLessonSelectListenerEx2;

public class TopNavbarFragment_select extends Fragment implements AllLessonSelectListenerEx {
	
	private String m_main_name;
	private Button m_btn_select;
	private ImageButton m_ibtn_back;
	
	private Fragment m_fragment;
	private FrameLayout m_layout_select;
	private FrameLayout m_layout_listview;
	private ViewGroup.LayoutParams m_Params;
	
	private AllLessonSelectListenerEx2 m_listener_select;
	
	/**
	 * false means the list container is in front. Each toggle in the title click and in
	 * onListViewSelected flips it.
	 */
	private boolean m_SelectIsShow = false;
	
	/**
	 * Stores the name and shows it on the title button if the button has been found. Otherwise
	 * onActivityCreated applies the stored name.
	 */
	public void setTopNavbarName(String name){
		this.m_main_name = name;
		if(this.m_btn_select != null){
			m_btn_select.setText(m_main_name);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		m_ibtn_back = (ImageButton) this.getActivity().findViewById(R.id.tnfs_btn_back);
		m_btn_select = (Button) this.getActivity().findViewById(R.id.tnfs_btn_title);
		
		m_btn_select.setText(m_main_name);
		
		m_layout_select = (FrameLayout) this.getActivity().findViewById(R.id.fragment_lesson_select_container);
		m_layout_listview = (FrameLayout) this.getActivity().findViewById(R.id.fragment_lesson_container_listview);
		
		m_Params = m_layout_select.getLayoutParams();
		
		// After a recreation the restored select fragment is reused, so it is not added twice.
		m_fragment = this.getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_lesson_select_container);
		// commit is asynchronous, so the add happens after this method returns, but the new
		// reference can take the listener right away.
		if (m_fragment == null) {
			m_fragment = new LessonSelectFragment();
			FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_lesson_select_container, m_fragment).commit();
		}

		((LessonSelectFragment) m_fragment).setSelectListener(this);
		
		m_ibtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		
		m_btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening sets animations on both containers, makes the select container visible
				// and the list invisible, then shows the select fragment.
				if(m_SelectIsShow == false){
					m_layout_select.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_select_down));
					m_layout_listview.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bae_slide_bottom_out));
					m_layout_select.setVisibility(View.VISIBLE);
					m_layout_listview.setVisibility(View.INVISIBLE);
					
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.show(m_fragment).commit();
					m_SelectIsShow = true;
				}else{
					m_layout_listview.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_bottom_in));
					m_layout_select.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_select_up));
					m_layout_listview.setVisibility(View.VISIBLE);
					m_layout_select.setVisibility(View.INVISIBLE);
					
					getActivity().getSupportFragmentManager().beginTransaction();
					
					m_SelectIsShow = false;
				}
			}
		});
	}
	
	/**
	 * May stay null; onListViewSelected checks for that before forwarding.
	 */
	public void setSelectListener(AllLessonSelectListenerEx2 listener2){
		this.m_listener_select = listener2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.top_navbar_fragment_select, container, false);
	}
	
	/**
	 * Called when an item is picked in the selection panel. The value is forwarded first, then the
	 * panel toggles the same way a title click does. Example: with m_SelectIsShow true, a pick
	 * shows the list again and sets the flag to false.
	 */
	@Override
	public void onListViewSelected(String value){
		if(m_listener_select != null){
			m_listener_select.onListViewSelected(value);
		}
		
		// This repeats the title-click toggle, so a change to one branch must be made in both
		// places to keep m_SelectIsShow matching what is on screen.
		if(m_SelectIsShow == false){
			m_layout_select.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_select_down));
			m_layout_listview.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bae_slide_bottom_out));
			m_layout_select.setVisibility(View.VISIBLE);
			m_layout_listview.setVisibility(View.INVISIBLE);
			
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.show(m_fragment).commit();
			m_SelectIsShow = true;
		}else{
			m_layout_listview.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_bottom_in));
			m_layout_select.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_select_up));
			m_layout_listview.setVisibility(View.VISIBLE);
			m_layout_select.setVisibility(View.INVISIBLE);
			
			getActivity().getSupportFragmentManager().beginTransaction();
			
			m_SelectIsShow = false;
		}
	}

}
