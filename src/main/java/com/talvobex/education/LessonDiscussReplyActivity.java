/*
 * Shows the replies to a discussion question: a top-navbar fragment with a fixed title, a question
 * header and a ListView filled through LessonDiscussReplyAdapter. onCreate builds the list locally
 * from eight identical LessonDiscussInfo entries and makes no network call. setListViewHeight
 * measures every row and gives a ListView a fixed height that fits them all; onCreate does not
 * call it.
 */
package com.talvobex.education;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvobex.education.adapter.LessonDiscussReplyAdapter;
import com.talvobex.education.data.LessonDiscussInfo;
import com.talvobex.education.fragment.TopNavbarFragment_other;

import java.util.ArrayList;
import java.util.List;

public class LessonDiscussReplyActivity extends FragmentActivity {

	private ListView m_listView;
	private LinearLayout m_LinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_discuss_reply);

		m_LinearLayout = (LinearLayout)findViewById(R.id.aldr_ll_question_title);
		//设置标题栏
		TopNavbarFragment_other m_fragment_top_navbar = new TopNavbarFragment_other();
		m_fragment_top_navbar.setTopNavbarName("全部课程");
		FragmentManager fragmentmanager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentmanager.beginTransaction();
		transaction.add(R.id.aldr_top_fragment_container, m_fragment_top_navbar);
		transaction.commit();
		
		// Making the header focusable and requesting focus after the layout is set means the
		// screen opens with focus on the header rather than on another focusable view.
		m_LinearLayout.setFocusable(true);
		m_LinearLayout.setFocusableInTouchMode(true);
		m_LinearLayout.requestFocus();
    	
		m_listView = (ListView)findViewById(R.id.aldr_discuss_list_view);
		// Each entry takes author, date and text in that constructor order.
		List<LessonDiscussInfo> info = new ArrayList<LessonDiscussInfo>();
		info.add(new LessonDiscussInfo("张无忌", "2099年9月9日", "师傅就是牛逼啊，教主仙福永享寿与天齐！！！！"));
		info.add(new LessonDiscussInfo("张无忌", "2099年9月9日", "师傅就是牛逼啊，教主仙福永享寿与天齐！！！！"));
		info.add(new LessonDiscussInfo("张无忌", "2099年9月9日", "师傅就是牛逼啊，教主仙福永享寿与天齐！！！！"));
		info.add(new LessonDiscussInfo("张无忌", "2099年9月9日", "师傅就是牛逼啊，教主仙福永享寿与天齐！！！！"));
		info.add(new LessonDiscussInfo("张无忌", "2099年9月9日", "师傅就是牛逼啊，教主仙福永享寿与天齐！！！！"));
		info.add(new LessonDiscussInfo("张无忌", "2099年9月9日", "师傅就是牛逼啊，教主仙福永享寿与天齐！！！！"));
		info.add(new LessonDiscussInfo("张无忌", "2099年9月9日", "师傅就是牛逼啊，教主仙福永享寿与天齐！！！！"));
		info.add(new LessonDiscussInfo("张无忌", "2099年9月9日", "师傅就是牛逼啊，教主仙福永享寿与天齐！！！！"));
		// The adapter renders each entry with the lesson_discuss_reply_item layout.
		LessonDiscussReplyAdapter adapter = new LessonDiscussReplyAdapter(this, info, R.layout.lesson_discuss_reply_item);
		m_listView.setAdapter(adapter);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lesson_discuss_reply, menu);
		return true;
	}
	
	/**
	 * Sets the list's layout height to the sum of every row's height plus the dividers between
	 * rows; does nothing when the list has no adapter.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}

			// The existing params are reused and changed, so the list must already have layout
			// params from its parent.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Example: three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304 px; with no
			// rows the result is minus one divider height.
			params.height = totalHeight
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

}
