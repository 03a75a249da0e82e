/*
 * Backs an expandable list with a list of group titles and a parallel list of child-title lists,
 * both indexed by group position. Group rows come from a caller-supplied layout and reuse their
 * views through a GroupViewCache tag. Child rows are plain TextViews built in code on each call.
 * Each group row gets a click listener that opens or closes that group through the parent
 * ExpandableListView.
 */
package com.talvobex.education.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvobex.education.R;

import java.util.List;

public class LessonExpandableAdapter extends BaseExpandableListAdapter {
	   
    private Context mContext = null;
    public List<String> group;    
    /**
     * child.get(g) must exist for every group index g, so child needs at least as many entries as
     * group.
     */
    public List<List<String>> child;
    private LayoutInflater m_item_inflater;
	private int m_item_resource;
	
	/**
	 * Every getGroupView call overwrites this with the button of the row being bound, so it holds
	 * the last bound row's button.
	 */
	ImageButton m_imageBtn_play = null;
    
    public LessonExpandableAdapter(Context r_context, List<String> r_group,
            List<List<String>> r_child, int r_item_res) {
        mContext = r_context;
        this.group = r_group;
        this.child = r_child;
        m_item_inflater = (LayoutInflater)r_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_item_resource = r_item_res;
    
    }
    	      
    @Override		//子选项数据
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }
    
    @Override		//子选项ID
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    @Override		//获得子选项数量
    public int getChildrenCount(int groupPosition) {
        return child.get(groupPosition).size();
    }
    
    @Override		//绘制子选项
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored, so each child row is a new TextView.
        return getChildViewStub(child.get(groupPosition).get(childPosition));
    }
    
    /**
     * The row height of 64 and the padding of 36 are pixels, and setTextSize(20) uses scaled
     * pixels by default.
     */
    public TextView getChildViewStub(String s) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 64);
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(lp);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setPadding(36, 0, 0, 0);
        textView.setText(s);
        return textView;
    }
    
    @Override		//返回主栏目数据
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }
    
    @Override		//返回主栏目数量
    public int getGroupCount() {
        return group.size();
    }
    
    @Override		//返回主栏目ID
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    @Override		//绘制主栏目
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, final ViewGroup parent) {
    	TextView textView_Name = null; 
    	TextView textView_Content = null;
    	GroupViewCache cache = null;
    	// On first inflation the views are looked up and cached in the tag, and a recycled row
    	// reads them back from the tag.
    	if (convertView == null)
    	{
    		convertView = m_item_inflater.inflate(m_item_resource, null);
    		textView_Name = (TextView)convertView.findViewById(R.id.tv_lesson_expand_name);
    		textView_Content = (TextView)convertView.findViewById(R.id.tv_lesson_expand_content);
    		m_imageBtn_play = (ImageButton)convertView.findViewById(R.id.ib_lesson_play);
    		cache = new GroupViewCache();
        	cache.nameView = textView_Name;
        	cache.contentView = textView_Content;
        	cache.imageBtn = m_imageBtn_play;
    		convertView.setTag(cache);
    	}
    	else
    	{
    		cache = (GroupViewCache)(convertView.getTag());
    		textView_Name = cache.nameView;
    		textView_Content = cache.contentView;
    		m_imageBtn_play = cache.imageBtn;
    	}
    	
    	String temp = group.get(groupPosition);
    	textView_Name.setText(temp);
    	// The name and content views both show the same group string.
    	textView_Content.setText(temp);
    	
    	// The listener is set again on every bind so that the groupPosition it captured matches
    	// the group the recycled row now shows.
    	convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i("zc", "converView On Click!!!");
				// This listener takes the tap from the list, so it opens or closes the group itself.
				ExpandableListView list = (ExpandableListView) parent;
				if (list.isGroupExpanded(groupPosition)) {
					list.collapseGroup(groupPosition);
				} else {
					list.expandGroup(groupPosition);
				}
			}
    		
    	});
    	return convertView;
    	
    }
    
    /**
     * Builds the same styled TextView as getChildViewStub, for a group title.
     */
    public TextView getGroupViewStub(String s) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 64);
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(lp);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setPadding(36, 0, 0, 0);
        textView.setText(s);
        return textView;
    }
    
    @Override		//子选项是否可选中
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
    
    /**
     * Returning false tells the list that the position-based ids are not stable across data
     * changes.
     */
    @Override		//returns true if the expandable list view and its adapter are expected to have stable IDs for their children.
    public boolean hasStableIds() {
        return false;
    }
    
    @Override		//主栏目收起
    public void onGroupCollapsed(int groupPosition) {
       
    }
    
    @Override 		//主栏目展开
    public void onGroupExpanded(int groupPosition) {
    	
    }
    
    /**
     * Holds a group row's views and is stored as the row's tag.
     */
    final class GroupViewCache{
    	public TextView nameView;
    	public TextView contentView;
    	public ImageButton imageBtn;
    }
}
