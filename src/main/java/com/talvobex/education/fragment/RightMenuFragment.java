/*
 * Runs the right-side menu that shows login state with a login image button, a score line and a
 * log-out button. Tapping login opens LoginActivity for a result, but only when HttpUtils.isWifi
 * returns true. A returned "OK" status fills in the name and score from the static HttpRecvData
 * fields, then after a short delay on a background thread, m_handler tells MainActivity to show
 * its content. Log-out clears those static fields and stores FIRST as true in the UserInformation
 * preferences.
 */
package com.talvobex.education.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvobex.education.LoginActivity;
import com.talvobex.education.MainActivity;
import com.talvobex.education.R;
import com.talvobex.education.http.HttpRecvData;
import com.talvobex.education.http.HttpUtils;
import com.talvobex.education.layout.MyImageButton;

public class RightMenuFragment extends Fragment {
	private LinearLayout m_ll_right_login = null;
	private MyImageButton m_ib_loginButton = null;
	private TextView m_tv_user_score;
	private Button m_btn_log_out;

	private SharedPreferences m_sp;

	/**
	 * Created with no arguments on the main thread, so messages sent from SleepStopThread are
	 * handled on that thread.
	 */
	private Handler m_handler;

	private int m_btn_logout_visibility;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		m_sp = getActivity().getSharedPreferences("UserInformation", Context.MODE_PRIVATE);
		// The login button is built in code and appended to the ib_right_login container.
		m_ib_loginButton = new MyImageButton(getActivity(), R.drawable.login_touxiang, R.string.my_ib_login);
		m_ll_right_login = (LinearLayout) getActivity().findViewById(R.id.ib_right_login);
		m_tv_user_score = (TextView) getActivity().findViewById(R.id.text_view_score);
		m_btn_log_out = (Button) getActivity().findViewById(R.id.button_logout);

		m_ib_loginButton.setTextSize(22);
		m_ib_loginButton.setTextColor(Color.WHITE);
		m_ll_right_login.addView(m_ib_loginButton);
		m_ib_loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If isWifi returns anything but true, a toast appears and the login screen is not
				// opened.
				if (HttpUtils.isWifi(getActivity()) != true) {
					Toast.makeText(getActivity(), "当前无网络连接", Toast.LENGTH_LONG).show();
					return;
				}

				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Request code 1001 is the one onActivityResult matches.
				startActivityForResult(intent, 1001);
			}
		});

		// 注销登录
		m_btn_log_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpRecvData.UserName = null;
				HttpRecvData.RealName = null;
				HttpRecvData.NickName = null;
				HttpRecvData.UserFund = 0;
				HttpRecvData.UserLevel = 0;
				HttpRecvData.isLogin = false;
				m_ib_loginButton.setTextEx("立即登录");
				m_tv_user_score.setText("");

				// commit writes the FIRST flag synchronously before the views change.
				m_sp.edit().putBoolean("FIRST", true).commit();

				Log.i("zc","Log Out !!!");
				m_btn_log_out.setVisibility(View.INVISIBLE);
			}
		});

		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// This cast requires the hosting activity to be MainActivity.
					MainActivity activity = (MainActivity) getActivity();
					activity.ShowContent();
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Copies the static login state into the views. When logged in it shows the real name, the
	 * score as 积分：<UserFund> and the log-out button; otherwise it shows the login prompt, an empty
	 * score and a hidden log-out button. Call it only after onActivityCreated, since the view
	 * fields are null before then.
	 */
	public void ReflushLoginStatu() {
		if (HttpRecvData.isLogin) {
			m_ib_loginButton.setTextEx(HttpRecvData.RealName);
			m_tv_user_score.setText("积分：" + HttpRecvData.UserFund);
			m_btn_log_out.setVisibility(View.VISIBLE);
		} else {
			m_ib_loginButton.setTextEx("立即登录");
			m_tv_user_score.setText("");
			m_btn_log_out.setVisibility(View.INVISIBLE);
		}
	}

	public void setLogoutBtnVisibility(int btn_logout_visibility) {
		this.m_btn_logout_visibility = btn_logout_visibility;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.right_menu_fragment, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only resultCode 1 for request 1001, and in that case data and its status extra
		// must be non-null. Example: status "OK" updates the views and schedules ShowContent.
		if (resultCode == 1) {
			if (requestCode == 1001) {
				String ret = data.getStringExtra("status");
				if (ret.equals("OK")) {
					m_ib_loginButton.setTextEx(HttpRecvData.RealName);
					m_tv_user_score.setText("积分：" + HttpRecvData.UserFund);
					m_btn_log_out.setVisibility(View.VISIBLE);

					// ShowContent runs about 300 ms later, through SleepStopThread and m_handler,
					// not straight from here.
					new SleepStopThread().start();
				}
			}
		}
	}

	/**
	 * Sleeps 300 ms off the main thread, then sends what=1 so handleMessage calls ShowContent. An
	 * interrupt skips the message.
	 */
	public class SleepStopThread extends Thread {
		@Override
		public void run() {
			try {
				sleep(300);
				Message msg = new Message();
				msg.what = 1;
				m_handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
