/*
 * Lets a user log in through two edit texts that start with placeholder text, a remember-password
 * check box and a login button. The credentials and the check box state are kept in the
 * "UserInformation" shared preferences. The login click sends the entered name and password
 * through HttpHelper. On an "ok" result it copies the returned user details into HttpRecvData's
 * static fields, stores today's date and returns result code 1 with status "OK". An "error" result
 * with code 1 opens RegisterActivity instead, and any other error shows the server's message.
 */
package com.talvobex.education;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.fragment.TopNavbarFragment_other;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends FragmentActivity {
    private EditText m_user_name;
    private EditText m_user_pwd;
    private Button m_btn_login;
    private CheckBox m_check_box;
    
    /**
     * True once a field holds the user's text rather than its placeholder. While false, the first
     * focus change clears the field, and a login submits an empty string for it.
     */
    private Boolean m_isSelect_name = false; 
    private Boolean m_isSelect_pwd = false;
    
    private SharedPreferences m_sp;
    /**
     * Mirrors the stored "ISCHECK" flag and is kept in step by the check box listener, so the
     * login click knows whether to save credentials.
     */
    private Boolean m_isCheck;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		//根据ID获取控件
		m_btn_login = (Button)findViewById(R.id.al_btn_login);
		m_user_name = (EditText)findViewById(R.id.al_et_user_name);
		m_user_pwd = (EditText)findViewById(R.id.al_et_user_pwd);	
		m_check_box = (CheckBox)findViewById(R.id.al_cb_remember_pwd);
		
		//获取xml中数据
		m_sp = getSharedPreferences("UserInformation",Context.MODE_PRIVATE);
		m_isCheck = m_sp.getBoolean("ISCHECK", false);
		if(m_isCheck)
		{
			m_check_box.setChecked(true);   //复选框选中
			m_user_name.setText(m_sp.getString("USERNAME", "请输入您的密码"));
			m_user_pwd.setText(m_sp.getString("PASSWORD", "12345678"));
			// A restored key counts as real input, so focusing the field keeps it instead of
			// wiping it. A missing key leaves the flag false, and the default text is treated as a
			// placeholder.
			m_isSelect_name = m_sp.contains("USERNAME");   //记住的用户名、密码获得焦点时不清空
			m_isSelect_pwd = m_sp.contains("PASSWORD");
		}
		else
		{
			m_check_box.setChecked(false);   //复选框未选中
			m_user_name.setText("请输入您的密码");
			m_user_pwd.setText("12345678");
		}
		//记住密码checkbox
		m_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean value) {
				// Written at once rather than at login, so unticking the box stops later saves
				// even if no login follows; credentials saved earlier stay in the preferences.
				m_sp.edit().putBoolean("ISCHECK", value).commit();
				m_isCheck = value;
			}
		});
		
		//设置Title
		final TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName("煤炭教育在线-登录");
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_login,m_fragment_top_navbar).commit();
		
		//用户名输入框获得焦点时清空提示文字
		m_user_name.setOnFocusChangeListener(new View.OnFocusChangeListener()
	    {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				   // The listener ignores whether focus was gained or lost, so the very first
				   // focus change of either kind clears the field, and only that once.
				   if(!m_isSelect_name)
				   {
					   m_isSelect_name = true;
					   m_user_name.setText("");
					   m_user_name.setTextColor(Color.BLACK);
				   }
		   }
	  });
		
	  m_user_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener()
	  {
		  @Override
		public void onFocusChange(View arg0, boolean arg1) 
		{
			if(!m_isSelect_pwd)
			{
				m_isSelect_pwd = true;
				m_user_pwd.setText("");
				m_user_pwd.setTextColor(Color.BLACK);
			}
		}
	  });
	  
	  //Button 获取焦点，输入框失去焦点
	  m_btn_login.setFocusable(true);  
	  m_btn_login.setFocusableInTouchMode(true); 
	  m_btn_login.requestFocus(); 

	  //登录按钮
	  m_btn_login.setOnClickListener(new View.OnClickListener() 
	  {
		@Override
		public void onClick(View arg0) 
		{
			 Log.i("zc", "Login Button OnClick !");
			 
			 //1.获取输入框内容
			 String username = m_isSelect_name ? m_user_name.getText().toString() : "";   //未输入时不提交提示文字
			 String password = m_isSelect_pwd ? m_user_pwd.getText().toString() : "";
			 
			 //2.记住密码
			 if(m_isCheck)
			 {
				 m_sp.edit().putString("USERNAME", username).commit();
				 m_sp.edit().putString("PASSWORD",password).commit();
			 }
			 
		     //3.Http请求
		     HttpHelper helper= new HttpHelper();
		     HttpTypeData.ResultData res_data = null;
		     HttpTypeData.Login_Param param = new HttpTypeData.Login_Param();
		     param.username = username;
		     param.password = password;
		     // An exception from HttpGet is only logged; res_data then stays null and falls into
		     // the failure toast below.
		     try {
		    	 res_data = helper.HttpGet(HttpHelper.TYPE_LOGIN, param);
		     } catch (Exception e) {
		    	 e.printStackTrace();
		     }
		     
		     if(res_data == null || res_data.result == null)
		     {
		    	 Toast.makeText(getApplicationContext(),"登录失败",Toast.LENGTH_LONG).show();
		    	 return;
		     }
		     
		     // A result other than "ok" or "error" shows nothing and leaves the screen open.
		     if(res_data.result.equals("ok"))
			 {
		    	 m_sp.edit().putBoolean("FIRST", false).commit();
		    	 m_sp.edit().putString("DATE", getDate()).commit();
		    	 
		    	 // Expects list_obj to hold a Login_Return first when the result is "ok"; that
		    	 // first element supplies every stored user field.
		    	 Log.i("zc","Login Ok !!! nick = " + ((HttpTypeData.Login_Return) res_data.list_obj.get(0)).userinfo_nick_name);
				 //存储返回信息
				 HttpRecvData.UserName = username;
				 HttpRecvData.RealName = ((HttpTypeData.Login_Return) res_data.list_obj.get(0)).userinfo_real_name;
				 HttpRecvData.NickName = ((HttpTypeData.Login_Return) res_data.list_obj.get(0)).userinfo_nick_name;
				 HttpRecvData.UserFund = ((HttpTypeData.Login_Return) res_data.list_obj.get(0)).userinfo_fund;
				 HttpRecvData.UserLevel = ((HttpTypeData.Login_Return) res_data.list_obj.get(0)).userinfo_level;
				 HttpRecvData.isLogin = true;
				 Toast.makeText(getApplicationContext(), "登录成功",Toast.LENGTH_SHORT).show();
				 
				 Intent intent = new Intent();
				 intent.putExtra("status", "OK");
				 // Result code 1 with status "OK" is what MyRequiredLessonActivity checks in
				 // onActivityResult before reloading its list.
				 setResult(1,intent);
				 finish();
				 
			 }
			 else if(res_data.result.equals("error"))
			 {
				 // Code 1 still marks the session as logged in, with only the user name set. It
				 // then replaces this screen with RegisterActivity without setting a result.
				 if(res_data.code == 1)    //用户未注册
				 {
					HttpRecvData.UserName = username;
					HttpRecvData.isLogin = true;
					Toast.makeText(getApplicationContext(),"登录成功，用户未注册",Toast.LENGTH_SHORT).show();            
					Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
					finish();
				 }
				 else
				 {
					 Log.i("zc","Error : " + res_data.message);
					 Toast.makeText(getApplicationContext(),res_data.message,Toast.LENGTH_LONG).show();
				 }
			 } 
		}
	  });  
	}
     
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	/**
	 * Formats the current date in the default time zone as a four-digit year, a two-digit month
	 * and a two-digit day joined by hyphens; it is stored under "DATE" after a successful login.
	 */
	public String  getDate()
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");      
		String date = sDateFormat.format(new Date()); 
		return date;
	}

}
