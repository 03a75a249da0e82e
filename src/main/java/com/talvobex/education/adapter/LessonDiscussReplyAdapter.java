/*
 * Binds a list of LessonDiscussInfo replies to rows inflated from a layout the caller supplies,
 * showing each reply's name, date and content. A row's TextViews are found once when it is first
 * inflated and kept in a ViewCache tag, which later binds of that recycled row reuse.
 */
package com.talvobex.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvobex.education.R;
import com.talvobex.education.data.LessonDiscussInfo;

import java.util.List;

//课程评论的回复列表

public class LessonDiscussReplyAdapter extends BaseAdapter{
	
	//variable to save data
	private List<LessonDiscussInfo> m_list_lesson;
	private LayoutInflater m_item_inflater;
	private int m_item_resource;
	private Context m_context;
	
	/**
	 * Holds the three TextViews of one row and is stored as the row's tag so they need not be
	 * looked up again.
	 */
	final class ViewCache{
		public TextView replyNameView;
		public TextView replyDateView;
		public TextView replyContentView;
	}
	
	/**
	 * The resource layout must contain ldri_tv_item_name, ldri_tv_item_date and
	 * ldri_tv_item_content, or setText is called on null.
	 */
	public LessonDiscussReplyAdapter(Context context, List<LessonDiscussInfo> m_lesson, int resource)
	{
		m_list_lesson = m_lesson;
		m_item_resource= resource;
		m_item_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewCache replyCache = null;
		
		TextView replyNameView = null;
		TextView replyDateView = null;
		TextView replyContentView = null;
		// A recycled convertView is assumed to carry a ViewCache tag, which holds only for rows
		// this adapter inflated.
		if (convertView == null)
		{
			convertView = m_item_inflater.inflate(m_item_resource, null);
			replyNameView = (TextView) convertView.findViewById(R.id.ldri_tv_item_name);
			replyDateView = (TextView) convertView.findViewById(R.id.ldri_tv_item_date);
			replyContentView = (TextView) convertView.findViewById(R.id.ldri_tv_item_content);
			
			replyCache = new ViewCache();
			replyCache.replyNameView = replyNameView;
			replyCache.replyDateView = replyDateView;
			replyCache.replyContentView = replyContentView;
			convertView.setTag(replyCache);
		}
		else
		{
			replyCache = (ViewCache) convertView.getTag();
			replyNameView = replyCache.replyNameView;
			replyDateView = replyCache.replyDateView;
			replyContentView = replyCache.replyContentView;
		}
		
		// Text is set on every bind, new or recycled, so a reused row never shows the previous
		// reply's fields.
		LessonDiscussInfo les = m_list_lesson.get(position);
		replyNameView.setText(les.mName);
		replyDateView.setText(les.mDate);
		replyContentView.setText(les.mContent);
		
		return convertView;

	}
}
