/*
 * Shows LessonInfo entries, each row with a delete button revealed by a swipe. The touch listener
 * measures the horizontal distance between press and release. A distance above 20 px shows that
 * row's button and records it in m_del_imageBtn, and the next press on any row hides it. Tapping
 * the shown button removes the lesson from the list and refreshes the view.
 */
package com.talvobex.education.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvobex.education.R;
import com.talvobex.education.data.LessonInfo;

import java.util.List;

public class LessonAdapter extends BaseAdapter {
	
	/*
	 * 轻扫删除按钮
	 */
	ImageButton m_del_imageBtn = null;
	/*
	 * 按下和抬起时的横坐标
	 */	
	private float x,ux;
	
	/**
	 * The caller's list is stored, not copied, so a deletion here also changes the caller's list.
	 */
	private List <LessonInfo> m_list_lesson;
	private int m_item_resource;
	private LayoutInflater m_item_inflater;
	
	public LessonAdapter(Context context,List<LessonInfo> m_lesson,int resource){
		m_list_lesson = m_lesson;
		m_item_resource = resource;
		m_item_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return m_list_lesson.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list_lesson.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView nameView;
		TextView contentView;
		ViewCache viewCache;
		
		if (convertView == null) {
			convertView = m_item_inflater
					.inflate(m_item_resource, null);
			nameView = (TextView) convertView
					.findViewById(R.id.tv_lesson_name);
			contentView = (TextView)convertView.findViewById(R.id.tv_lesson_content);
			// m_del_imageBtn is set only by a swipe, so it stays on the row whose button it revealed.
			viewCache = new ViewCache();
			viewCache.nameView = nameView;
			viewCache.contentView = contentView;
			viewCache.imageBtn = (ImageButton) convertView.findViewById(R.id.ib_lesson_play);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
			nameView = viewCache.nameView;
			contentView = viewCache.contentView;
		}
		LessonInfo les = m_list_lesson.get(position);
		nameView.setText(les.lessonName);
		contentView.setText(les.lessonContent);
		// A recycled row may still show the delete button it revealed for another lesson.
		viewCache.imageBtn.setVisibility(View.GONE);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i("zc","converView On Click!!!");
			}
		});
		// x is a single field shared by all rows, so a release is measured against the last press
		// seen by any row. For example, a press at 100 and a release at 130 give 30 > 20 and show
		// the button, while a release at 110 gives 10 and does nothing.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewCache vc = (ViewCache)v.getTag();
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i("zc", "LessonActity_down");
					x = event.getX();
					//按下坐标
					if(m_del_imageBtn != null && m_del_imageBtn.getVisibility() == View.VISIBLE){
						m_del_imageBtn.setVisibility(View.GONE);
						return true;
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					Log.i("zc", "LessonActity_up");
					ux = event.getX();
					//抬起坐标
					if(vc.imageBtn != null && Math.abs(x-ux)>20){
						vc.imageBtn.setVisibility(View.VISIBLE);
						m_del_imageBtn = vc.imageBtn;
						return true;
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE){
					// Moves are consumed so the row does not handle them. A short press and
					// release returns false and is left to the view's own handling.
					return true;
				}

				return false;
			}
		});
		viewCache.imageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_del_imageBtn != null)
				m_del_imageBtn.setVisibility(View.GONE);
				// position is the one captured when this row was last bound. notifyDataSetChanged
				// then rebinds the rows, so every later lesson moves up one position.
				m_list_lesson.remove(position);
				LessonAdapter.this.notifyDataSetChanged();
				
			}
		});
		return convertView;
	}
	
	final class ViewCache {
		public TextView nameView;
		public TextView contentView;
		public ImageButton imageBtn;
	}
}
