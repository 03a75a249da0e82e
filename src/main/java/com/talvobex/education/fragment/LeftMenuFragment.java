/*
 * Fills the side menu list with ten fixed entries, each a label paired with an icon drawable,
 * through LeftMenuAdapter once the activity exists.
 */
package com.talvobex.education.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvobex.education.R;
import com.talvobex.education.adapter.LeftMenuAdapter;
import com.talvobex.education.data.LeftMenuData;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuFragment extends Fragment
{
	private ListView m_lv_left_menu;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Found through the activity after onCreateView has inflated left_menu_fragment.
		m_lv_left_menu = (ListView) getActivity().findViewById(R.id.left_lv_menu);

		List<LeftMenuData> menu_data = new ArrayList<LeftMenuData>();
		
		// The order of these add calls is the row order of the menu, top to bottom.
		menu_data.add(new LeftMenuData("首页",R.drawable.leftbar_shouye));
		menu_data.add(new LeftMenuData("资讯中心",R.drawable.leftbar_zixun));
		menu_data.add(new LeftMenuData("全部课程",R.drawable.leftbar_kecheng));
		menu_data.add(new LeftMenuData("我的必修课",R.drawable.leftbar_bixiuke));
		menu_data.add(new LeftMenuData("我的关注课",R.drawable.leftbar_guanzhu));
		menu_data.add(new LeftMenuData("我的普通课",R.drawable.leftbar_putong));
		menu_data.add(new LeftMenuData("我的讨论",R.drawable.leftbar_taolun));
		menu_data.add(new LeftMenuData("我的下载",R.drawable.leftbar_xiazai));
		menu_data.add(new LeftMenuData("我的建议",R.drawable.leftbar_jianyi));
		menu_data.add(new LeftMenuData("设置",R.drawable.leftbar_shezhi));
		
		// The adapter draws each LeftMenuData with the leftmenu_listview_item row layout.
		LeftMenuAdapter LM_adapter = new LeftMenuAdapter(getActivity(), menu_data, R.layout.leftmenu_listview_item);
		m_lv_left_menu.setAdapter(LM_adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.left_menu_fragment, container, false);
	}

}
