/*
 * Runs the home screen of the app: a banner that rotates through images, a notice strip, and a
 * switchable news or lesson list, all hung on a sliding menu with a left and a right panel.
 * onCreate wires the views, starts background threads for the welcome screen, the update-info
 * parse, the stored-login retry and the home-page downloads, then registers click handlers. Every
 * worker thread reports back only by sending a Message to m_handler, which runs on the main thread
 * and alone touches the views and adapters. Shared state such as industries_list, notices_list,
 * m_list_drawable and the mUpdateApp* fields is filled by those threads and read by the handler,
 * the click handlers and the version check.
 */
package com.talvobex.education;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.talvobex.education.adapter.LessonPictureAdapter;
import com.talvobex.education.adapter.NewsAdapter;
import com.talvobex.education.data.HttpTypeData.Info_Home_Industries_Return;
import com.talvobex.education.data.HttpTypeData.Info_Home_Notices_Return;
import com.talvobex.education.data.HttpTypeData.Info_List_Param;
import com.talvobex.education.data.HttpTypeData.Info_List_Return;
import com.talvobex.education.data.HttpTypeData.Login_Param;
import com.talvobex.education.data.HttpTypeData.Login_Return;
import com.talvobex.education.data.HttpTypeData.My_Lesson_Param;
import com.talvobex.education.data.HttpTypeData.My_lesson_Return;
import com.talvobex.education.data.HttpTypeData.ResultData;
import com.talvobex.education.fragment.LeftMenuFragment;
import com.talvobex.education.fragment.RightMenuFragment;
import com.talvobex.education.http.DownLoadManager;
import com.talvobex.education.http.HttpHelper;
import com.talvobex.education.http.HttpRecvData;
import com.talvobex.education.http.HttpUtils;
import com.talvobex.education.http.UpdateApp;
import com.talvobex.education.layout.MyImageButton;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extends the sliding-menu activity so that getSlidingMenu() and setBehindContentView() are
 * available to initSlidingMenu and onClick.
 */
public class MainActivity extends SlidingFragmentActivity implements OnClickListener {
	
	/**
	 * Shown in place of m_ll_context when there is no Wi-Fi; tapping it repeats the network
	 * start-up from onCreate.
	 */
	private Button m_btn_no_wifi;
	private LinearLayout m_ll_context;
	
	private ListView m_news_listView;
	private ListView m_class_listView;
	private NewsAdapter m_news_adapter;
	private LessonPictureAdapter m_lesson_adapter;
	
	/**
	 * Message codes that m_handler uses to tell lesson results (1) from news results (2). Codes 3
	 * and 5 are used as bare numbers below, and the update codes start at 100, so none of them
	 * overlap.
	 */
	private static int UPDATE_LESSON = 1;
	private static int UPDATE_NEWS = 2;
	
	/**
	 * Replaced by the handler with the list each fetch thread sends. The adapters are built around
	 * these initial empty lists.
	 */
	private List<Info_List_Return> m_news_info = new ArrayList<Info_List_Return>();
	private List<My_lesson_Return> m_lesson_info = new ArrayList<My_lesson_Return>();
	
	
	private ImageSwitcher mImageSwitcher;
	private ImageButton m_ibtn_set;
	private ImageButton m_ibtn_user;
	/**
	 * Synchronized because DownLoadImageThread appends banner images on a worker thread while the
	 * main thread reads them in the handler and in the arrow clicks. Index i here is meant to line
	 * up with index i of industries_list.
	 */
	private List<Drawable> m_list_drawable = Collections.synchronizedList(new ArrayList<Drawable>());
	private TextView m_image_switch_text;
	private ImageButton m_switcher_btn_1;
	private ImageButton m_switcher_btn_2;
	private ImageButton m_switcher_btn_3; 
	
	private LinearLayout m_news_roudup;
	private Button m_tv_news_roundup_name;
	private Button m_tv_news_roundup_content_1;
	private ImageButton m_im_new_roundup_image;
	private Drawable m_draw_news_roundup;
	private ImageButton m_ibtn_news_roundup_right;
	
	private Button m_btn_rank_news;
	private Button m_btn_rank_class;
	
	/**
	 * Banner entries (title, url, img) and notice entries (title, summary, url, img). Both are
	 * filled from the same TYPE_INFO_HOME reply, either in HttpGetInfoHome on the main thread or
	 * in DownLoadImageThread.
	 */
	private List<Info_Home_Industries_Return> industries_list = Collections.synchronizedList(new ArrayList<Info_Home_Industries_Return>());
	private List<Info_Home_Notices_Return> notices_list = Collections.synchronizedList(new ArrayList<Info_Home_Notices_Return>());
	
	/**
	 * Position of the banner image on show. The arrow buttons wrap it within m_list_drawable, and
	 * a tap on the banner uses it to pick the industries_list entry to open.
	 */
	private int curIndex=0;
	private LinearLayout m_LinearLayout_university = null;
	private LinearLayout m_LinearLayout_attention = null;
	private LinearLayout m_LinearLayout_class = null;
	
	private MyImageButton m_ib_university = null;
	private MyImageButton m_ib_attention = null;
	private MyImageButton m_ib_class = null;
	
	private String schedule_url=null;
	
	private ImageButton m_slider_left;
	private ImageButton m_slider_right;
	
	/**
	 * Built here rather than in initSlidingMenu because the handler, the login check and onCreate
	 * call into it before and after the menu is attached.
	 */
	private RightMenuFragment m_RightMenuFragment = new RightMenuFragment();
	
	public MainActivity()
	{
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; window features can't be requested once content is set.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The welcome screen is launched from its own thread so it opens on top while this
		// activity keeps loading beneath it.
		new WelcomeThread(this).start();
		// Kept in a field so CheckVersionTask can join() it and read the parsed update info only
		// after the parse is done.
		m_update_thread = new UpdateAppThread(this);
		m_update_thread.start();
		initViewByID();
		// Built on the main thread, so every message is handled on the UI thread; worker threads
		// never touch views directly. Messages sent during onCreate wait in the queue until
		// onCreate returns, so the adapters set up further down already exist when lesson or news
		// results arrive.
		m_handler = new Handler() {
			 @Override
			 public void handleMessage(Message msg) { 
				switch (msg.what) {
		        case UPDATA_NONEED:
		            Toast.makeText(getApplicationContext(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
		            break;
		        case UPDATA_CLIENT:
		        	Log.i("zc","UPDATA_CLIENT showUpdataDialog()");
		            showUpdataDialog();//对话框通知用户升级程序
		            break;
		        case GET_UNDATAINFO_ERROR:
		            //服务器超时      
		            Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
		            break;
		        case DOWN_ERROR:
		            //下载apk失败
		            Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
		            break;
		        default:
		        	break;
		        }
				
				// A second, separate dispatch on the same msg.what. The update codes (100 and up)
				// fall through to these checks and match none of them.
				if(msg.what == UPDATE_LESSON)
				{
					// The fetch threads wrap their typed list as element 0 of a one-item ArrayList
					// so it fits in the Bundle; this unwraps it.
					ArrayList list_lesson = msg.getData().getParcelableArrayList("list");
					m_lesson_info = (List<My_lesson_Return>) list_lesson.get(0);
					Log.i("zc", "Handler Lesson List Data : " + String.valueOf(m_lesson_info.size()));
					m_lesson_adapter.AddListData(m_lesson_info);
					m_lesson_adapter.notifyDataSetChanged();
				}
				else if(msg.what == UPDATE_NEWS)
				{
					ArrayList list_news = msg.getData().getParcelableArrayList("list");
					m_news_info = (List<Info_List_Return>) list_news.get(0);
					Log.i("zc", "Handler News List Data : " + String.valueOf(m_news_info.size()));
					m_news_adapter.setData(m_news_info);
					m_news_adapter.notifyDataSetChanged();
				}
				
				// Code 3 is sent by DownLoadImageThread once banner images and notices are loaded.
				// It shows the first banner image and title, and it reveals one indicator dot per
				// entry, up to three.
				if(msg.what == 3)
				{
					if(m_list_drawable.size()>0)
						mImageSwitcher.setImageDrawable(m_list_drawable.get(0));
					if(industries_list.size()>0){
						m_image_switch_text.setText(industries_list.get(0).title);
						m_switcher_btn_1.setVisibility(View.VISIBLE);
					}
					if(industries_list.size()>1){
						m_switcher_btn_2.setVisibility(View.VISIBLE);
					}
					if(industries_list.size()>2){
						m_switcher_btn_3.setVisibility(View.VISIBLE);
					}
					
					//获得焦点
				    mImageSwitcher.setFocusable(true);
				    mImageSwitcher.setFocusableInTouchMode(true);
				    mImageSwitcher.requestFocus();
				    
				    if(m_draw_news_roundup != null){
				    	m_im_new_roundup_image.setImageDrawable(m_draw_news_roundup);
				    }
				    
					// The first notice is the only one shown. The image, the title, the summary
					// and the arrow each open the same page, built from the notice url with
					// "&device_type=android" appended. With no notices, the whole strip is hidden.
					if(notices_list.size() > 0)
					{
						m_tv_news_roundup_name.setText(notices_list.get(0).title);
						m_tv_news_roundup_content_1.setText(notices_list.get(0).summary);
					
					
						m_ibtn_news_roundup_right.setOnClickListener(new OnClickListener(){
                            
								
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getApplicationContext(), InformationWebActivity.class);  
								intent.putExtra("Url", notices_list.get(0).url+"&device_type=android");
								intent.putExtra("webName", notices_list.get(0).title);
					            startActivity(intent); 
					            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
								
							}
								
						});
						m_im_new_roundup_image.setOnClickListener(new OnClickListener(){
	                           
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getApplicationContext(), InformationWebActivity.class);  
								intent.putExtra("Url", notices_list.get(0).url+"&device_type=android");
								intent.putExtra("webName", notices_list.get(0).title);
					            startActivity(intent); 
					            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
								
							}
								
						});
						m_tv_news_roundup_name.setOnClickListener(new OnClickListener(){
							
							
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getApplicationContext(), InformationWebActivity.class);  
								intent.putExtra("Url", notices_list.get(0).url+"&device_type=android");
								intent.putExtra("webName", notices_list.get(0).title);
					            startActivity(intent); 
					            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
								
							}
								
						});
						m_tv_news_roundup_content_1.setOnClickListener(new OnClickListener(){
							
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getApplicationContext(), InformationWebActivity.class);  
								intent.putExtra("Url", notices_list.get(0).url+"&device_type=android");
								intent.putExtra("webName", notices_list.get(0).title);
					            startActivity(intent); 
					            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
								
							}
								
						});
					
					}else{
					
						m_news_roudup.setVisibility(View.GONE);
						
					}
					
				}
				
				// Code 5 comes from LoginThread and onActivityResult, and it tells the right menu
				// to redraw for the current login state in HttpRecvData.
				if(msg.what == 5)
				{
					m_RightMenuFragment.ReflushLoginStatu();
					Log.i("zc", "Login Message what == 5");
				}
			 }
		 };
		 
		

		// Despite its name, this check decides whether the network start-up runs at all. If it
		// fails, only the no-network button shows, and no fetch threads are started.
		if(HttpUtils.isWifi(getApplicationContext()) == false)
		{
			Toast.makeText(getApplicationContext(), "当前无任何网络连接，只能浏览已缓存课程", Toast.LENGTH_LONG).show();
			SetViewVisibility(false);
		}
		else
		{
			HttpUtils.isWifi(MainActivity.this);
			
			SetViewVisibility(true);
			
			try {
				// Runs synchronously on the main thread before the worker threads start. If either
				// call throws, the exception is only logged, and the login check and initThread
				// still run.
				InitHttpData();
				HttpGetInfoHome();
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.i("zc", "InitHttpData Error!");
			}
			
			// "FIRST" defaults to true, so on a device that has never stored it, auto-login is
			// skipped entirely. Otherwise the stored login "DATE" is compared with today's date.
			m_sp = getSharedPreferences("UserInformation",Context.MODE_PRIVATE);
	        Boolean isFirst = m_sp.getBoolean("FIRST", true);
	        if(!isFirst)
	        {
	        	String login_date = m_sp.getString("DATE", null);
	        	String cur_date = getDate();
	        	// A stored login more than six whole days old counts as expired: the logout button
	        	// is hidden and no login is tried. For example, a login saved seven days ago gives
	        	// getDateDays = 7, which is greater than 6.
	        	if(getDateDays(cur_date, login_date) > 6)
	        	{
	        		m_RightMenuFragment.setLogoutBtnVisibility(View.INVISIBLE);
	        	}
	        	else
	        	{
	        		// Logs in again in the background with the stored credentials. The logout
	        		// button is made visible right away, without waiting for the login result.
	        		new LoginThread().start();
		        	m_RightMenuFragment.setLogoutBtnVisibility(View.VISIBLE);
	        	}
	        }
			
			initThread();
		}
		
		// Runs in both the online and offline cases, so the menus and the banner sizing exist even
		// when the home content is hidden.
		initSlidingMenu(savedInstanceState);
		initImageSwitcher();
		
		m_ibtn_set.setOnClickListener(this);
	    m_ibtn_user.setOnClickListener(this);
	    m_btn_rank_news.setOnClickListener(this);
	    m_btn_rank_class.setOnClickListener(this);
	    m_btn_no_wifi.setOnClickListener(this);
	    m_slider_left.setOnClickListener(this);
	    m_slider_right.setOnClickListener(this);
	    
	    
	    
		m_news_adapter = new NewsAdapter(this,m_news_info,R.layout.news_listview_item);
		m_news_listView.setAdapter(m_news_adapter);
		
		m_lesson_adapter = new LessonPictureAdapter(this,m_lesson_info,R.layout.lesson_picture_listview_item);
		m_class_listView.setAdapter(m_lesson_adapter);
		
		// Runs on a plain thread because its run() blocks on m_update_thread.join().
		CheckVersionTask cv = new CheckVersionTask();
		new Thread(cv).start();
		 
		// Each of the three home buttons opens its page only when HttpRecvData.isLogin is set.
		// Otherwise it starts LoginActivity for result 1001, and onActivityResult then refreshes
		// the right menu.
		m_ib_university.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				// HttpRecvData.isLogin is a shared flag. It is set to true by LoginThread in this
				// class.
				if(HttpRecvData.isLogin)
				{
					Intent intent = new Intent(getApplicationContext(), MyRequiredLessonActivity.class);  
					intent.putExtra("name","我的必修课");
					intent.putExtra("type",HttpHelper.TYPE_LIST_WITH_REQUIRED);
					startActivity(intent);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null); 
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);  
					startActivityForResult(intent,1001);
				}
			}
        });
		
		m_ib_attention.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(HttpRecvData.isLogin)
				{
					Intent intent = new Intent(getApplicationContext(), MyRequiredLessonActivity.class);  
					intent.putExtra("name","我的关注课");
					intent.putExtra("type",HttpHelper.TYPE_LIST_WITH_ATTENTION);
					startActivity(intent);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null); 
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);  
					startActivityForResult(intent,1001);
				}
			}
        });
		
		m_ib_class.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(HttpRecvData.isLogin)
				{
					Intent intent = new Intent(MainActivity.this, MyDiscussActivity.class);  
					startActivity(intent);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null); 
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);  
					startActivityForResult(intent,1001);
				}

			}
        });
		
	}
	
	/**
	 * Sizes the banner to a 16:9 box across the full screen width, supplies the ImageViews it
	 * switches between, and turns short taps on it into opening the current banner page.
	 */
	private void initImageSwitcher() {
		//获得当前屏幕的宽
		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
		int screenWidth = wm.getDefaultDisplay().getWidth();  
		
		ViewGroup.LayoutParams layoutParams = mImageSwitcher.getLayoutParams();
		// The width is divided before it is multiplied, so integer division drops the remainder.
		// For example, a width of 1080 gives 1080/16 = 67 and a height of 67*9 = 603, not 607.5.
		layoutParams.height = (screenWidth/16)*9;
	    mImageSwitcher.setLayoutParams(layoutParams);
	    // An ImageSwitcher needs a factory for its two child views before setImageDrawable can be
	    // used. FIT_XY stretches each image to fill the 16:9 box.
	    mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
		    // 为Switchers准备一个图形视图
		    public View makeView() {
			    ImageView imageView = new ImageView(getApplicationContext());
			    imageView.setBackgroundColor(Color.BLACK);
			    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			    imageView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			    return imageView;
		    }
	    });
	    
	    
	    // The listener keeps the x position from ACTION_DOWN in a field so that ACTION_UP can
	    // measure how far the finger moved.
	    mImageSwitcher.setOnTouchListener(new View.OnTouchListener() {
	    	int downX;
	    	int upX;
	    	public boolean onTouch(View v, MotionEvent event) {
	    		boolean ret = false;
	    		
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            downX = (int) event.getX();
		            Log.i("zc", " downX " + downX);
		            // Returning true on DOWN is what makes the view deliver the matching UP to
		            // this listener.
		            ret = true;
	    		}
	    		
	    		if (event.getAction() == MotionEvent.ACTION_UP) {
	    			upX = (int) event.getX();
	    			Log.i("zc", " upX " + downX);
	    			
	    			// A horizontal move of more than 20 pixels either way counts as a swipe and is
	    			// ignored. Anything shorter counts as a tap.
	    			if(upX - downX > 20 || downX - upX > 20 )
	    			{
	    				
	    			}
	    			else if(curIndex < industries_list.size())
	    			{
	    			    Intent intent = new Intent(getApplicationContext(), InformationWebActivity.class);  
	                    intent.putExtra("Url", industries_list.get(curIndex).url+"&device_type=android");
	                    intent.putExtra("webName", industries_list.get(curIndex).title);
	                    startActivity(intent); 
	                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
	    			}
	    			// UP is consumed both for taps and for swipes.
	    			ret = true;
	    		}
	    		
	    		return ret;
	    	}
	    	  
	    	});
	}
	
	/**
	 * Starts the news list fetch and the banner and notice download. Both report to m_handler.
	 */
	private void initThread()
	{
		new HttpDataThread_News().start();
    	new DownLoadImageThread().start();
	}
	
	/**
	 * INVISIBLE keeps the content's layout space while it is hidden, and GONE drops the no-network
	 * button's space when it is not needed.
	 */
	private void SetViewVisibility(boolean b)
	{
		if(b)
		{
			m_ll_context.setVisibility(View.VISIBLE);
			m_btn_no_wifi.setVisibility(View.GONE);
		}
		else
		{
			m_ll_context.setVisibility(View.INVISIBLE);
			m_btn_no_wifi.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViewByID() 
	{
		m_ll_context = (LinearLayout) findViewById(R.id.am_ll_context);
		
		m_btn_no_wifi = (Button) findViewById(R.id.am_btn_no_wifi);
		
		m_news_roudup = (LinearLayout)findViewById(R.id.ll_news_roundup);
		
		m_news_listView = (ListView)findViewById(R.id.main_list_view_news); 
		m_class_listView = (ListView)findViewById(R.id.main_list_view_lesson);
		
		m_ibtn_set = (ImageButton)findViewById(R.id.am_img_btn_left_set);
		m_ibtn_user = (ImageButton)findViewById(R.id.am_img_btn_right_user);
	    mImageSwitcher = (ImageSwitcher)findViewById(R.id.am_is_news_switcher);
	    
	    m_switcher_btn_1 = (ImageButton)findViewById(R.id.am_switcher_btn_1);
	    // The indicator dots start hidden, and the code 3 message reveals only as many as there
	    // are banner entries.
	    m_switcher_btn_1.setVisibility(View.INVISIBLE);
	    m_switcher_btn_2 = (ImageButton)findViewById(R.id.am_switcher_btn_2);
	    m_switcher_btn_2.setVisibility(View.INVISIBLE);
	    m_switcher_btn_3 = (ImageButton)findViewById(R.id.am_switcher_btn_3);
	    m_switcher_btn_3.setVisibility(View.INVISIBLE);
	    
	    m_image_switch_text = (TextView)findViewById(R.id.am_image_switch_title);
	    
	    // The three home buttons are created in code and added into placeholder layouts from
	    // activity_main.
	    m_ib_university = new MyImageButton(this,R.drawable.home_bixiuke,R.string.my_ib_university);
	    m_ib_attention = new MyImageButton(this,R.drawable.home_guanzhu,R.string.my_ib_attention);
	    m_ib_class = new MyImageButton(this,R.drawable.home_taolun,R.string.my_ib_taolun);
	    
		m_LinearLayout_university = (LinearLayout)findViewById(R.id.ib_home_image_button_university);
		m_LinearLayout_attention = (LinearLayout)findViewById(R.id.ib_home_image_button_attention);
		m_LinearLayout_class = (LinearLayout)findViewById(R.id.ib_home_image_button_class);
		
	    m_LinearLayout_university.addView(m_ib_university);
	    m_LinearLayout_attention.addView(m_ib_attention);
	    m_LinearLayout_class.addView(m_ib_class);
	    
	    m_tv_news_roundup_name = (Button)findViewById(R.id.tv_news_roundup_name);
	    m_tv_news_roundup_content_1 = (Button)findViewById(R.id.tv_news_roundup_content_1);
	    
	    m_im_new_roundup_image = (ImageButton)findViewById(R.id.iv_news_roundup);
	    
	    m_ibtn_news_roundup_right = (ImageButton)findViewById(R.id.tv_news_roundup_point_right);
	    
	    m_btn_rank_news = (Button)findViewById(R.id.ll_btn_main_news);
	    m_btn_rank_class = (Button)findViewById(R.id.ll_btn_main_class);
	    
	    m_slider_left = (ImageButton)findViewById(R.id.am_img_btn_left);
	    m_slider_right = (ImageButton)findViewById(R.id.am_img_btn_right);
	    
	}
	
	/**
	 * Sets up the menus: the left panel holds a LeftMenuFragment, and the right, secondary panel
	 * holds m_RightMenuFragment.
	 */
	private void initSlidingMenu(Bundle savedInstanceState)
	{
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, new LeftMenuFragment())
				.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// LEFT_RIGHT enables both panels; the right one comes from setSecondaryMenu.
		sm.setMode(SlidingMenu.LEFT_RIGHT);
        sm.setSecondaryMenu(R.layout.menu_right_frame);
        
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_right_frame, m_RightMenuFragment).commit();
		
		
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Full-screen touch lets a swipe anywhere open a menu. The banner is excluded below so its
		// own swipes and taps reach its touch listener.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		sm.addIgnoredView(mImageSwitcher);
		
	}

	/**
	 * Handles the menu buttons, the no-network retry, the banner arrows and the news and lesson
	 * tabs. All of them are registered in onCreate.
	 */
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
		    case R.id.am_img_btn_left_set:
		    	getSlidingMenu().showMenu();
			    break;
	        case R.id.am_img_btn_right_user:
	        	getSlidingMenu().showSecondaryMenu();
			    break;
			    
	        // Repeats the network start-up from onCreate, so a user who connects later can load
	        // the home content without restarting.
	        case R.id.am_btn_no_wifi:
	        	
	        	if(HttpUtils.isWifi(getApplicationContext()) == false)
	    		{
	    			Toast.makeText(getApplicationContext(), "当前无任何网络连接，只能浏览已缓存课程", Toast.LENGTH_LONG).show();
	    			SetViewVisibility(false);
	    		}
	    		else
	    		{
	    			HttpUtils.isWifi(MainActivity.this);
	    			SetViewVisibility(true);
	    			
	    			try {
	    				InitHttpData();
	    				HttpGetInfoHome();
	    			} catch (Exception e1) {
	    				e1.printStackTrace();
	    				Log.i("zc", "InitHttpData Error!");
	    			}
	    			
	    			m_sp = getSharedPreferences("UserInformation",Context.MODE_PRIVATE);
	    	        Boolean isFirst = m_sp.getBoolean("FIRST", true);
	    	        if(!isFirst)
	    	        {
	    	        	String login_date = m_sp.getString("DATE", null);
	    	        	String cur_date = getDate();
	    	        	if(getDateDays(cur_date, login_date) > 6)
	    	        	{
	    	        		m_RightMenuFragment.setLogoutBtnVisibility(View.INVISIBLE);
	    	        	}
	    	        	else
	    	        	{
	    	        		new LoginThread().start();
		    	        	m_RightMenuFragment.setLogoutBtnVisibility(View.VISIBLE);
	    	        	}
	    	        }
	    			
	    			initThread();
	    		}
	        	
	        	break;
                
	         case R.id.am_img_btn_left: {   		     	
	        	 // Without images there is nothing to step through, and the index arithmetic below
	        	 // would read from an empty list.
	        	 if(m_list_drawable.isEmpty())
	        		 break;
		    	 
		    	mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left));
			    mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_out_right));	  
				// Steps back with wrap-around. With three images, index 0 goes to -1 and becomes
				// 2.
				curIndex--;
				if (curIndex < 0)
					curIndex = m_list_drawable.size() - 1;
				if (m_list_drawable.get(curIndex) != null) {
			        mImageSwitcher.setImageDrawable(m_list_drawable.get(curIndex));
			        // Relies on industries_list having at least as many entries as
			        // m_list_drawable, since the same index is used on both.
			        m_image_switch_text.setText(industries_list.get(curIndex).title);
			    }	
				// Only the first three positions have indicator dots. At index 3 or above, the
				// dots keep their previous colours.
				switch(curIndex)
				{
				case 0:
					m_switcher_btn_1.setImageResource(R.drawable.home_yellow);
					m_switcher_btn_2.setImageResource(R.drawable.home_red);
					m_switcher_btn_3.setImageResource(R.drawable.home_red);
					break;
				case 1:
					m_switcher_btn_1.setImageResource(R.drawable.home_red);
					m_switcher_btn_2.setImageResource(R.drawable.home_yellow);
					m_switcher_btn_3.setImageResource(R.drawable.home_red);
					break;
				case 2:
					m_switcher_btn_1.setImageResource(R.drawable.home_red);
					m_switcher_btn_2.setImageResource(R.drawable.home_red);
					m_switcher_btn_3.setImageResource(R.drawable.home_yellow);
				    break;
				}
				break;
	    	 }
	         case R.id.am_img_btn_right: {
	        	 if(m_list_drawable.isEmpty())
	        		 break;
	        	 
	        	 mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.base_slide_right_in_alpha));
				 mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.base_slide_left_out_alpha));	 
	        	 
	        	 // Steps forward with wrap-around. With three images, index 2 goes to 3, which is
	        	 // more than size-1, and becomes 0.
	        	 curIndex++;
				 if(curIndex > m_list_drawable.size()-1)
					 curIndex = 0;
				 if(m_list_drawable.get(curIndex)!=null){				
				     mImageSwitcher.setImageDrawable(m_list_drawable.get(curIndex)); 
				     m_image_switch_text.setText(industries_list.get(curIndex).title);
				 }
				 
				 switch(curIndex)
				 {
				    case 0:
					    m_switcher_btn_1.setImageResource(R.drawable.home_yellow);
					    m_switcher_btn_2.setImageResource(R.drawable.home_red);
					    m_switcher_btn_3.setImageResource(R.drawable.home_red);
				        break;
				     case 1:
				    	m_switcher_btn_1.setImageResource(R.drawable.home_red);
					    m_switcher_btn_2.setImageResource(R.drawable.home_yellow);
					    m_switcher_btn_3.setImageResource(R.drawable.home_red);
				        break;
				     case 2:
				    	m_switcher_btn_1.setImageResource(R.drawable.home_red);
					    m_switcher_btn_2.setImageResource(R.drawable.home_red);
					    m_switcher_btn_3.setImageResource(R.drawable.home_yellow);
				    break;
				}
	             break;
	         }
	         
	         // Each tap on the news tab starts a fresh fetch, then swaps the tab styles and slides
	         // the news list in and the lesson list out.
	         case R.id.ll_btn_main_news:
	        	 new HttpDataThread_News().start();
	        	 m_btn_rank_news.setBackgroundResource(R.drawable.btn_leftbtn_pre);
	        	 m_btn_rank_news.setTextColor(getResources().getColor(R.color.my_white));
	        	 m_btn_rank_class.setBackgroundResource(R.drawable.btn_rightbtn);
	        	 m_btn_rank_class.setTextColor(getResources().getColor(R.color.my_blue));	        	 
	        	 
	        	 m_news_listView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.base_slide_left_in));
	        	 m_news_listView.setVisibility(View.VISIBLE);
	        	 m_class_listView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.base_slide_right_out));
	        	 m_class_listView.setVisibility(View.INVISIBLE);	   
	        	 
	        	 break;
	         case R.id.ll_btn_main_class:
	        	 // The lesson fetch sends HttpRecvData.UserName, which is set only once a login
	        	 // has succeeded.
	        	 new HttpDataThread_Lesson().start();
	        	 m_btn_rank_news.setBackgroundResource(R.drawable.btn_leftbtn);
	        	 m_btn_rank_news.setTextColor(getResources().getColor(R.color.my_blue));
	        	 m_btn_rank_class.setBackgroundResource(R.drawable.btn_rightbtn_pre);
	        	 m_btn_rank_class.setTextColor(getResources().getColor(R.color.my_white));
	        	 
	        	 m_news_listView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.base_slide_left_out));
	        	 m_news_listView.setVisibility(View.INVISIBLE);
	        	 m_class_listView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.base_slide_right_in));
	        	 m_class_listView.setVisibility(View.VISIBLE);	        	 
	        	 break;
		}
		
	}
	
	/**
	 * Every returning activity triggers a right-menu refresh through code 5, whatever the request
	 * or result code; this is how a login from LoginActivity shows up in the menu.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		Message msg = new Message();
    	msg.what = 5;
    	m_handler.sendMessage(msg);
	}
	
	/**
	 * Opened in onCreate or in the no-network retry before LoginThread starts, and LoginThread
	 * reads the stored credentials from it.
	 */
	private SharedPreferences m_sp;
	
	/**
	 * Logs in with the stored USERNAME and PASSWORD. On an "ok" reply it copies the user details
	 * from the first returned record into the static fields of HttpRecvData.
	 */
	public class LoginThread extends Thread                                            
    {                                                                      
        @Override                                                          
        public void run()                                                  
        {   
        	String username = m_sp.getString("USERNAME","请输入您的密码");
    		String password = m_sp.getString("PASSWORD","12345678");
    		HttpHelper helper = new HttpHelper();
    		Login_Param param = new Login_Param();
    		param.username = username;
    		param.password = password;
    		ResultData res_data;
    		try {
    			// A network exception ends the thread without sending code 5, so the right menu is
    			// not refreshed in that case.
    			res_data = helper.HttpGet(HttpHelper.TYPE_LOGIN, param);
    		} catch (Exception e) {
    			e.printStackTrace();
    			return;
    		}
    		
    		if("ok".equals(res_data.result))
    		{
    			Log.i("zc", "Login Ok !!! nick = " + ((Login_Return)res_data.list_obj.get(0)).userinfo_nick_name + "fund : "+((Login_Return)res_data.list_obj.get(0)).userinfo_fund);
    			HttpRecvData.UserName = username;
    			HttpRecvData.RealName = ((Login_Return)res_data.list_obj.get(0)).userinfo_real_name;
    			HttpRecvData.NickName = ((Login_Return)res_data.list_obj.get(0)).userinfo_nick_name;
    			HttpRecvData.isLogin = true;
    			HttpRecvData.UserFund = ((Login_Return)res_data.list_obj.get(0)).userinfo_fund;
    			HttpRecvData.UserLevel = ((Login_Return)res_data.list_obj.get(0)).userinfo_level;
    		}
    		
    		// Sent after any reply, including a non-"ok" one, so the right menu redraws from
    		// whatever HttpRecvData now holds.
    		Message msg = new Message();
        	msg.what = 5;
        	m_handler.sendMessage(msg);
        }                                                                  
    }   
	
	/**
	 * Carries the context only to build the Intent. startActivity is the activity's own method,
	 * called from the worker thread.
	 */
	public class WelcomeThread extends Thread                                            
    {   
		private Context context;
		
		public WelcomeThread(Context context)
		{
			super();
			this.context = context;
		}
		
        @Override                                                          
        public void run()                                                  
        {   
        	super.run();
        	Intent intent = new Intent(context, WelcomeActivity.class);
    		startActivity(intent);
        }                                                                  
    }
	
	/**
	 * Parses the update description through UpdateApp and stores its url, version and date in the
	 * activity fields. CheckVersionTask reads them after join().
	 */
	public class UpdateAppThread extends Thread                                            
    {   
		private Context context;
		
		public UpdateAppThread(Context context)
		{
			super();
			this.context = context;
		}
		
        @Override                                                          
        public void run()                                                  
        {   
        	super.run();
        	UpdateApp update_app = new UpdateApp(context);
        	update_app.ParseXml();
        	//测试显示结果
    		Log.i("zc", "### : " + update_app.GetUrl() + "### : " + update_app.GetVersion() + "### : " + update_app.GetDate());
    		mUpdateAppUrl = update_app.GetUrl();
    		mUpdateAppVersion = update_app.GetVersion();
    		mUpdateAppDate = update_app.GetDate();
        }                                                                  
    }
	
	/**
	 * Waits for the update parse, then compares the server version string with this package's
	 * versionName. An equal string sends UPDATA_NONEED, and any other string sends UPDATA_CLIENT,
	 * which opens the upgrade dialog.
	 */
	public class CheckVersionTask implements Runnable{

	    public void run() {
	        try {
	        	// join() orders this read after the parse thread's writes, so the mUpdateApp*
	        	// fields seen next are the ones the parse stored.
	        	m_update_thread.join();
	        	// If the parse left mUpdateAppVersion null, or getVersionName throws, control
	        	// jumps to the catch, which reports GET_UNDATAINFO_ERROR.
	        	if(mUpdateAppVersion.equals(getVersionName()))
	        	{
	        		Log.i("zc","版本号相同");
	        		Message msg = new Message();
	        		msg.what = UPDATA_NONEED;
	        		m_handler.sendMessage(msg);
	            } else {
	            	Log.i("zc","版本号不相同 "+"Server = "+getVersionName()+"; Current = "+ mUpdateAppVersion);
	                //弹出更新知道
	                Message msg = new Message();
	                msg.what = UPDATA_CLIENT;
	                m_handler.sendMessage(msg);
	            }
	        } catch (Exception e) {
	            Message msg = new Message();
                msg.what = GET_UNDATAINFO_ERROR;
                m_handler.sendMessage(msg);
	            e.printStackTrace();
	        }
	    }
	    
	}
	private Handler m_handler;
	private Thread m_update_thread;

    /**
     * Update-flow message codes handled by the first switch in m_handler.
     */
    private final int UPDATA_NONEED = 100;//不需要更新
    private final int UPDATA_CLIENT = 101;//更新
    private final int GET_UNDATAINFO_ERROR = 102;//获取更新信息失败
    private final int SDCARD_NOMOUNTED = 103;//获取SD卡失败
    private final int DOWN_ERROR = 104;//下载apk失败
    
    private String mUpdateAppUrl = null;
    private String mUpdateAppVersion = null;
    private String mUpdateAppDate = null;
	/**
	 * Reads this app's versionName from the PackageManager, for the string compare in
	 * CheckVersionTask.
	 */
	private String getVersionName() throws Exception     
	{     
		//获取packagemanager的实例     
		PackageManager packageManager = getPackageManager();     
		PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),0);     
		String version = packInfo.versionName;     
		return version;     
	}
    
    /**
     * Called from the handler on the main thread, as AlertDialog needs. Confirming starts the
     * download, and cancelling only closes the dialog.
     */
    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this) ;
        builer.setTitle("版本升级");
        builer.setMessage("更新时间："+mUpdateAppDate);
        //当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("zc","下载apk,更新");
                downLoadApk();
                
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /*
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
        final ProgressDialog pd;    //进度条对话框
        pd = new  ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新..");
        pd.show();
        new Thread(){
            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(mUpdateAppUrl, pd);
                    // Waits three seconds after the download returns and before handing the file
                    // to the installer.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    m_handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }}.start();
    }
    //安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        startActivity(intent);
    }
    
    /**
     * Fetches the home-page data again on a worker thread. It fills industries_list and
     * notices_list, downloads every banner image and the first notice image, then sends code 3 so
     * the handler can show them.
     */
    class DownLoadImageThread extends Thread {
    	@Override
    	public void run() {
    		HttpHelper helper = new HttpHelper();
    		ResultData res_data = null;
    		try {
    			// A network exception ends the thread without any message, so the banner and
    			// notice strip keep their initial state.
    			res_data = helper.HttpGet(HttpHelper.TYPE_INFO_HOME, null);
    		} catch (Exception e) {
    			e.printStackTrace();
    			return;
    		}

    		if ("ok".equals(res_data.result))
    		{
    			for (int i = 0; i < res_data.list_obj.size(); i++) 
    			{
    				industries_list.add(((Info_Home_Industries_Return) res_data.list_obj.get(i)));
    				
    				// HttpUtils.URL_PATH is a shared static that getImageViewInputStream reads, so
    				// it must be set just before each call. The address is read back from
    				// industries_list at position i.
    				HttpUtils.URL_PATH = industries_list.get(i).img;
    				InputStream inputStream = HttpUtils.getImageViewInputStream();
    				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
    				try { inputStream.close(); } catch (Exception e) { }
    				// One drawable is added per returned banner record, in reply order.
    				m_list_drawable.add(new BitmapDrawable(bitmap));
    				
    			}
    			for (int i = 0; i < res_data.list_obj2.size(); i++) 
    			{
    				notices_list.add(((Info_Home_Notices_Return) res_data.list_obj2.get(i)));
    			}
    			// The first notice's image feeds the notice strip. With no notices, code 4 is sent
    			// before code 3.
    			if(notices_list != null && notices_list.size() > 0){
    				HttpUtils.URL_PATH = notices_list.get(0).img;
    				Log.i("zc", "roundup : "+notices_list.get(0).img );
    				InputStream inputStream = HttpUtils.getImageViewInputStream();
    				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
    				try { inputStream.close(); } catch (Exception e) { }
    				m_draw_news_roundup = new BitmapDrawable(bitmap);
    				
    				schedule_url = res_data.schedule_url;
    			}else{
    				 Message msg = new Message();
                     msg.what = 4;
                     m_handler.sendMessage(msg);
    			}
    			Message msg = new Message();
    			msg.what = 3;
    			m_handler.sendMessage(msg);
    			
    		} 
    		else if ("error".equals(res_data.result))
    		{
    			Log.i("zc", "Error : " + res_data.message);
    		}
    		
    	}
    }
    
    /**
     * Loads the information and lesson classify lists into HttpRecvData; any failure propagates to
     * the caller's catch.
     */
    private void InitHttpData() throws Exception {
    	HttpRecvData.GetInfoClassifylist();
    	HttpRecvData.GetLessonClassifylist();

	}
    
	/**
	 * Runs the TYPE_INFO_HOME request on the calling thread and appends both reply lists and the
	 * schedule URL to the shared fields. DownLoadImageThread appends to the same lists.
	 */
	public void HttpGetInfoHome() throws Exception {
		HttpHelper helper = new HttpHelper();
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_INFO_HOME, null);

		// Any result other than "ok" or "error" changes nothing.
		if (res_data.result.equals("ok")) 
		{
			for (int i = 0; i < res_data.list_obj.size(); i++) 
			{
				industries_list.add(((Info_Home_Industries_Return) res_data.list_obj.get(i)));
			}
			for (int i = 0; i < res_data.list_obj2.size(); i++) 
			{
				notices_list.add(((Info_Home_Notices_Return) res_data.list_obj2.get(i)));
			}
			schedule_url = res_data.schedule_url;
		} 
		else if (res_data.result.equals("error")) 
		{
			Log.i("zc", "Error : " + res_data.message);
		}

	}
    
    /**
     * Fetches page 1 of the news list with classify 0. It sends UPDATE_NEWS even when the fetch
     * fails, in which case the list sent is empty.
     */
    public class HttpDataThread_News extends Thread{
    	
    	private List<Info_List_Return> m_list_news = new ArrayList<Info_List_Return>();
	   	
		public void run()
		{
			Info_List_Param param = new Info_List_Param();
			param.classify = 0;
			param.page = 1;
			
			ResultData res_data = null;
			try {
				res_data = new HttpHelper().HttpGet(HttpHelper.TYPE_INFO_LIST, param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(res_data != null && "ok".equals(res_data.result))
			{
				Log.i("zc", "RanklistActivity news Ok : " + res_data.list_obj.size());
				for(int i = 0;i < res_data.list_obj.size();i++)
				{
					Info_List_Return info = (Info_List_Return) res_data.list_obj.get(i);
					m_list_news.add(info);
				}
			}
			
			Message msg = new Message();
        	msg.what = UPDATE_NEWS;
        	Bundle data_bundle = new Bundle();
        	// The list is wrapped as the single element of an ArrayList so it can be stored with
        	// putParcelableArrayList, and the handler reads element 0 back.
        	ArrayList list = new ArrayList();
        	list.add(m_list_news);
        	data_bundle.putParcelableArrayList("list", list);
        	msg.setData(data_bundle);
        	m_handler.sendMessage(msg);
		}
	}
    
    /**
     * Fetches the top lessons for the current user and always sends UPDATE_LESSON; the list is
     * empty if the request failed or did not return "ok".
     */
    public class HttpDataThread_Lesson extends Thread{
    	
    	private List<My_lesson_Return> m_list_lesson = new ArrayList<My_lesson_Return>();
	   	
		public void run()
		{
			
			My_Lesson_Param param = new My_Lesson_Param();
			param.username = HttpRecvData.UserName;
			ResultData res_data = null;
			try {
				res_data = new HttpHelper().HttpGet(HttpHelper.TYPE_LIST_WITH_TOP, param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(res_data != null && "ok".equals(res_data.result))
			{
				Log.i("zc", "RanklistActivity lesson Ok : " + res_data.list_obj.size());
				for(int i = 0;i < res_data.list_obj.size();i++)
				{
					My_lesson_Return info = (My_lesson_Return) res_data.list_obj.get(i);
					m_list_lesson.add(info);
				}
			}
			
			Message msg = new Message();
        	msg.what = UPDATE_LESSON;
        	Bundle data_bundle = new Bundle();
        	ArrayList list = new ArrayList();
        	list.add(m_list_lesson);
        	data_bundle.putParcelableArrayList("list", list);
        	msg.setData(data_bundle);
        	m_handler.sendMessage(msg);
		}
	}
    
    /**
     * Public so other classes holding this activity can slide an open menu closed.
     */
    public void  ShowContent()
    {
    	getSlidingMenu().showContent();
    }
    
	/**
	 * Today's date as yyyy-MM-dd in the default time zone, the same pattern getDateDays parses.
	 */
	public String getDate()
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 设置日期类

        String date = sDateFormat.format(new java.util.Date());

        return date;
	}
	
	/**
	 * Returns whole days from date2 to date1. Each string is cut at the first space and parsed as
	 * yyyy-MM-dd, the time difference in milliseconds is divided by 86,400,000, and the result is
	 * truncated. A parse failure leaves the result at 0.
	 */
	public int getDateDays(String date1,String date2)
	{
		int days = 0;
		String s1 = date1.split(" ")[0];
		String s2 = date2.split(" ")[0];
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			java.util.Date date = sdf.parse(s1);
			java.util.Date dateBegin = sdf.parse(s2);
			//1天86 400 000毫秒
			days = (int) ((date.getTime()-dateBegin.getTime())/1000/60/60/24);
			
		} catch (Exception e) {
		}
		return days;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true is returned) and a confirm dialog is shown in its place.
		// Only the positive button finishes the activity, and "返回" (back) just closes the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确定退出吗？")
			.setPositiveButton(
				"退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						MainActivity.this.finish();
					}
					}
				).setNegativeButton(
				"返回", null
				).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	protected void onDestroy() {

	    //用系统杀死当前进程
	    super.onDestroy();
	    // Sends the user to the home screen and then ends the whole process. All in-memory state,
	    // including the static login fields in HttpRecvData, is lost, and the next launch starts
	    // fresh.
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);

	    System.exit(0);

	}
	
}
