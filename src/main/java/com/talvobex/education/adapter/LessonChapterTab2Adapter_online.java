/*
 * Shows a course's lesson sections as a flat list in which layer-1 rows are chapter titles and
 * layer-2 rows are playable sections with studied time, video length and a study-status icon.
 * Tapping a section's play button or the row asks the server, through httpUserTimeFlag("check"),
 * whether playback may start, and uses the answer straight away. On "ok" it starts PlayerActivity
 * for a result with request code 1111, passing the section's fields as string extras. Otherwise it
 * shows a toast. getStringDataByInt formats the second counts shown in each row as HH:MM:SS.
 */
package com.talvobex.education.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvobex.education.PlayerActivity;
import com.talvobex.education.R;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonChapterTab2Adapter_online extends BaseAdapter{
	
	//variable to save data
	private List<HttpTypeData.Lesson_Sections_Return> m_lesson_sections;	
	private LayoutInflater m_item_inflater;
	private Context mContext;
	private Button m_btn_delete;
	private String m_lesson_code;
	private ImageView m_image_view_operate;
	private Drawable m_drawable_none;
	private Drawable m_drawable_half;
	private Drawable m_drawable_full;
	
	
	/**
	 * Keyed by section id and filled while binding layer-2 rows; put replaces any earlier entry,
	 * so each map holds the view last bound for that id.
	 */
	private Map<Integer, TextView> m_map_down_percent = new HashMap<Integer, TextView>();
	private Map<Integer, ImageView> m_map_play_statu = new HashMap<Integer, ImageView>();
	
	private Handler m_handler;
	
	/**
	 * The context must be a FragmentActivity, because the click handlers cast it to one to call
	 * startActivityForResult.
	 */
	public LessonChapterTab2Adapter_online(Context context, List<HttpTypeData.Lesson_Sections_Return> chapterInfo, String code)
	{
		mContext = context;
		m_lesson_sections = chapterInfo;
		m_lesson_code = code;
		m_item_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_drawable_none = context.getResources().getDrawable(R.drawable.list_kecheng_weixuexi);
		m_drawable_half = context.getResources().getDrawable(R.drawable.list_kecheng_xuexizhong);
		m_drawable_full = context.getResources().getDrawable(R.drawable.list_kecheng_yixuexi);
	}
	
	/**
	 * Replaces the list reference rather than appending to it; the list only redraws when the
	 * caller then notifies the adapter.
	 */
	public void AddListData(List<HttpTypeData.Lesson_Sections_Return> list_data)
	{
		m_lesson_sections = list_data;
	}

	@Override
	public int getCount() {
		return m_lesson_sections.size();
	}

	@Override
	public Object getItem(int position) {
		return m_lesson_sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private float x;
	private float ux;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call whatever convertView holds. A section whose layer
		// is neither 1 nor 2 returns convertView as it was passed in.
		if (m_lesson_sections.get(position).layer == 1)
		{
			convertView = m_item_inflater.inflate(R.layout.chapter_level_one_item, null);
			TextView chapterName = (TextView)convertView.findViewById(R.id.cloi_tv_chapter_name);
			chapterName.setText(m_lesson_sections.get(position).name);
		}
		else if (m_lesson_sections.get(position).layer == 2)
		{
			convertView = m_item_inflater.inflate(R.layout.chapter_level_two_item, null);
			m_image_view_operate = (ImageView)convertView.findViewById(R.id.clti_ib_operate_button);
			m_image_view_operate.setImageResource(R.drawable.list_kecheng_play);
			TextView chapterLitteName = (TextView)convertView.findViewById(R.id.clti_tv_chapter_two_name);
			TextView downloadPercent = (TextView)convertView.findViewById(R.id.clti_tv_chapter_two_percent);
			ImageView btnOperatorStatus = (ImageView)convertView.findViewById(R.id.clti_ib_operate_button);
			ImageView imageViewPlayStatu = (ImageView)convertView.findViewById(R.id.clti_im_chapter_two_statu);
			
			chapterLitteName.setText(m_lesson_sections.get(position).name);
			// video_time is a string parsed with Integer.valueOf, so a non-numeric value throws
			// NumberFormatException here. Example: max_dot 754 and video_time "3600" give
			// "00:12:34" and "01:00:00".
			downloadPercent.setText("已学习时间 : " + getStringDataByInt(m_lesson_sections.get(position).max_dot) + " / 视频时长 : " + getStringDataByInt(Integer.valueOf(m_lesson_sections.get(position).video_time)));
			
			// max_dot of 0 or less shows the not-studied icon, max_dot equal to video_time shows
			// the finished icon, and any other positive value shows the in-progress icon. Example:
			// 754 of 3600 shows in-progress.
			if (m_lesson_sections.get(position).max_dot > 0)
			{
				// Integer.valueOf returns an Integer, and comparing it with the int max_dot
				// unboxes it, so this compares numbers rather than references.
				if (m_lesson_sections.get(position).max_dot == Integer.valueOf(m_lesson_sections.get(position).video_time))
				{
					imageViewPlayStatu.setImageDrawable(m_drawable_full);
				}
				else
				{
					imageViewPlayStatu.setImageDrawable(m_drawable_half);
				}
			}
			else
			{
				imageViewPlayStatu.setImageDrawable(m_drawable_none);
			}
			
			m_map_down_percent.put(m_lesson_sections.get(position).id, downloadPercent);
			m_map_play_statu.put(m_lesson_sections.get(position).id, imageViewPlayStatu);
			
			// The button and the whole row, set up below, run the same check and launch the same
			// intent, so a change to one must be copied to the other.
			btnOperatorStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (httpUserTimeFlag("check"))
					{
						Log.i("zc", "user time flag check : okkkkkk");
						Intent intent = new Intent(LessonChapterTab2Adapter_online.this.mContext, PlayerActivity.class);
						intent.putExtra("video", m_lesson_sections.get(position).video);
						// Each numeric field is sent as a String extra, so PlayerActivity has to
						// parse it back.
						intent.putExtra("cur_dot", String.valueOf(m_lesson_sections.get(position).cur_dot));
						intent.putExtra("max_dot", String.valueOf(m_lesson_sections.get(position).max_dot));
						intent.putExtra("video_time", m_lesson_sections.get(position).video_time);
						intent.putExtra("section_id", String.valueOf(m_lesson_sections.get(position).id));
						intent.putExtra("course_code", m_lesson_code);
						intent.putExtra("type", "online");
						
						((FragmentActivity) mContext).startActivityForResult(intent, 1111);
					}
					else
					{
						Log.i("zc", "user time flag check : errrrrr");
						Toast.makeText(mContext, "您正在观看视频，请30秒后再重试", Toast.LENGTH_LONG).show();
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					
					if (httpUserTimeFlag("check"))
					{
						Log.i("zc", "user time flag check : okkkkkk");
						Intent intent = new Intent(LessonChapterTab2Adapter_online.this.mContext, PlayerActivity.class);
						intent.putExtra("video", m_lesson_sections.get(position).video);
						intent.putExtra("cur_dot", String.valueOf(m_lesson_sections.get(position).cur_dot));
						intent.putExtra("max_dot", String.valueOf(m_lesson_sections.get(position).max_dot));
						intent.putExtra("video_time", m_lesson_sections.get(position).video_time);
						intent.putExtra("section_id", String.valueOf(m_lesson_sections.get(position).id));
						intent.putExtra("course_code", m_lesson_code);
						intent.putExtra("type", "online");
						
						((FragmentActivity) mContext).startActivityForResult(intent, 1111);
					}
					else
					{
						Log.i("zc", "user time flag check : errrrrr");
						Toast.makeText(mContext, "您正在观看视频，请30秒后再重试", Toast.LENGTH_LONG).show();
					}
				}});
		}
		
		// Each getView call replaces m_handler with a new Handler whose handleMessage ignores
		// every message.
		m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				
			}
		};
		
		
		return convertView;
	}
	
	// asks the server whether the user may start playing a video now
	private boolean httpUserTimeFlag(String action)
	{
		// The method returns true only when the server answers "ok". An exception, a null
		// response, a null result, "error" or any other text all give false, and "error" is only
		// logged. The request carries the global HttpRecvData.UserName.
		boolean flag = false;
		HttpHelper helper = new HttpHelper();
		HttpTypeData.User_Time_Flag param = new HttpTypeData.User_Time_Flag();
		param.username = HttpRecvData.UserName;
		param.action = action;
		HttpTypeData.ResultData res_data;
		try
		{
			res_data = helper.HttpGet(HttpHelper.TYPE_PLAY_FLAG, param);
			if (res_data == null || res_data.result == null) return flag;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return flag;
		}
		if (res_data.result.equals("ok"))
		{
			Log.i("zc", "paly check ok");
			flag = true;
		}
		else if (res_data.result.equals("error"))
		{
			
			Log.i("zc", "play check error");
		}
		return flag;
	}
	
	/**
	 * Splits a second count into hours, minutes and seconds and pads each value below 10 with a
	 * zero. Example: 3725 gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 125 - 120 = 5 seconds,
	 * so "01:02:05". Hours have no upper cap, so 360000 seconds gives "100:00:00".
	 */
	private String getStringDataByInt(int itime)
	{
		String stime = "";
		String shours = "";
		String smin = "";
		String ssec = "";
		
		int hours = itime / 3600;
		if (hours < 10)
		{
			shours = "0" + String.valueOf(hours);
		}
		else
		{
			shours = String.valueOf(hours);
		}
		int minutes = (itime - hours * 3600) / 60;
		if (minutes < 10)
		{
			smin = "0" + String.valueOf(minutes);
		}
		else
		{
			smin = String.valueOf(minutes);
		}
		int seconds = itime - hours * 3600 - (minutes * 60);
		if (seconds < 10)
		{
			ssec = "0" + String.valueOf(seconds);
		}
		else
		{
			ssec = String.valueOf(seconds);
		}
		
		stime = shours + ":" + smin + ":" + ssec;
		return stime;
	}
	
}
