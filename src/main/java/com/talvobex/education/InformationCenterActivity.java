/*
 * News center with one tab for each entry of the shared static
 * HttpRecvData.Info_Classifylist_List_Data. Each entry adds a RadioButton to a horizontally
 * scrolling group and a News_Tab_1_Fragment given that entry's id and name. Button ids are index
 * plus one, and pager page i holds fragment i, so a button's id minus one is its page. Swiping to
 * a page highlights and centers its tab, and checking a tab moves the pager. When scrolling
 * settles, a message to m_handler calls notifyDataSetChanged. A highlighted tab has orange text
 * and m_drawable as its bottom drawable.
 */
package com.talvobex.education;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvobex.education.adapter.NewsFragmentTabAdapter;
import com.talvobex.education.fragment.News_Tab_1_Fragment;
import com.talvobex.education.fragment.TopNavbarFragment_other;
import com.talvobex.education.http.HttpRecvData;

import java.util.ArrayList;

public class InformationCenterActivity extends FragmentActivity {
	
	private ViewPager m_ViewPage;
	private HorizontalScrollView m_scrollView;
	private NewsFragmentTabAdapter m_tabAdapter;
	private RadioGroup rgs;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private Drawable m_drawable;
	private int m_cur_index;
	private Handler m_handler;
	private ViewPageAdapter adapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_center);
		
		m_ViewPage = (ViewPager)findViewById(R.id.tab_info_center_content_2);
		m_scrollView = (HorizontalScrollView)findViewById(R.id.aic_horizontalScrollView);
		m_drawable = this.getResources().getDrawable(R.drawable.list_zixun_on);
		// The bounds are widened 90 px past the intrinsic width, so the underline drawn under a
		// selected tab is wider than the image itself.
		m_drawable.setBounds(0, 0, m_drawable.getMinimumWidth()+90, m_drawable.getMinimumHeight());
		
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics oDisplayMetrics = new DisplayMetrics();
		display.getMetrics(oDisplayMetrics);
		// Half the display width in pixels: the on-screen x position that onPageSelected scrolls
		// the selected tab's left edge toward.
		int screenHalf = display.getWidth()/2;
		
		//获取顶部导航条片段		
		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName("煤炭教育在线");
		this.getSupportFragmentManager().beginTransaction()
		.add(R.id.tab_info_center_content_1, m_fragment_top_navbar)
		.commit();
		
		rgs = (RadioGroup)findViewById(R.id.info_center_tabs_rg);
		
		for (int i=0; i<HttpRecvData.Info_Classifylist_List_Data.size(); i++) {
			RadioButton tempBtn = new RadioButton(this);
			tempBtn.setText(HttpRecvData.Info_Classifylist_List_Data.get(i).name);
			tempBtn.setTextColor(this.getResources().getColor(R.color.my_gray));
			tempBtn.setTextSize(20.0f);
			tempBtn.setPadding(20, 7, 20, 5);
			tempBtn.setGravity(Gravity.TOP);
			tempBtn.setButtonDrawable(this.getResources().getDrawable(android.R.color.transparent));
			// Ids start at 1, so entry 0 gets id 1 and entry 3 gets id 4. Both the page and check
			// listeners rely on this offset.
			tempBtn.setId(i+1);
			rgs.addView(tempBtn,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			News_Tab_1_Fragment temp_fragment = new News_Tab_1_Fragment();
			temp_fragment.SetArguments(HttpRecvData.Info_Classifylist_List_Data.get(i).id,
					HttpRecvData.Info_Classifylist_List_Data.get(i).name);
			fragments.add(temp_fragment);
			
			Log.i("zc", "Fragment i = "+ i +"; Name = "+ HttpRecvData.Info_Classifylist_List_Data.get(i).name);
		}
		
		adapter = new ViewPageAdapter(getSupportFragmentManager(), fragments);
		m_ViewPage.setAdapter(adapter);
		m_ViewPage.setOffscreenPageLimit(0);
		m_ViewPage.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Every tab is reset to gray with no underline. Only the tab whose id is pos+1 is
				// highlighted.
				for(int i=0; i<rgs.getChildCount(); i++)
				{
					((RadioButton)rgs.getChildAt(i)).setCompoundDrawables(null, null, null, null);
					((RadioButton)rgs.getChildAt(i)).setTextColor(getResources().getColor(R.color.my_gray));		
					if (((RadioButton)rgs.getChildAt(i)).getId() == (pos+1)){
						((RadioButton)rgs.getChildAt(i)).setCompoundDrawables(null, null, null, m_drawable);
						((RadioButton)rgs.getChildAt(i)).setTextColor(getResources().getColor(R.color.my_orange));

						// scroll the tab bar so the selected tab sits near the middle of the screen
						int scrollX = m_scrollView.getScrollX();
						int left = ((RadioButton)rgs.getChildAt(i)).getLeft();
						int leftScreen = left - scrollX;
						// Worked example: a tab with left edge 700 in the group and a scroll of
						// 200 sits at 500 on screen. With screenHalf 360, the view scrolls by 140,
						// so that left edge lands at 360. It is the tab's left edge, not its
						// center, that is placed at mid-screen.
						m_scrollView.smoothScrollBy(leftScreen - screenHalf, 0);
					}			
				}	
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// m_handler is assigned later in onCreate, before
				// any swipe can reach this.
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					Message msg = new Message();
					msg.what = 1;
					m_handler.sendMessage(msg);
				}
			}
		});
		
		((RadioButton)rgs.getChildAt(0)).setCompoundDrawables(null, null, null, m_drawable);
		((RadioButton)rgs.getChildAt(0)).setTextColor(getResources().getColor(R.color.my_orange));
		((RadioButton)rgs.getChildAt(0)).setChecked(true);
		
		// The first tab was highlighted and checked above before the check listener is attached
		// below, so that check triggers no page change. At least one category must exist, since
		// child 0 is cast and used directly.
		m_cur_index = 0;
		
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					m_ViewPage.getAdapter().notifyDataSetChanged();
				}
			}
		};
		
		rgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				Log.i("zc", "onCheckedChanged onCheckedChanged onCheckedChanged");
				for(int i=0; i<rgs.getChildCount(); i++) {
					((RadioButton)rgs.getChildAt(i)).setCompoundDrawables(null, null, null, null);
					((RadioButton)rgs.getChildAt(i)).setTextColor(getResources().getColor(R.color.my_gray));
					((RadioButton)rgs.getChildAt(i)).setChecked(false);
					
					// The matching button's id minus one is the page; for example, id 3 shows page
					// 2. setCurrentItem then fires onPageSelected, which applies the same
					// highlight and scrolls that tab into view.
					if (rgs.getChildAt(i).getId() == arg1){
						m_ViewPage.setCurrentItem(rgs.getChildAt(i).getId()-1);
						((RadioButton)rgs.getChildAt(i)).setCompoundDrawables(null, null, null, m_drawable);
						((RadioButton)rgs.getChildAt(i)).setTextColor(getResources().getColor(R.color.my_orange));
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The tab buttons are removed from the group before the activity finishes.
			rgs.removeViews(0, rgs.getChildCount());
			this.finish();
			overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
		}
			
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Pager adapter over the fragments list built in onCreate, where page i is fragment i, so the
	 * page count follows that list's size.
	 */
	public class ViewPageAdapter extends FragmentPagerAdapter {
		private FragmentManager mFm;  
	    private ArrayList<Fragment> mFragments;    
		    
	    public ViewPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments){               
	        super(fm);  
	        mFm= fm;  
	        mFragments= fragments;    
	    }
	    @Override    
	    public Fragment getItem(int position) {    
	        return mFragments.get(position);    
	    }
	    
	    @Override    
	    public int getCount() {    
	        return mFragments.size();    
	    }
	    
	    @Override  
	    public int getItemPosition(Object object) {  
	        // Returning POSITION_NONE for every item makes each notifyDataSetChanged from
	        // m_handler treat all live pages as changed. The pager then drops and re-adds them
	        // instead of keeping them.
	        return  POSITION_NONE;  
	    } 
	}
	
	@Override
	protected void onDestroy() {
		// Before the superclass teardown this clears the tab buttons, drops the group reference
		// and swaps in the view_null layout.
		rgs.removeViews(0, rgs.getChildCount());
		rgs = null;
		this.setContentView(R.layout.view_null);
		super.onDestroy();
	}
}
