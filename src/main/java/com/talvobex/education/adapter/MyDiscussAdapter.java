/*
 * Lists the user's discussion threads, showing poster nickname, creation date, title and the last
 * replier for each. Rows are recycled with a ViewCache tag holding the four TextViews, so
 * findViewById runs only when a row is first inflated. A tap fills the thread's URL with the
 * user's names and opens it in InformationWebActivity with a slide-in transition.
 */
package com.talvobex.education.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvobex.education.InformationWebActivity;
import com.talvobex.education.R;
import com.talvobex.education.data.HttpTypeData.Lesson_Discuss_List_Return;
import com.talvobex.education.http.HttpRecvData;

import java.util.List;

public class MyDiscussAdapter extends BaseAdapter {
	private List<Lesson_Discuss_List_Return> m_list_MyDiscussInfos;
	
	private int m_item_resource;
	private LayoutInflater m_item_inflater;
	
	/**
	 * The constructor casts the context to this type, so building the adapter from any other
	 * context throws ClassCastException.
	 */
	private FragmentActivity m_context;
	
	public MyDiscussAdapter(Context context,
			List<Lesson_Discuss_List_Return> i_list_MyDiscussInfos,
			int resource){

		m_list_MyDiscussInfos = i_list_MyDiscussInfos;
		
		m_item_resource = resource;
		m_item_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		m_context = (FragmentActivity) context;
	}
	
	/**
	 * Swaps the reference only; callers must call notifyDataSetChanged for the list to show the
	 * new threads.
	 */
	public void AddListData(List<Lesson_Discuss_List_Return> i_list_MyDiscussInfos){
		m_list_MyDiscussInfos = i_list_MyDiscussInfos;
	}

	@Override
	public int getCount() {
		return m_list_MyDiscussInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list_MyDiscussInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		TextView UserName;
		TextView Date;
		TextView QuestionTitle;
		TextView LastAnswer;
		
		// convertView is null when the list has no row to recycle; only then are the views looked
		// up and stored in the tag, and later calls read them back from it.
		if (convertView == null) {
			convertView = m_item_inflater.inflate(m_item_resource, null);
			 
			UserName = (TextView) convertView.findViewById(R.id.amd_tv_username);
			Date = (TextView) convertView.findViewById(R.id.amd_tv_date);
			QuestionTitle = (TextView) convertView.findViewById(R.id.amd_tv_questiontitle);
			LastAnswer = (TextView) convertView.findViewById(R.id.amd_tv_lastanswer);

			viewCache = new ViewCache();
			
			viewCache.UserName = UserName;
			viewCache.Date = Date;
			viewCache.QuestionTitle = QuestionTitle;
			viewCache.LastAnswer = LastAnswer;
			
			convertView.setTag(viewCache);
		} else {

			viewCache = (ViewCache) convertView.getTag();
			
			UserName = viewCache.UserName;
			Date = viewCache.Date;
			QuestionTitle = viewCache.QuestionTitle;
			LastAnswer = viewCache.LastAnswer;
		}
		
		Lesson_Discuss_List_Return m_info = m_list_MyDiscussInfos.get(position);
		
		UserName.setText(m_info.nickname);
		Date.setText(m_info.create_date);
		QuestionTitle.setText(m_info.title);
		// The label prefix reads "last reply:" and is put before the replier's nickname.
		LastAnswer.setText("最后回复："+m_info.last_reply_nickname);
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound, but the entry is read from the list
				// at tap time, so after AddListData without a redraw the tap uses that index in
				// the new list.
				Intent intent = new Intent(m_context,InformationWebActivity.class);
				// The server URL carries placeholders that are filled in before loading. Every
				// occurrence is replaced: {username} by HttpRecvData.UserName, {nickname} by
				// HttpRecvData.NickName, or the user name when login kept none.
				String url_hard = m_list_MyDiscussInfos.get(position).url;
				url_hard = url_hard.replace("{username}", HttpRecvData.UserName);
				url_hard = url_hard.replace("{nickname}", HttpRecvData.NickName == null ? HttpRecvData.UserName : HttpRecvData.NickName);
				intent.putExtra("Url",url_hard);
				// webName is the title passed to the web screen, here the word for "discussion".
				intent.putExtra("webName", "讨论");
                m_context.startActivity(intent);
                m_context.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
			}
		});
		
        return convertView;
	}
	
	final class ViewCache{
    	public TextView UserName;
    	public TextView Date;
    	public TextView QuestionTitle;
    	public TextView LastAnswer;
    }

}
