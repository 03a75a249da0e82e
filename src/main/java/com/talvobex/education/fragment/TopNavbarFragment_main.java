/*
 * Sets up the main screen's top bar with a fixed title and two image buttons that toggle the left
 * and right panes of a SlidingLayout. The fragment itself is the click listener for both buttons,
 * and onClick dispatches on view id. The views are found through the activity in
 * onActivityCreated, so the bar's layout must be attached by then.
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
import com.talvobex.education.layout.SlidingLayout;

public class TopNavbarFragment_main extends Fragment implements View.OnClickListener {
	private ImageButton m_btn_leftMenu;
	private ImageButton m_btn_rightLogin;
	private SlidingLayout m_slidingLayout;

	private String m_name;
	
	public void setTopNavbarName(String name){
		this.m_name = name;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		m_btn_leftMenu = (ImageButton) this.getActivity().findViewById(R.id.ftp_btn_set);
		m_btn_rightLogin = (ImageButton) this.getActivity().findViewById(R.id.ftp_btn_user);
		
		TextView textview = ((TextView) getActivity().findViewById(R.id.ftp_btn_title));
		
		textview.setText("煤炭教育在线");
	 
		m_btn_leftMenu.setOnClickListener(this);
		m_btn_rightLogin.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_top_navbar, container, false);
	}

	@Override
	public void onClick(View v) {
		// Each button is a toggle: a visible pane is hidden and a hidden one is shown. The set
		// button drives the left pane and the user button drives the right pane.
		switch (v.getId()) {
		case R.id.ftp_btn_set:
			if (m_slidingLayout.isLeftLayoutVisible()) {
				m_slidingLayout.hideLeftLayout();
			} else {
				m_slidingLayout.showLeftLayout();
			}
			break;
		case R.id.ftp_btn_user:
			if (m_slidingLayout.isRightLayoutVisible()) {
				m_slidingLayout.hideRightLayout();
			} else {
				m_slidingLayout.showRightLayout();
			}
			break;
		default:
			break;
		}
	}

}
