/*
 * Lists a course's sections, showing level-one rows as headings and level-two rows as videos that
 * can be downloaded, paused, resumed, deleted and played. Each bind of a video row reads its
 * download-table row, keeps one status entry per chapter in m_list_table and registers the row's
 * views in maps keyed by chapter id. Taps on a row drive a per-chapter DownloadThread, which
 * streams the video to a file under the app's files directory and resumes with an HTTP Range
 * request. The thread and the UI share m_list_table under the adapter's lock. The thread reports
 * progress through Handler messages, which update the mapped views and store the finished status.
 */
package com.talvobex.education.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvobex.education.LoginActivity;
import com.talvobex.education.PlayerActivity;
import com.talvobex.education.R;
import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.db.DBHelper;
import com.talvobex.education.db.DBSchema;
import com.talvobex.education.http.HttpRecvData;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonChapterTab2Adapter_download extends BaseAdapter{

	private LayoutInflater m_item_inflater;
	private Context mContext;
	private List<HttpTypeData.Lesson_Sections_Return> m_lesson_sections;
	private Boolean m_isCheck;
	/**
	 * One status entry per bound chapter of this lesson: operate_status 1, 2 or 3, the byte
	 * offsets, and whether the table holds a row (isFromDB); the UI thread and the download
	 * threads both read and write it.
	 */
	private List<DBSchema.DownloadInfoTable_Data> m_list_table = new ArrayList<DBSchema.DownloadInfoTable_Data>();
	private ImageView m_image_view_operate;
	private ImageButton m_btn_delete;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, TextView> m_map_download_info = new HashMap<Integer, TextView>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> m_map_File = new HashMap<Integer, String>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, ImageView> m_map_img_btn_info = new HashMap<Integer, ImageView>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> m_map_fileName = new HashMap<Integer, String>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, ImageView> m_map_image_down_statue = new HashMap<Integer, ImageView>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, DownloadThread> m_map_thread = new HashMap<Integer, DownloadThread>();
	private DBHelper m_db;
	private SharedPreferences m_sp;
	/**
	 * Recreated on each getView on the thread that binds rows; a download thread's message goes to
	 * whichever handler this field holds when it is sent.
	 */
	private Handler m_handler;
	private Drawable m_drawable_down;
	private Drawable m_drawable_pause;
	private Drawable m_drawable_play;
	private Drawable m_drawable_logo_down;
	private Drawable m_drawable_logo_pause;
	private Drawable m_drawable_logo_play;
	private String m_lesson_code;
	private String m_lesson_name;
	/**
	 * x and ux hold the horizontal position of the last ACTION_DOWN and ACTION_UP, shared by all
	 * rows, to tell a tap from a swipe.
	 */
	private float x;
	private float ux;
	
	public LessonChapterTab2Adapter_download(Context context , List<HttpTypeData.Lesson_Sections_Return> chapterInfo, String code, String name)
	{
		this.mContext = context;
		this.m_lesson_code = code;
		this.m_lesson_name = name;
		this.m_lesson_sections = chapterInfo;
		m_item_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_db = new DBHelper(context, DBSchema.DownloadInfoTable.TABLE_NAME);
		m_drawable_down = context.getResources()
			  .getDrawable(R.drawable.list_kecheng_download);
		m_drawable_pause = context.getResources()
				  .getDrawable(R.drawable.list_kecheng_pause);
		m_drawable_play = context.getResources()
				  .getDrawable(R.drawable.list_kecheng_play);
		m_drawable_logo_down = context.getResources()
				  .getDrawable(R.drawable.list_xiazai_weixiazai);
		m_drawable_logo_pause = context.getResources()
				  .getDrawable(R.drawable.list_xiazai_xiazaizhong);
		m_drawable_logo_play = context.getResources()
				  .getDrawable(R.drawable.list_xiazai_yixiazai);
	}
	
	/**
	 * Replaces the whole section list rather than appending to it.
	 */
	public void AddListData(List<HttpTypeData.Lesson_Sections_Return> list_data)
	{
		this.m_lesson_sections = list_data;
	}
	
	public int getCount() {
		int count = m_lesson_sections.size();
		return count;
	}

	public Object getItem(int position) {
		return m_lesson_sections.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row on every call and ignores any recycled convertView, so each bind
	 * re-queries the table and re-registers the row's views in the chapter maps.
	 */
	@SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation") 
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView chapterName = null;
		TextView chapterLitteName = null;
		TextView downloadPercent = null;
		ImageButton deleteBtn = null;
		ViewCache viewCache = new ViewCache();
		// what 1: download progress, what 2: download finished, what 3: stored progress of a
		// paused row
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 || msg.what == 3) {
					int id = Integer.parseInt(String.valueOf(msg.obj));
					DecimalFormat df = new DecimalFormat("###0.00");
					// Bytes become megabytes with two decimals: arg1 1572864 and arg2 5242880 are
					// shown as 1.50MB / 5.00MB.
					double f1 = msg.arg1 / 1024.0 / 1024.0;
					double f2 = msg.arg2 / 1024.0 / 1024.0;
					m_map_download_info.get(id).setText(df.format(f1) + "MB / "
							+ df.format(f2) + "MB");
					
					// Only live progress switches the status logo to downloading; a paused row
					// (what 3) keeps the logo set when it was bound.
					if (msg.what == 1) {
						m_map_image_down_statue.get(id).setImageDrawable(m_drawable_logo_pause);
					}
				}

				if (msg.what == 2) {
					int id = Integer.parseInt(String.valueOf(msg.obj));
					DecimalFormat df = new DecimalFormat("###0.00");
					double f2 = msg.arg2 / 1024.0 / 1024.0;
					m_map_download_info.get(id).setText("下载完成 : " + df.format(f2) + "MB");
					m_map_img_btn_info.get(id).setImageDrawable(m_drawable_play);
					// A finished download is marked status 3 both in memory and in the table, so
					// the next tap plays it and a rebind shows it as done.
					for (int i = 0; i < m_list_table.size(); i++) {
						if (m_list_table.get(i).chapter_id == id) {
							if (m_list_table.get(i).lesson_id == m_lesson_code) {
								m_list_table.get(i).operate_status = 3;
							}
						}
					}

					ContentValues cv = new ContentValues();
					cv.put(DBSchema.DownloadInfoTable.OPERATE_STATUS,
							3);
					try {
						m_db.update(cv, "lesson_id=? and chapter_id=?",
								new String[] { m_lesson_code, String.valueOf(id) });
					} catch (Exception e) {
						Log.i("zc", "update error");
					}
					m_map_image_down_statue.get(id).setImageDrawable(
							m_drawable_logo_play);
				}

			}
		};
		
		// Level-one rows are headings only: they get no tag, no status entry and no map
		// registration.
		if(m_lesson_sections.get(position).layer == 1)
		{
			convertView = m_item_inflater.inflate(R.layout.chapter_level_one_item, null);
			chapterName = (TextView) convertView.findViewById(R.id.cloi_tv_chapter_name);
			chapterName.setText(m_lesson_sections.get(position).name);
		}else if(m_lesson_sections.get(position).layer == 2)
		{
			convertView = m_item_inflater.inflate(R.layout.chapter_level_two_item, null);
			m_image_view_operate = (ImageView) convertView.findViewById(R.id.clti_ib_operate_button);
			m_image_view_operate.setImageResource(R.drawable.list_kecheng_download);
			if(deleteBtn == null)
			{
				deleteBtn = (ImageButton) convertView.findViewById(R.id.clti_ib_btn_delete);
				viewCache.deleteBtn = deleteBtn;
			}
			chapterLitteName = (TextView) convertView.findViewById(R.id.clti_tv_chapter_two_name);
			downloadPercent = (TextView) convertView.findViewById(R.id.clti_tv_chapter_two_percent);
			ImageView btnOperatorStatus = (ImageView) convertView.findViewById(R.id.clti_ib_operate_button);
			ImageView imageViewDownLoad = (ImageView) convertView.findViewById(R.id.clti_im_chapter_two_statu);
			
			chapterLitteName.setText(m_lesson_sections.get(position).name);
			downloadPercent.setText("未下载");
			
			// Runs before this row's views are put in the maps below, but its message is only
			// queued, so by the time the handler reads the maps the views are registered.
			SetOperateBtnByDB(btnOperatorStatus, imageViewDownLoad, m_lesson_sections.get(position).id, deleteBtn);
			viewCache.chapterLitteName = chapterLitteName;
			viewCache.downloadPercent = downloadPercent;
			viewCache.btnOperatorStatus = btnOperatorStatus;
			convertView.setTag(viewCache);
			
			// Deleting returns the chapter to status 1, which also stops a running thread at its
			// next chunk. It then removes the file and the table row and marks the entry as not
			// stored, so the next tap inserts a fresh row and downloads from byte 0.
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					for(int i = 0; i < m_list_table.size(); i++)
					{
						if(m_list_table.get(i).chapter_id == m_lesson_sections.get(position).id)
						{
							if(m_list_table.get(i).lesson_id == m_lesson_code)
							{
								m_list_table.get(i).operate_status = 1;
								m_map_img_btn_info.get(m_list_table.get(i).chapter_id).setImageDrawable(m_drawable_down);
								m_map_download_info.get(m_list_table.get(i).chapter_id).setText("未下载");
								m_map_image_down_statue.get(m_list_table.get(i).chapter_id).setImageDrawable(m_drawable_logo_down);
								
								File file = new File(m_map_fileName.get(m_list_table.get(i).chapter_id));
								if(file.exists())
								{
									file.delete();
									Log.i("zc", "删除文件成功" + m_map_fileName.get(m_list_table.get(i).chapter_id));
								}
								
								m_db.delete("lesson_id=? and chapter_id=?", new String[]{m_lesson_code, String.valueOf(m_list_table.get(i).chapter_id)});
								m_list_table.get(i).isFromDB = false;
								
								m_btn_delete = (ImageButton) arg0;
								if(m_btn_delete != null)
								{
									Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.base_slide_right_out);
									m_btn_delete.setAnimation(anim);
								}
								m_btn_delete.setVisibility(View.GONE);
								
							}
						}
					}
				}
			});
			
			m_map_download_info.put(m_lesson_sections.get(position).id, downloadPercent);
			m_map_img_btn_info.put(m_lesson_sections.get(position).id, btnOperatorStatus);
			// Same path DownloadThread writes to: the files directory, a folder named by the
			// lesson code, then the chapter id plus .mp4.
			String tempFilePath = mContext.getFilesDir().getAbsolutePath() 
					+ "/" + m_lesson_code + 
					"/" + String.valueOf(m_lesson_sections.get(position).id) +".mp4";
			
			
			m_map_fileName.put(m_lesson_sections.get(position).id, tempFilePath);
			m_map_image_down_statue.put(m_lesson_sections.get(position).id, imageViewDownLoad);

			// The empty listener makes the row clickable, so the view's own touch handling takes
			// ACTION_DOWN and the matching ACTION_UP still reaches the touch listener below.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
		// Acts on ACTION_UP only; a swipe is consumed by returning true, while a tap runs the
		// status switch and returns false.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View arg0, MotionEvent arg1) {
				final ViewCache holder = (ViewCache) arg0.getTag();
				if(arg1.getAction() == MotionEvent.ACTION_DOWN)
				{
					x = arg1.getX();
					Log.i("zc", "Down : " + x);
				}else if(arg1.getAction() == MotionEvent.ACTION_UP)
				{
					ux = arg1.getX();
					Log.i("zc", "Up : " + ux);
					if(HttpRecvData.isLogin)
					{
						// A move of more than 20 pixels either way is a swipe and does nothing
						// here: down at 300 and up at 270 gives 30, a swipe; up at 290 gives 10, a
						// tap.
						if( x - ux > 20)
						{
							return true;
						}else if(x - ux < -20)
						{
							return true;
						}else
						{
							ContentValues cv = new ContentValues();
							for(int i = 0; i < m_list_table.size(); i++)
							{
								if(m_list_table.get(i).chapter_id == m_lesson_sections.get(position).id)
								{
									if(m_list_table.get(i).lesson_id == m_lesson_code)
									{
										Log.i("zc", "Press Btn operate_status : " + m_list_table.get(i).operate_status + " :: size " + m_list_table.size());
										// 1: not downloading, 2: downloading, 3: downloaded
										switch(m_list_table.get(i).operate_status)
										{
										case 1:
										{
											holder.btnOperatorStatus.setImageDrawable(m_drawable_pause);
											cv.put(DBSchema.DownloadInfoTable.OPERATE_STATUS , 2);
											m_list_table.get(i).operate_status = 2;
											m_map_image_down_statue.get(m_list_table.get(i).chapter_id).setImageDrawable(m_drawable_logo_pause);
											// A chapter with no table row gets a full row inserted
											// with both offsets 0, then a first download that
											// learns the size from the response.
											if(m_list_table.get(i).isFromDB == false)
											{
												cv.put(DBSchema.DownloadInfoTable.LESSON_ID, m_lesson_code);
												cv.put(DBSchema.DownloadInfoTable.LESSON_NAME, m_lesson_name);
												
												cv.put(DBSchema.DownloadInfoTable.CHAPTER_ID, m_lesson_sections.get(position).id);
												cv.put(DBSchema.DownloadInfoTable.CHAPTER_NAME, m_lesson_sections.get(position).name);
												cv.put(DBSchema.DownloadInfoTable.START_POS, 0);
												cv.put(DBSchema.DownloadInfoTable.END_POS, 0);
												cv.put(DBSchema.DownloadInfoTable.URL, m_lesson_sections.get(position).video);
												cv.put(DBSchema.DownloadInfoTable.FILEPATH, m_map_fileName.get(m_lesson_sections.get(position).id));
												cv.put(DBSchema.DownloadInfoTable.VIDEO_TIME, m_lesson_sections.get(position).video_time);
												m_db.Insert(cv);
												m_list_table.get(i).isFromDB = true;
												new DownloadThread(m_lesson_sections.get(position).id, true, 0, 0, m_lesson_sections.get(position).video).start();
											}else
											{
												try
												{
													m_db.update(cv, "lesson_id=? and chapter_id=?",
															new String[] { m_lesson_code, String.valueOf(m_lesson_sections.get(position).id) });
												}catch(Exception e)
												{
													Log.i("zc", "update error");
													return true;
												}
												

												
												// A stored chapter resumes from the in-memory
												// offsets, which match START_POS and END_POS because
												// the thread keeps both in step and the entry is
												// copied from the table on bind.
												new DownloadThread(m_lesson_sections.get(position).id, false, m_list_table.get(i).start_pos, m_list_table.get(i).end_pos, m_lesson_sections.get(position).video).start();
											}
											// The delete button hides while downloading and
											// reappears on pause.
											Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.base_slide_right_out);
											holder.deleteBtn.setAnimation(anim);
											holder.deleteBtn.setVisibility(View.GONE);
										}
											break;
										case 2:
											{
												// Pausing flips the status to 1 in memory and in the
												// table. The running thread sees this and stops itself,
												// and the delete button becomes visible again.
												holder.btnOperatorStatus.setImageDrawable(m_drawable_down);
												cv.put(DBSchema.DownloadInfoTable.OPERATE_STATUS , 1);
												m_db.update(cv, "lesson_id=? and chapter_id=?",
														new String[] { m_lesson_code, String.valueOf(m_lesson_sections.get(position).id) });
												m_list_table.get(i).operate_status = 1;
												Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.base_slide_right_in);
												holder.deleteBtn.setAnimation(anim);
												holder.deleteBtn.setVisibility(View.VISIBLE);
											}
											break;
										case 3:
										{
											// Status 3 plays the stored file, passing its path,
											// video_time and the type download to the player.
											Intent intent = new Intent(mContext, PlayerActivity.class);
											intent.putExtra("video", m_map_fileName.get(m_lesson_sections.get(position).id));
											intent.putExtra("video_time", m_lesson_sections.get(position).video_time);
											intent.putExtra("type", "download");
											mContext.startActivity(intent);
										}
											return false;
										default:break;
										}
										return false;
									}
								}
							}
						}
					}else
					{
						// Without login, any ACTION_UP on a row, swipe or tap, opens the login
						// screen instead.
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
						return false;
					}
				}
				return false;
			}
		});
		return convertView;
	}
	
	class DownLoadInfo
	{
		public int ChapterID;
		public String Url;
		public String FileName;
		public String FilePath;
		public RandomAccessFile AccFile;
		public ImageButton OperateBtn;
		public TextView DownloadPercent;
	}
	
	/**
	 * Brings one row's icons and m_list_table entry in line with the download table. If the query
	 * fails, the method returns without adding an entry, so taps on that row find nothing to act
	 * on. It holds the adapter's lock, as the download threads do while they read m_list_table.
	 */
	private synchronized void SetOperateBtnByDB(ImageView ibtn, ImageView iView, int chapterID, ImageButton idelbtn)
	{
		Log.i("zc", "SetOperateBtnByDB ");
		List<Object> list_data;
		try
		{
			list_data = m_db.query("lesson_id=? and chapter_id=?", new String[]{m_lesson_code, String.valueOf(chapterID)}, null, null);
		}catch(Exception e)
		{
			Log.i("zc", "SetOperateBtnByDB Error!");
			return;
		}
		DBSchema.DownloadInfoTable_Data data = new DBSchema.DownloadInfoTable_Data();
		Message msg = new Message();
		// Any earlier entry for this chapter is dropped before the entry built for this bind is
		// added, with or without a stored row.
		for(int i = m_list_table.size() - 1; i >= 0; i--)
		{
			if(m_list_table.get(i).chapter_id == chapterID)
			{
				if(m_list_table.get(i).lesson_id == m_lesson_code)
				{
					m_list_table.remove(i);
				}
			}
		}
		// With a stored row, the icons follow its status and a message carries its offsets: status
		// 1 sends what 3 to show saved progress, 2 sends what 1, and 3 sends what 2, which marks
		// it finished again; this method starts no thread for status 2.
		if(list_data.size() > 0)
		{
			switch(((DBSchema.DownloadInfoTable_Data) list_data.get(0)).operate_status)
			{
			case 1:
				ibtn.setImageDrawable(m_drawable_down);
				iView.setImageDrawable(m_drawable_logo_down);
				msg.what = 3;
				break;
			case 2:
				idelbtn.setVisibility(View.VISIBLE);
				msg.what = 1;
				break;
			case 3:
				ibtn.setImageDrawable(m_drawable_play);
				iView.setImageDrawable(m_drawable_logo_play);
				idelbtn.setVisibility(View.VISIBLE);
				msg.what = 2;
				break;
			default:break;
			}
			data.chapter_id = chapterID;
			data.lesson_id = m_lesson_code;
			data.operate_status = ((DBSchema.DownloadInfoTable_Data) list_data.get(0)).operate_status;
			data.start_pos = ((DBSchema.DownloadInfoTable_Data) list_data.get(0)).start_pos;
			data.end_pos = ((DBSchema.DownloadInfoTable_Data) list_data.get(0)).end_pos;
			data.url = ((DBSchema.DownloadInfoTable_Data) list_data.get(0)).url;
			data.filepath = ((DBSchema.DownloadInfoTable_Data) list_data.get(0)).filepath;
			data.isFromDB = true;
			data.video_time = ((DBSchema.DownloadInfoTable_Data) list_data.get(0)).video_time;
			m_list_table.add(data);
			msg.obj = chapterID;
			msg.arg1 = data.start_pos;
			msg.arg2 = data.end_pos;
			m_handler.sendMessage(msg);
		}else
		{
			// With no row, the chapter starts at status 1 with zero offsets and isFromDB false,
			// which makes the first tap insert a row.
			ibtn.setImageDrawable(m_drawable_down);
			data.chapter_id = chapterID;
			data.lesson_id = m_lesson_code;
			data.operate_status = 1;
			data.start_pos = 0;
			data.end_pos = 0;
			data.url = "";
			data.filepath = "";
			data.isFromDB = false;
			data.video_time = "";
			m_list_table.add(data);
		}
	}
	
	/**
	 * Row views set as the tag of each video row and read back by the touch listener through
	 * getTag.
	 */
	final class ViewCache
	{
		public ImageView btnOperatorStatus;
		public TextView chapterName;
		public TextView chapterLitteName;
		public TextView downloadPercent;
		public ImageButton deleteBtn;
	}
	
	/**
	 * Downloads one chapter's video into its file from startPos, updating the progress in memory,
	 * in the table and on screen after each chunk.
	 */
	public class DownloadThread extends Thread
	{
		
		private int startPos;
        private int fileSize;
        private Boolean is_first_download;
		private int chapterId;
		private String filePath;
        private String urlstr;
        private String fileName;
        private int compeleteSize;
 
		/**
		 * Runs on the caller's thread before start: creates the lesson folder, fixes the .mp4 path
		 * and registers this thread as the chapter's current one.
		 */
		public DownloadThread(int chapterid, Boolean isFirstDownload, int startPos, int fileSize,
				String urlstr) {
			this.startPos = startPos;
			this.fileSize = fileSize;
			this.urlstr = urlstr;
			this.is_first_download = isFirstDownload;
			this.chapterId = chapterid;
			// compeleteSize counts absolute bytes in the file, starting at the resume offset, so
			// the progress and START_POS values stay file offsets.
			compeleteSize = startPos;
			filePath = mContext.getFilesDir().getAbsolutePath() + "/" + String.valueOf(m_lesson_code) + "/";
			File destDir = new File(filePath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			fileName = filePath + String.valueOf(chapterid) + ".mp4";
			m_map_File.put(chapterid, fileName);
			// The newest thread of a chapter is its only one: an older thread still running
			// after a quick pause and resume stops at its next chunk.
			synchronized (LessonChapterTab2Adapter_download.this) {
				m_map_thread.put(chapterid, this);
			}
		}
 
		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				URL url = new URL(urlstr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// The Range header must be set before anything connects, and getContentLength
				// below connects, so only a first download, which sends no Range, calls it. For a
				// resume, startPos 1048576 and fileSize 5242880 send bytes=1048576-5242880.
				if (!is_first_download) {
					conn.setRequestProperty("Range", "bytes=" + this.startPos
							+ "-" + this.fileSize);
				}
 
				else {
					int iFileSize = conn.getContentLength();
					ContentValues cv = new ContentValues();
					// The total size becomes END_POS in the table and in the entry; later resumes
					// use it as the Range end and progress messages use it as the total.
					cv.put(DBSchema.DownloadInfoTable.END_POS, iFileSize);
					try
					{
						m_db.update(cv, "lesson_id=? and chapter_id=?",
								new String[] { m_lesson_code, String.valueOf(chapterId) });
					}catch(Exception e)
					{
						Log.i("zc", "Update error");
						return;
					}
					synchronized (LessonChapterTab2Adapter_download.this) {
						for(int i = 0; i < m_list_table.size(); i++)
						{
							if(m_list_table.get(i).chapter_id == this.chapterId)
							{
								if(m_list_table.get(i).lesson_id == m_lesson_code)
								{
									m_list_table.get(i).end_pos = iFileSize;
								}
							}
						}
					}
				}
 
				// Mode rwd writes each chunk's content to storage synchronously, and seek places a
				// resumed download's bytes after those already saved.
				randomAccessFile = new RandomAccessFile(fileName, "rwd");
				randomAccessFile.seek(this.startPos);
				 
				is = conn.getInputStream();
				// With 16 KB chunks and a 20 ms sleep after each, the rate stays below about 16384
				// bytes per 20 ms, roughly 800 KB per second.
				byte[] buffer = new byte[16 * 1024];
				int length = -1;
				while ((length = is.read(buffer)) != -1) {
					
					try
					{
						synchronized (LessonChapterTab2Adapter_download.this) {
							for(int i = 0; i < m_list_table.size(); i++)
							{
								if((m_list_table.get(i).chapter_id == this.chapterId) && (m_list_table.get(i).lesson_id == m_lesson_code))
								{
									// Setting start_pos before the stop check makes the entry
									// equal the bytes already written when the thread exits, the
									// same as START_POS. After three chunks from 0, both hold
									// 49152, and a resume asks for bytes=49152 onward with nothing
									// skipped or repeated.
									m_list_table.get(i).start_pos = compeleteSize;
									Message msg = new Message();
									msg.what = 1;
									msg.obj = m_list_table.get(i).chapter_id;
									msg.arg1 = compeleteSize;
									msg.arg2 = m_list_table.get(i).end_pos;
									m_handler.sendMessage(msg);
									// Pausing or deleting sets operate_status to 1, and a resume
									// starts a newer thread for the chapter. The thread notices
									// either before writing the next chunk and exits, leaving
									// START_POS at the last persisted offset.
									if(m_list_table.get(i).operate_status == 1 || m_map_thread.get(this.chapterId) != this)
									{
										Log.i("zc", "DownLoad stop return ;  operate_status == 1!!!");
										return;
									}
								}
							}
						}
						randomAccessFile.write(buffer, 0, length);
						compeleteSize += length;
						Thread.sleep(20);
		 
						// START_POS is stored after every written chunk, so a later bind reads the
						// offset of the last complete chunk from the table.
						ContentValues cv = new ContentValues();
						cv.put(DBSchema.DownloadInfoTable.START_POS, compeleteSize);
						try
						{
							m_db.update(cv, "lesson_id=? and chapter_id=?",
									new String[] { m_lesson_code, String.valueOf(chapterId) });
						}
						catch(Exception e)
						{
							Log.i("zc", "update error!");
							return;
						}
					}catch(Exception e)
					{
						// Any failure inside a chunk ends the thread; the finally block still
						// closes the stream, file and connection.
						e.printStackTrace();
						return;
					}
				}
				
				// end of stream: report the finished download
				synchronized (LessonChapterTab2Adapter_download.this) {
					// Once the stream ends, the entry takes the full count and what 2 is sent; the
					// handler then sets status 3 in memory and in the table.
					for(int i = 0; i < m_list_table.size(); i++)
					{
						if((m_list_table.get(i).chapter_id == this.chapterId) && (m_list_table.get(i).lesson_id == m_lesson_code))
						{
							m_list_table.get(i).start_pos = compeleteSize;
							Message msg = new Message();
							msg.what = 2;
							msg.arg2 = m_list_table.get(i).end_pos;
							msg.obj = m_list_table.get(i).chapter_id;
							m_handler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every exit from the try, including the early returns after a stop or a
				// failed update.
				try {
					if (is != null) is.close();
					if (randomAccessFile != null) randomAccessFile.close();
					if (conn != null) conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	 
		}
	}
	
}
