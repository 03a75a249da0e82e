/*
 * Lists completed downloads and plays them on tap. The constructor reads every row of the download
 * table through DBHelper once, keeps only records whose operate_status is 3, and copies them into
 * m_list_view_info. getCount, getItem and getView all read that list, and nothing here changes it
 * afterwards. Tapping a row starts PlayerActivity with the record's file path and video time.
 */
package com.talvobex.education.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvobex.education.PlayerActivity;
import com.talvobex.education.R;
import com.talvobex.education.db.DBHelper;
import com.talvobex.education.db.DBSchema;

import java.util.ArrayList;
import java.util.List;

public class DownLoadAdapter extends BaseAdapter {
	/**
	 * Holds the rows actually shown, in the same order as the query result; the positions passed
	 * to getItem and getView index into this list.
	 */
	private List<DBSchema.DownloadInfoTable_Data> m_list_view_info = new ArrayList<DBSchema.DownloadInfoTable_Data>();
	/*
	 * 数据库数据链表变量
	 */
	List <Object> m_list_db_data = null;
	
	private Context mContext;
	
	/*
	 * inflate views
	 */
	private LayoutInflater m_item_inflater;
	
	/*数据库*/
	private DBHelper m_db;
	
	private Button m_btn_delete;
	
	private float x,ux;
	
	public DownLoadAdapter(Context context){	
		mContext=context;
		m_item_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // The helper is opened on the download-info table. A query with all-null arguments
		 // returns every record as a list of Object, and the loop below casts each one to
		 // DownloadInfoTable_Data.
		 m_db = new DBHelper(context,
				DBSchema.DownloadInfoTable.TABLE_NAME);
		try {
			m_list_db_data = m_db.query(null, null, null, null);
			
		} catch (Exception e) {
			// If the query throws, the constructor stops here, the view list stays empty and the
			// adapter reports zero rows.
			Log.i("zc", "m_db.query Error!");
			return;
		}
		
		// 只显示已下载完成(状态3)的记录
		for(int i=0;i<m_list_db_data.size();i++){
			if(((DBSchema.DownloadInfoTable_Data)m_list_db_data.get(i)).operate_status==3){
				// Only six fields are copied into a new object; any other column of the record
				// keeps its default value.
				DBSchema.DownloadInfoTable_Data info = new DBSchema.DownloadInfoTable_Data();
				info.chapter_name = ((DBSchema.DownloadInfoTable_Data)m_list_db_data.get(i)).chapter_name;
				info.lesson_name = ((DBSchema.DownloadInfoTable_Data)m_list_db_data.get(i)).lesson_name;
				info.operate_status = ((DBSchema.DownloadInfoTable_Data)m_list_db_data.get(i)).operate_status;
				info.filepath = ((DBSchema.DownloadInfoTable_Data)m_list_db_data.get(i)).filepath;
				info.url = ((DBSchema.DownloadInfoTable_Data)m_list_db_data.get(i)).url;
				info.video_time = ((DBSchema.DownloadInfoTable_Data)m_list_db_data.get(i)).video_time;
				m_list_view_info.add(info);
			}
			
		}
	}

	@Override
	public int getCount() {
		return m_list_view_info.size();
	}

	@Override
	public Object getItem(int arg0) {
		return m_list_view_info.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewCache viewCache = new ViewCache();
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own ViewCache and its own click listener.
		convertView = m_item_inflater.inflate(R.layout.chapter_level_two_item, null);

			if (viewCache != null) {
				ImageButton deleteBtn = (ImageButton) convertView
						.findViewById(R.id.clti_ib_btn_delete);
				viewCache.deleteBtn = deleteBtn;
			}
			TextView chapterLitteName = (TextView) convertView
					.findViewById(R.id.clti_tv_chapter_two_name);

			TextView downloadPercent = (TextView) convertView
					.findViewById(R.id.clti_tv_chapter_two_percent);


			ImageView btnOperatorStatus = (ImageView) convertView
					.findViewById(R.id.clti_ib_operate_button);
			ImageView imageViewDownLoad = (ImageView) convertView.findViewById(R.id.clti_im_chapter_two_statu);

			// The icons are fixed because every listed record already has status 3.
			btnOperatorStatus.setImageResource(R.drawable.list_kecheng_play);
			imageViewDownLoad.setImageResource(R.drawable.list_kecheng_yixuexi);
			
	
				// The lesson name goes into the name view and the chapter name goes into the view
				// with the percent id.
				chapterLitteName.setText(m_list_view_info.get(position).lesson_name);
				downloadPercent.setText(m_list_view_info.get(position).chapter_name);
				
			viewCache.chapterLitteName = chapterLitteName;
			viewCache.downloadPercent = downloadPercent;
			viewCache.btnOperatorStatus = btnOperatorStatus;
			convertView.setTag(viewCache);
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
				
					// position is captured when the row is built. The extras carry the file path,
					// the video time and the type "download" for PlayerActivity to read.
					Intent intent = new Intent(mContext , PlayerActivity.class);
					intent.putExtra("video", m_list_view_info.get(position).filepath);
					Log.i("zc", "5656: "+m_list_view_info.get(position).filepath+" ;  "+m_list_view_info.get(position).video_time);
					intent.putExtra("video_time", m_list_view_info.get(position).video_time);
					intent.putExtra("type", "download");
					mContext.startActivity(intent);
				
				}
				
			});

		return convertView;
	}
	
	

	final class ViewCache {
		public ImageButton deleteBtn;
		public ImageView btnOperatorStatus;
		public TextView chapterName;
		public TextView chapterLitteName;
		public TextView downloadPercent;
	}
}
