/*
 * Shows a two-level ExpandableListView of contacts. Each group is a name, and its three children
 * are labeled strings for name, phone and sex. initialOther must run before addItemByValue, which
 * appends to both lists at once so that group i and child list i stay paired.
 */
package com.talvobex.education;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.talvobex.education.adapter.LessonExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

public class LessonExpandableActivity extends Activity {

	public List<String> group;
	public List<List<String>> child;
	public static final String NAME = "Name:";
	public static final String PHONE = "Phone:";
	public static final String SEX = "Sex:";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_expandable);

		initialOther();
		addItemByValue("Griffin", "000000000", "man");
		addItemByValue("Billy", "110", "mal");
		addItemByValue("Kindy", "132", "femal");
		addItemByValue("Patric", "00000000000", "femal");
		
		ExpandableListView listView = (ExpandableListView)findViewById(R.id.elv_lesson_expand);
		LessonExpandableAdapter adapter = new LessonExpandableAdapter(this, group, child, R.layout.lesson_expand_group_item);
		listView.setAdapter(adapter);
	}
	
	public void initialOther(){
		this.group = new ArrayList<String>();
		this.child = new ArrayList<List<String>>();
	}
	
	/**
	 * Example: ("A", "1", "x") adds group "A" and the children "Name:A", "Phone:1" and "Sex:x".
	 */
	public void addItemByValue(String name, String phone, String sex){
		this.group.add(name);
		List<String> items = new ArrayList<String>();
		items.add(NAME+name);
		items.add(PHONE+phone);
		items.add(SEX+sex);
		this.child.add(items);
	}
}
