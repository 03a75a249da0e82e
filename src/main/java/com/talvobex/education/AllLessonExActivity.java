/*
 * Lesson browsing screen where a title button switches between an expandable category list and a
 * lesson list fragment. The expandable list's adapter reads groups and children straight from the
 * shared static HttpRecvData.Lesson_Classifylist_List_Data, so that list must be filled before
 * this screen opens. Picking the group that matches the all-lessons literal, or any child other
 * than the uploading placeholder, does three things: it puts the name on the button, reloads the
 * fragment and hides the category list. showSelectList and hideSelectList swap which of the two
 * views is visible, with animations, and m_SelectIsShow records which one is showing.
 */
package com.talvobex.education;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvobex.education.data.HttpTypeData.Lesson_Classifylist_Return;
import com.talvobex.education.fragment.All_Lesson_ListView_Fragment;
import com.talvobex.education.http.HttpRecvData;

public class AllLessonExActivity extends FragmentActivity {

	private Button mBtnSelect;
	private FrameLayout m_layout_listview;
	private ExpandableListView mExpSelectListView;
	private AllLessonExAdapter adapter;
	private All_Lesson_ListView_Fragment mlistViewFragment;
	/**
	 * True while the category list is visible. hideSelectList also clears it, so hiding the list
	 * after a selection keeps the button toggle in step.
	 */
	private boolean m_SelectIsShow = false;
	private ImageButton m_ibtn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_lesson_ex);
		
		mBtnSelect = (Button)findViewById(R.id.all_lesson_ex_btn_title);
		mExpSelectListView = (ExpandableListView)findViewById(R.id.all_lesson_ex_select);
		mExpSelectListView.setGroupIndicator(null);
		m_layout_listview = (FrameLayout)findViewById(R.id.all_lesson_ex_fragment_listview);
		m_ibtn_back = (ImageButton)findViewById(R.id.all_lesson_ex_btn_back);
		
		// after a recreation the restored list fragment is reused, so it is not added twice
		mlistViewFragment = (All_Lesson_ListView_Fragment) this.getSupportFragmentManager().findFragmentById(R.id.all_lesson_ex_fragment_listview);
		if (mlistViewFragment == null) {
			mlistViewFragment = new All_Lesson_ListView_Fragment();
			this.getSupportFragmentManager().beginTransaction()
			.add(R.id.all_lesson_ex_fragment_listview, mlistViewFragment)
			.commit();
		}
		
		adapter = new AllLessonExAdapter();
		mExpSelectListView.setAdapter(adapter);
		
		// Only a group whose name equals the all-lessons literal exactly triggers a full reload;
		// clicks on other groups change nothing here. Returning false leaves the list's own expand
		// and collapse handling running for every group.
		mExpSelectListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
					long arg3) {
				String name = ((Lesson_Classifylist_Return)adapter.getGroup(arg2)).name;
				if (name.equals("全部课程栏目")) {
					mBtnSelect.setText(name);
					mlistViewFragment.SetAllLessonData();
					hideSelectList();
				}
				return false;
			}
		});
		
		mExpSelectListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3,
					long arg4) {
				Log.i("zc", "pos = "+ arg2 +" : "+ arg3);
				
				String name = ((Lesson_Classifylist_Return)adapter.getChild(arg2, arg3)).name;
				boolean ret = true;
				
				// The placeholder child returns false, so the click is not consumed and nothing
				// changes. Any other child sends its name and its group index arg2 to the
				// fragment; for example, child 1 of group 2 sends group index 2.
				if (name.equals("课程上传中...")){
					ret = false;
				}else{
					mBtnSelect.setText(name);
					mlistViewFragment.SetListViewNewData(name, null, arg2);
					hideSelectList();
				}
				return ret;
			}
		});
		
		m_ibtn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AllLessonExActivity.this.finish();
				overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
			}
		});
		
		mBtnSelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// showSelectList does not set the flag itself, so the flag is set here after
				// showing the list.
				if (!m_SelectIsShow) {
					showSelectList();
					m_SelectIsShow = true;
				} else {
					hideSelectList();
					m_SelectIsShow = false;
				}		
			}
		});
	}
	
	/**
	 * Animations are attached before the visibility changes, so each view animates as it appears
	 * or disappears. The fragment container becomes INVISIBLE, not GONE, so it keeps its space in
	 * the layout.
	 */
	protected void showSelectList(){
		mExpSelectListView.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.scale_select_down));
		m_layout_listview.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.bae_slide_bottom_out));
		mExpSelectListView.setVisibility(View.VISIBLE);
		m_layout_listview.setVisibility(View.INVISIBLE);
	}
	
	protected void hideSelectList() {
		m_layout_listview.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.base_slide_bottom_in));
		mExpSelectListView.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.scale_select_up));
		m_layout_listview.setVisibility(View.VISIBLE);
		mExpSelectListView.setVisibility(View.INVISIBLE);
		m_SelectIsShow = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.all_lesson_ex, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.base_null, R.anim.base_slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Adapts the shared category list as a two-level source: each Lesson_Classifylist_Return is a
	 * group, and the entries of its list_classify are that group's children.
	 */
	class AllLessonExAdapter extends BaseExpandableListAdapter {
		private LayoutInflater m_item_inflater;

		public AllLessonExAdapter() {
			m_item_inflater = (LayoutInflater) AllLessonExActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Resolves the group first, then takes the entry at childPosition within that group's
			// list_classify.
			return ((Lesson_Classifylist_Return)getGroup(groupPosition)).list_classify.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// A child's id is its index within its group, and a group's id is its index in the
			// shared list.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = m_item_inflater.inflate(R.layout.all_lesson_ex_child_item, null);
			TextView nameView = (TextView)view.findViewById(R.id.alec_text_view);
			
			nameView.setText(((Lesson_Classifylist_Return)getChild(groupPosition, childPosition)).name);
			
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ((Lesson_Classifylist_Return)getGroup(groupPosition)).list_classify.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Groups are read from the shared static list on each call, so the adapter always
			// reflects that list's current contents.
			return HttpRecvData.Lesson_Classifylist_List_Data.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return HttpRecvData.Lesson_Classifylist_List_Data.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			
			View view = m_item_inflater.inflate(R.layout.all_lesson_ex_group_item, null);
			TextView nameView = (TextView)view.findViewById(R.id.aleg_text_view);
			
			nameView.setText(((Lesson_Classifylist_Return)getGroup(groupPosition)).name);
			
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
