/*
 * Shows a lesson's name, teacher and details in three TextViews. onActivityCreated looks up the
 * views. setInfo stores the three strings and writes them to the views at once, so setInfo must
 * not run before onActivityCreated has found them.
 */
package com.talvobex.education.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvobex.education.R;

public class LessonDetailTab1Fragment extends Fragment 
{
	private TextView m_tv_lesson_info;
	private TextView m_tv_teacher_info;
	private TextView m_tv_lesson_details;
	
	private String m_lesson;
	private String m_teacher;
	private String m_detail;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		m_tv_lesson_info = (TextView) getActivity().findViewById(R.id.ldtf_tv_lesson_info);
		m_tv_teacher_info = (TextView) getActivity().findViewById(R.id.ldtf_tv_teacher_info);
		m_tv_lesson_details = (TextView) getActivity().findViewById(R.id.ldtf_tv_lesson_details);
	}
	
	/**
	 * Overwrites all three texts each call; a null argument reaches setText as it is.
	 */
	public void setInfo(String lesson, String teacher, String detail)
	{
		m_lesson = lesson;
		m_teacher = teacher;
		m_detail = detail;
		
		m_tv_lesson_info.setText(m_lesson);
		m_tv_teacher_info.setText(m_teacher);
		m_tv_lesson_details.setText(m_detail);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.lesson_detail_tab1_fragment, container, false);
	}

}
