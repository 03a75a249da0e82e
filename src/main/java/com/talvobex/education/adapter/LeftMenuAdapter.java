/*
 * Feeds the side menu list from LeftMenuData items and turns a tap on an item into navigation.
 * Each new row is sized to an equal share of the list's height, shows the item's name and icon,
 * and gets a click listener that picks a branch by the menu name. Most branches call ShowContent
 * on the host MainActivity and start a SleepStopThread; after 300 ms that thread posts a numbered
 * message to m_handler, which maps codes 1 to 9 to the activity to open. Network screens first
 * check HttpUtils.isWifi, and the personal screens also need HttpRecvData.isLogin; when that is
 * false, LoginActivity is started for a result instead.
 */
package com.talvobex.education.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvobex.education.AllLessonExActivity;
import com.talvobex.education.DownLoadActivity;
import com.talvobex.education.InformationCenterActivity;
import com.talvobex.education.LoginActivity;
import com.talvobex.education.MainActivity;
import com.talvobex.education.MyDiscussActivity;
import com.talvobex.education.MyRequiredLessonActivity;
import com.talvobex.education.MySuggestActivity;
import com.talvobex.education.R;
import com.talvobex.education.SettingActivity;
import com.talvobex.education.data.LeftMenuData;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;
import com.talvobex.education.http.HttpUtils;
import com.talvobex.education.layout.SlidingLayout;

import java.util.List;

public class LeftMenuAdapter extends BaseAdapter {
	/**
	 * The context is cast to Activity for transitions and to MainActivity in the click handler, so
	 * the adapter must be created with a MainActivity as its context.
	 */
	private Context m_context;
	/**
	 * The list is kept as passed in, not copied. getCount, getItem and getView read it directly,
	 * so changes the caller makes show up once the list is refreshed.
	 */
	private List<LeftMenuData> m_list_data;

	/*
	 * view resource id
	 */
	private int m_item_resource;
	/*
	 * inflate views
	 */
	private LayoutInflater m_item_inflater;
	/*
	 * 延时跳转界面用
	 */
	private Handler m_handler;

	private SlidingLayout m_slidingLayout;
	/*
	 * 屏幕高度
	 */
	private int m_screenHeight;

	/**
	 * Delays navigation by sleeping 300 ms on its own thread and then sending a message whose what
	 * field is the menu code. The target activity is therefore started by m_handler and not by
	 * this worker thread.
	 */
	public class SleepStopThread extends Thread {

		private int itype;

		public SleepStopThread(int _type) {
			itype = _type;
		}

		@Override
		public void run() {
			try {
				sleep(300);
				Message msg = new Message();
				msg.what = itype;
				m_handler.sendMessage(msg);
			} catch (InterruptedException e) {
				// If the sleep is interrupted, the stack trace is printed and no message is sent,
				// so that tap opens nothing.
				e.printStackTrace();
			}
		}
	}

	public LeftMenuAdapter(Context context, List<LeftMenuData> list_data,
			int item_resource) {

		this.m_list_data = list_data;
		this.m_item_resource = item_resource;

		m_context = context;
		m_item_inflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		WindowManager wm = (WindowManager) m_context
				.getSystemService(Context.WINDOW_SERVICE);
		m_screenHeight = wm.getDefaultDisplay().getHeight();
		// The no-argument Handler binds to the looper of the thread running this constructor, so
		// handleMessage and every startActivity below run on that thread. Codes 1 to 9 match the
		// values passed to SleepStopThread in the click listener; any other code is ignored.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Every case starts its activity and then calls overridePendingTransition, with
				// base_slide_right_in as the enter animation and base_null as the exit animation.
				case 1:
					Intent intent1 = new Intent(m_context,
							InformationCenterActivity.class);
					m_context.startActivity(intent1);
					((Activity) m_context).overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_null);
					break;
				case 2:
					Intent intent2 = new Intent(m_context,
							AllLessonExActivity.class);
					m_context.startActivity(intent2);
					((Activity) m_context).overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_null);
					break;
				case 3:
					Intent intent3 = new Intent(m_context,
							MyRequiredLessonActivity.class);
					// The same activity serves three course lists, told apart by the "name" and
					// "type" extras (the request types of the three lists).
					intent3.putExtra("name", "我的必修课");
					intent3.putExtra("type", HttpHelper.TYPE_LIST_WITH_REQUIRED);
					m_context.startActivity(intent3);
					((Activity) m_context).overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_null);
					break;
				case 4:
					Intent intent4 = new Intent(m_context,
							MyRequiredLessonActivity.class);
					intent4.putExtra("name", "我的关注课");
					intent4.putExtra("type", HttpHelper.TYPE_LIST_WITH_ATTENTION);
					m_context.startActivity(intent4);
					((Activity) m_context).overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_null);
					break;
				case 5:
					Intent intent5 = new Intent(m_context,
							MyRequiredLessonActivity.class);
					intent5.putExtra("name", "我的普通课");
					intent5.putExtra("type", HttpHelper.TYPE_LIST_WITH_GENERALLY);
					m_context.startActivity(intent5);
					((Activity) m_context).overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_null);
					break;
				case 6:
					Intent intent6 = new Intent(m_context,
							MyDiscussActivity.class);
					m_context.startActivity(intent6);
					((Activity) m_context).overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_null);
					break;
				case 7:
					Intent intent7 = new Intent(m_context,
							MySuggestActivity.class);
					m_context.startActivity(intent7);
					((Activity) m_context).overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_null);
					break;
				case 8:
					Intent intent8 = new Intent(m_context,
							SettingActivity.class);
					m_context.startActivity(intent8);
					((Activity) m_context).overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_null);
					break;
				case 9:
					Intent intent9 = new Intent(m_context,
							DownLoadActivity.class);
					m_context.startActivity(intent9);
					((Activity) m_context).overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_null);
					break;
				}
			}
		};
	}

	@Override
	public int getCount() {
		return this.m_list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.m_list_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView nameView;
		ImageView imageView;

		// A new row is built only when no recycled view is given. Its height and ViewCache are set
		// once here and stay with the view when it is reused.
		if (convertView == null) {
			convertView = m_item_inflater
					.inflate(m_item_resource, null);
			// 各项平分列表高度
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					((parent.getHeight() - getCount() - 2) / getCount()));
			// With a parent 900 px high and 9 items, (900 - 9 - 2) / 9 = 889 / 9 = 98 px per row
			// after integer division, so nine rows take 882 of the 900 px. The parent height is
			// read when the row is first built.
			convertView.setLayoutParams(lp);
			nameView = (TextView) convertView
					.findViewById(R.id.leftmenu_item_tv_name);
			imageView = (ImageView) convertView
					.findViewById(R.id.leftmenu_item_iv_image);
			ViewCache viewCache = new ViewCache();
			viewCache.nameView = nameView;
			viewCache.imageView = imageView;
			convertView.setTag(viewCache);
		} else {
			ViewCache viewCache = (ViewCache) convertView.getTag();
			nameView = viewCache.nameView;
			imageView = viewCache.imageView;
		}

		// The name and icon are set on every call, for recycled and new rows alike, so a reused
		// row shows the item for its current position.
		LeftMenuData ug = this.m_list_data.get(position);
		nameView.setText(ug.getMenuName());
		imageView.setImageResource(ug.getMenuResourceID());

		// A new listener is attached on each bind so that it captures the current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The home item only calls ShowContent; it starts no thread and no activity.
				if (m_list_data.get(position).getMenuName() == "首页") {

					((MainActivity) m_context).ShowContent();
				}
				if (m_list_data.get(position).getMenuName() == "资讯中心") {
					// When HttpUtils.isWifi returns false, only a long toast is shown and no
					// navigation starts.
					if (!HttpUtils.isWifi(m_context)) {
						Toast.makeText(m_context, "当前无网络连接",
								Toast.LENGTH_LONG).show();
					} else {
						((MainActivity) m_context).ShowContent();
						// ShowContent runs immediately on the calling thread, and the activity for
						// code 1 opens about 300 ms later through m_handler.
						SleepStopThread sleep = new SleepStopThread(1);
						sleep.start();
					}
				}
				if (m_list_data.get(position).getMenuName() == "全部课程") {
					if (!HttpUtils.isWifi(m_context)) {
						Toast.makeText(m_context, "当前无网络连接",
								Toast.LENGTH_LONG).show();
					} else {
						((MainActivity) m_context).ShowContent();
						SleepStopThread sleep = new SleepStopThread(2);
						sleep.start();
					}
				}
				if (m_list_data.get(position).getMenuName() == "我的必修课") {
					if (!HttpUtils.isWifi(m_context)) {
						Toast.makeText(m_context, "当前无网络连接",
								Toast.LENGTH_LONG).show();
					} else {
						// The personal lists need a logged-in user. Without one, LoginActivity
						// starts with request code 1001, the result goes to the host activity's
						// onActivityResult, and no list opens from this tap.
						if (HttpRecvData.isLogin) {
							((MainActivity) m_context).ShowContent();
							SleepStopThread sleep = new SleepStopThread(3);
							sleep.start();
						} else {
							Intent intent10 = new Intent(m_context,
									LoginActivity.class);
							((Activity) m_context).startActivityForResult(
									intent10, 1001);
						}
					}
				}
				if (m_list_data.get(position).getMenuName() == "我的关注课") {
					if (!HttpUtils.isWifi(m_context)) {
						Toast.makeText(m_context, "当前无网络连接",
								Toast.LENGTH_LONG).show();
					} else {
						if (HttpRecvData.isLogin) {
							((MainActivity) m_context).ShowContent();
							SleepStopThread sleep = new SleepStopThread(4);
							sleep.start();
						} else {
							Intent intent10 = new Intent(m_context,
									LoginActivity.class);
							((Activity) m_context).startActivityForResult(
									intent10, 1001);
						}
					}
				}
				if (m_list_data.get(position).getMenuName() == "我的普通课") {
					if (!HttpUtils.isWifi(m_context)) {
						Toast.makeText(m_context, "当前无网络连接",
								Toast.LENGTH_LONG).show();
					} else {
						if (HttpRecvData.isLogin) {
							((MainActivity) m_context).ShowContent();
							SleepStopThread sleep = new SleepStopThread(5);
							sleep.start();
						} else {
							Intent intent10 = new Intent(m_context,
									LoginActivity.class);
							((Activity) m_context).startActivityForResult(
									intent10, 1001);
						}
					}
				}
				if (m_list_data.get(position).getMenuName() == "我的讨论") {
					if (!HttpUtils.isWifi(m_context)) {
						Toast.makeText(m_context, "当前无网络连接",
								Toast.LENGTH_LONG).show();
					} else {
						if (HttpRecvData.isLogin) {
							((MainActivity) m_context).ShowContent();
							SleepStopThread sleep = new SleepStopThread(6);
							sleep.start();
						} else {
							Intent intent10 = new Intent(m_context,
									LoginActivity.class);
							((Activity) m_context).startActivityForResult(
									intent10, 1001);
						}
					}
				}
				if (m_list_data.get(position).getMenuName() == "我的建议") {
					if (!HttpUtils.isWifi(m_context)) {
						Toast.makeText(m_context, "当前无网络连接",
								Toast.LENGTH_LONG).show();
					} else {
						if (HttpRecvData.isLogin) {
							((MainActivity) m_context).ShowContent();
							SleepStopThread sleep = new SleepStopThread(7);
							sleep.start();
						} else {
							Intent intent10 = new Intent(m_context,
									LoginActivity.class);
							((Activity) m_context).startActivityForResult(
									intent10, 1001);
						}
					}
				}
				// Settings and downloads skip both the network check and the login check, so they
				// always navigate.
				if (m_list_data.get(position).getMenuName() == "设置") {
					((MainActivity) m_context).ShowContent();
					SleepStopThread sleep = new SleepStopThread(8);
					sleep.start();
				}
				if(m_list_data.get(position).getMenuName() == "我的下载"){
					((MainActivity) m_context).ShowContent();
					SleepStopThread sleep = new SleepStopThread(9);
					sleep.start();
				}
			}
		});
		return convertView;
	}

	/**
	 * Stores the row's views in the row's tag so that a recycled row can skip findViewById.
	 */
	final class ViewCache {
		public TextView nameView;
		public ImageView imageView;
	}

}
