/*
 * Shows category names in a single-choice list where a mark image flags the chosen row. getView
 * reuses rows through the ViewCache tag, and every newly inflated mark is also kept in
 * m_list_im_select so a tap can hide them all before showing the tapped one. The chosen position
 * is remembered so rebinding a row restores its mark, and the tapped row's text is handed to the
 * registered AllLessonSelectListener.
 */
package com.talvobex.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvobex.education.R;
import com.talvobex.education.data.HttpTypeData.Lesson_Classifylist_Return;
import com.talvobex.education.listener.AllLessonSelectListener;

import java.util.ArrayList;
import java.util.List;

public class LessonSelectAdapter extends BaseAdapter {
	private AllLessonSelectListener m_selected_listener;

	/**
	 * Grows by one only when a row is inflated, so it holds the mark of each row view the list has
	 * created, recycled ones included.
	 */
	private List<ImageView> m_list_im_select = new ArrayList<ImageView>();

	/**
	 * Position of the chosen row, the first one until the user taps another.
	 */
	private int m_selected_position = 0;

	private int m_item_resource;
	private LayoutInflater m_item_inflater;

	private Context m_context;

	List<Lesson_Classifylist_Return> m_list_lesson_classifylist;

	public LessonSelectAdapter(Context context,
			List<Lesson_Classifylist_Return> m_list_file, int m_item_resource) {

		this.m_context = context;
		this.m_list_lesson_classifylist = m_list_file;

		this.m_item_resource = m_item_resource;
		m_item_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * May be left unset; taps then only move the mark.
	 */
	public void setSelectListener(AllLessonSelectListener selected_listener) {
		m_selected_listener = selected_listener;
	}

	@Override
	public int getCount() {
		return m_list_lesson_classifylist.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list_lesson_classifylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewCache view_cache;
		TextView selectName;
		ImageView imageViewSelected;
		if (convertView == null) {
			convertView = m_item_inflater.inflate(m_item_resource, null);

			selectName = (TextView) convertView
					.findViewById(R.id.lsli_text_view);
			imageViewSelected = (ImageView) convertView
					.findViewById(R.id.lsli_image_view);
			// Added only in this branch, so each mark enters the list once however often its row
			// is recycled.
			m_list_im_select.add(imageViewSelected);

			view_cache = new ViewCache();
			view_cache.selectName = selectName;
			view_cache.imageViewSelected = imageViewSelected;

			convertView.setTag(view_cache);
		} else {
			view_cache = (ViewCache) convertView.getTag();
			selectName = view_cache.selectName;
			imageViewSelected = view_cache.imageViewSelected;
		}

		Lesson_Classifylist_Return svr_data = m_list_lesson_classifylist
				.get(position);

		selectName.setText(svr_data.name);

		// Only the chosen row shows its mark, the first row until the user taps another; a
		// recycled row drops the mark it showed for another position.
		imageViewSelected.setVisibility(position == m_selected_position ? View.VISIBLE : View.GONE);

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides every known mark first, including those on rows now showing other
				// positions, so at most one mark stays visible.
				for (int i = 0; i < m_list_im_select.size(); i++) {
					m_list_im_select.get(i).setVisibility(View.GONE);
				}

				((ViewCache) v.getTag()).imageViewSelected
						.setVisibility(View.VISIBLE);
				m_selected_position = position;

				if (m_selected_listener != null) {
					// Sends the name as read from the row's TextView, which matches svr_data.name
					// of the position last bound to that row.
					m_selected_listener
							.onListViewSelected(((ViewCache) v.getTag()).selectName
									.getText().toString());
				}
			}
		});
		return convertView;
	}

	final class ViewCache {
		public TextView selectName;
		public ImageView imageViewSelected;
	}

}
