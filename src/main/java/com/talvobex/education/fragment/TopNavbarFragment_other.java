/*
 * Runs a secondary screen's top bar with a title and a back button that finishes the activity with
 * a slide-out exit animation. The title can be set before or after onActivityCreated.
 * setTopNavbarName stores it and writes it only once the text view has been found, and
 * onActivityCreated writes the stored name.
 */
package com.talvobex.education.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvobex.education.R;

public class TopNavbarFragment_other extends Fragment {
	private String m_name;
	private ImageButton m_ibtn_back;
	private TextView m_textview;
	
	public void setTopNavbarName(String name){
		this.m_name = name;
		if(this.m_textview != null){
			m_textview.setText(m_name);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		m_ibtn_back = (ImageButton) getActivity().findViewById(R.id.tnf_btn_back);
		super.onActivityCreated(savedInstanceState);
		
		ImageButton button = (ImageButton)this.getActivity().findViewById(R.id.tnf_btn_back);
		// Both lookups use the same id, so the listener set further down replaces this empty one.
		button.setOnClickListener(new OnClickListener());
		
		
		m_textview = (TextView)this.getActivity().findViewById(R.id.tv_top_navbar_other_name);
		
		m_textview.setText(m_name);
		m_ibtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
				// overridePendingTransition takes the enter animation first and the exit animation
				// second, so base_slide_right_out plays on this closing activity.
				getActivity().overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.top_navbar_fragment_other, container, false);
	}
	
	class OnClickListener implements android.view.View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
		}
	}


}
