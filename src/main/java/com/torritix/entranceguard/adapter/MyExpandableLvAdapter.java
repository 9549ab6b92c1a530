/*
 * Feeds an ExpandableListView of fee items for TelChargeActivity, one group row per
 * DetailChargeGItem showing its name, price and an expand arrow. Because getChildrenCount reports
 * zero for every group, the list draws only group rows and the list view does not call
 * getChildView. Group and child rows are recycled through holder objects stored in each view's
 * tag.
 */
package com.torritix.entranceguard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.entity.DetailChargeGItem;
import com.torritix.entranceguard.feesettlement.TelChargeActivity;

import java.util.List;

/**
 * 资费明细的可展开列表适配器
 *
 */
public class MyExpandableLvAdapter extends BaseExpandableListAdapter {

	//数据
	private List<DetailChargeGItem> titles;

	private List<String> ctitles;

	/**
	 * Used as the Context for LayoutInflater when inflating rows.
	 */
	TelChargeActivity context;


	public MyExpandableLvAdapter(List<DetailChargeGItem> titles,List<String> ctitles,TelChargeActivity telChargeActivity) {
		this.titles = titles;
		this.ctitles = ctitles;
		this.context = telChargeActivity;
	}
	/**
	 * 获取一级标签总数
	 */
	@Override
	public int getGroupCount() {
		return titles.size();
	}

	/**
	 * 获取指定一级标签下的二级标签总数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero children means expanding a group reveals nothing beneath it.
		return 0;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return titles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * get groupId
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// hasStableIds returns true, so the list view treats this position-based id as identifying
		// the same group across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}


	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 布置一级标签显示的东西
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupItem groupItem;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.expandablelv_gitem_fees, null);
			groupItem = new GroupItem();
			groupItem.tvGroupName = (TextView) convertView.findViewById(R.id.exp_name);
			groupItem.tvGroupPrice = (TextView) convertView.findViewById(R.id.exp_price);
			groupItem.exp_right_image = (ImageView)convertView.findViewById(R.id.exp_right_image);
			convertView.setTag(groupItem);
		}else{
			groupItem = (GroupItem) convertView.getTag();
		}
		groupItem.tvGroupName.setText(titles.get(groupPosition).getName());
		groupItem.tvGroupPrice.setText(titles.get(groupPosition).getPrice());
		// The collapsed icon is set first and then replaced when expanded, so a recycled row never
		// keeps the other state's icon.
		groupItem.exp_right_image.setImageResource(R.drawable.dakai);
		if(isExpanded){
			groupItem.exp_right_image.setImageResource(R.drawable.dakai_c);
		}
		return convertView;
	}

	/**
	 * 布置二级标签需要显示的东西
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Item item;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expandablelv_citem_fees, null);
			item = new Item();
			item.tvName = (TextView) convertView.findViewById(R.id.exp_name_c);
			item.tvPrice = (TextView) convertView.findViewById(R.id.exp_price_c);
			convertView.setTag(item);
		} else {
			// 从缓存里取出来了holder
			item = (Item) convertView.getTag();
		}
		// Every child row gets the same label, the text with the digit 2 appended, whatever its
		// group and child position.
		item.tvName.setText("基本套餐费"+2);					
		return convertView;
	}

	/**
	 * 返回子subView是否可选，，即，是否可设置监听
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 一级view类，用来装载一级菜单项中的值
	 */
	class GroupItem {
		TextView tvGroupName;
		TextView tvGroupPrice;
		ImageView exp_right_image;
	}

	class Item {
		TextView tvName;
		TextView tvPrice;
	}
}
