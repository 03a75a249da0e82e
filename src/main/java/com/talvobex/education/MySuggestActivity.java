/*
 * Submits a user suggestion. The button click sends the title and content text through HttpHelper,
 * together with the logged-in user's name, nickname and real name from HttpRecvData. An "ok"
 * result closes the screen with a slide-out animation, and an "error" result shows the server's
 * message. A failed request shows a failure toast and keeps the text for another try.
 */
package com.talvobex.education;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvobex.education.data.HttpTypeData;
import com.talvobex.education.fragment.TopNavbarFragment_other;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;

public class MySuggestActivity extends FragmentActivity {
    private Button m_btn_suggest;
    private EditText m_edtxt_title;
    private EditText m_edtxt_content;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_suggest);
		
		//查找控件
		m_btn_suggest = (Button)findViewById(R.id.ams_btn_suggest_ok);
		m_edtxt_title = (EditText)findViewById(R.id.ams_et_suggest_title);
		m_edtxt_content = (EditText)findViewById(R.id.ams_et_suggest_content);
		
		//监听
		m_btn_suggest.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				//1.http请求
				HttpHelper helper= new HttpHelper();
		        HttpTypeData.ResultData res_data = null;
		        HttpTypeData.User_Suggest_Param param = new HttpTypeData.User_Suggest_Param();
		        param.username = HttpRecvData.UserName;
		        // A missing nickname falls back to the user name; the real name is sent as stored,
		        // with no fallback.
		        param.nickname = (HttpRecvData.NickName == null? HttpRecvData.UserName : HttpRecvData.NickName);
		        param.title = m_edtxt_title.getText().toString();
		        param.content = m_edtxt_content.getText().toString();
		        param.realname = HttpRecvData.RealName;
		        
		        // The request runs inside the click handler itself; an exception is only logged,
		        // leaving res_data null for the failure branch.
		        try {
		        	res_data = helper.HttpGet(HttpHelper.TYPE_USER_SUGGEST, param);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		        
		     if(res_data == null || res_data.result == null)
		     {
		    	 Toast.makeText(getApplicationContext(),"提交建议失败",Toast.LENGTH_LONG).show();
		    	 return;
		     }
		     
		     //2.提交成功判断
		     if(res_data.result.equals("ok"))
			 {
				 Log.i("zc","Suggest Ok !!! ");
				 Toast.makeText(getApplicationContext(),"提交建议成功",Toast.LENGTH_SHORT).show();
				 finish();
				 overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);	 
			 }
			 else if(res_data.result.equals("error"))
			 {
				 Log.i("zc","Error : " + res_data.message);
				 Toast.makeText(getApplicationContext(),res_data.message,Toast.LENGTH_LONG).show();
			 }
			}
		});
		
    	//添加Title
    	final TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
    	m_fragment_top_navbar.setTopNavbarName("我的建议");
    	getSupportFragmentManager().beginTransaction().add(R.id.fragment_my_suggest_container,m_fragment_top_navbar).commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_suggest, menu);
		return true;
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        // The slide-out animation is set right after finish, and the key still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK){  
			finish();
			overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
        }  
        return super.onKeyDown(keyCode, event);  
    }

}
