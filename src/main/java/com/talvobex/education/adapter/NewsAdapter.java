/*
 * Shows news items (title, summary, issue date) and turns taps and horizontal swipes on a row into
 * two different actions. A tap opens the item's URL in InformationWebActivity; a swipe of more
 * than 10 pixels is reported to NewsTouchListener as "left" or "right" and swallows the click.
 * Rows are recycled through a ViewCache tag, and the swipe start point lives in adapter fields
 * shared by all rows.
 */
package com.talvobex.education.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvobex.education.InformationWebActivity;
import com.talvobex.education.R;
import com.talvobex.education.data.HttpTypeData.Info_List_Return;
import com.talvobex.education.listener.NewsTouchListener;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private NewsTouchListener m_new_touch_listener;
	
	private int m_item_resource;
	private LayoutInflater m_item_inflater;
	
	private Context m_context;

	List<Info_List_Return> m_list_news_info;

	/**
	 * Where the current touch went down; written on ACTION_DOWN and read on ACTION_UP, one value
	 * for the whole adapter.
	 */
	private float x;
	
	private float ux;
	
	public NewsAdapter(Context context,
			List<Info_List_Return> news_info_list,
			int resource) {

		m_context = context;
		
		m_list_news_info = news_info_list;

		m_item_resource = resource;
		m_item_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Swaps the list reference only; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setData(List<Info_List_Return> news_info_list){
		m_list_news_info = news_info_list;
	}

	@Override
	public int getCount() {
		return m_list_news_info.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list_news_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void SetNewTouchListener(NewsTouchListener new_touch_listener){
		m_new_touch_listener = new_touch_listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewCache viewCache;
		TextView newsTitleView;
		TextView newsContentView;
		TextView newsDateView;
		if (convertView == null) {
			convertView = m_item_inflater.inflate(m_item_resource, null);
			
			newsTitleView = (TextView) convertView.findViewById(R.id.nli_news_title);
			newsContentView = (TextView) convertView.findViewById(R.id.nli_news_content);
			newsDateView = (TextView) convertView.findViewById(R.id.nli_news_date);

			viewCache = new ViewCache();
			viewCache.newsTitleView = newsTitleView;
			viewCache.newsContentView = newsContentView;
			viewCache.newsDateView = newsDateView;

			convertView.setTag(viewCache);
		}
		else {

			viewCache = (ViewCache) convertView.getTag();
			
			newsTitleView = viewCache.newsTitleView;
			newsContentView = viewCache.newsContentView;
			newsDateView = viewCache.newsDateView;
		}

		

		Info_List_Return file_data = m_list_news_info.get(position);
		newsTitleView.setText(file_data.title);
		newsContentView.setText(file_data.summary);
		newsDateView.setText(file_data.issue_date);
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				Intent intent = new Intent(m_context,InformationWebActivity.class);
				// The device tag is joined with an ampersand, so the server URL is expected to
				// carry a query string already.
				intent.putExtra("Url",m_list_news_info.get(position).url+"&device_type=android");
				intent.putExtra("webName",m_list_news_info.get(position).title);
                m_context.startActivity(intent);
                ((Activity)m_context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
			}
		});
		
		convertView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        // Returning false on ACTION_DOWN lets the view's own touch handling run, which is
		        // what later turns an unconsumed ACTION_UP into the click above.
		        if (event.getAction() == MotionEvent.ACTION_DOWN)
		        {
		            x =  event.getX();
		        }
		        
		        else if (event.getAction() == MotionEvent.ACTION_UP) 
		        {
		        	ux = event.getX();
		        	
		        	// Example: down at 200 and up at 150 gives 50, over 10, so "left" is reported
		        	// and returning true stops the click; down at 100 and up at 105 gives -5,
		        	// neither branch fires and the tap opens the article. With no listener set, a
		        	// swipe also falls through and opens it.
		        	if(x - ux  > 10){
		        		if(m_new_touch_listener != null){
		        			m_new_touch_listener.onNewsTouch("left");
		        			return true; 
		        		}
		        	}else if(x - ux  < -10){
		        		if(m_new_touch_listener != null){
		        			m_new_touch_listener.onNewsTouch("right");
		        			return true; 
		        		}
		        	}
		        	
		        }
		        else if (event.getAction() == MotionEvent.ACTION_MOVE) 
		        {
		        	// Consuming moves keeps them from the view's own touch handling.
		        	return true;
		        }
		        
		        return false;
			}
		});
		
		return convertView;
	}
	
	final class ViewCache{
    	public TextView newsTitleView;
    	public TextView newsContentView;
    	public TextView newsDateView;
    }
}
