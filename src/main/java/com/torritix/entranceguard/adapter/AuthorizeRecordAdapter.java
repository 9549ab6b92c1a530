/*
 * Renders a list of AuthRecord entries as three-column rows for an Android list view. The caller
 * passes the list at construction and can swap it later through dataChange, which triggers a
 * redraw. getView reuses rows through a ViewHolder kept in each view's tag, so every per-row
 * setting must be reapplied on each call.
 */
package com.torritix.entranceguard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

import java.util.List;

/**
 * 授权记录适配器
 *
 */
public class AuthorizeRecordAdapter extends BaseAdapter {
	//上下文
	Context context;
	//条目数据
	List<AuthRecord> list ;
	
	public AuthorizeRecordAdapter(Context context,List<AuthRecord> list) {
		this.list = list;
		this.context = context;
		
	}
	/**
	 * Replaces the backing list and notifies observers so the list view calls getCount and getView
	 * again with the new data.
	 */
	public void dataChange(List<AuthRecord> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Items are not exposed by position; rows read the list directly in getView.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_3_column, null);
			viewHoder.name = (TextView) convertView.findViewById(R.id.name);
			viewHoder.company_name = (TextView) convertView.findViewById(R.id.company_name);
			viewHoder.status = (TextView) convertView.findViewById(R.id.status);
			viewHoder.date = (TextView) convertView.findViewById(R.id.date);
			viewHoder.time = (TextView) convertView.findViewById(R.id.time);
			viewHoder.ly_dividing = (LinearLayout) convertView.findViewById(R.id.ly_dividing);
			convertView.setTag(viewHoder);
			
		} else {
			viewHoder = (ViewHolder) convertView.getTag();
		}
		// 最后一条不显示分割线
		if (list.size() - position == 1) {
			// Only the row at position size-1 hides the divider, e.g. with 5 records position 4;
			// the else branch restores it because a recycled row may have been the last one.
			viewHoder.ly_dividing.setVisibility(View.GONE);
		} else {
			viewHoder.ly_dividing.setVisibility(View.VISIBLE);
		}
		AuthRecord authRecord = list.get(position);
		viewHoder.name.setText(authRecord.ordername);
		viewHoder.company_name.setText(authRecord.destination);
		// status must parse as an integer or parseInt throws NumberFormatException; codes 0 and 1
		// use the list_item_left color, 2 and 3 use red.
		switch (Integer.parseInt(authRecord.status)) {
			case 0:
				viewHoder.status.setTextColor(context.getResources().getColor(R.color.list_item_left));
				viewHoder.status.setText("未授权");
				break;
			case 1:
				viewHoder.status.setTextColor(context.getResources().getColor(R.color.list_item_left));
				viewHoder.status.setText("已授权");
				break;
			case 2:
				viewHoder.status.setTextColor(Color.RED);
				viewHoder.status.setText("失效");
				break;
			case 3:
				viewHoder.status.setTextColor(Color.RED);
				viewHoder.status.setText("未通过授权");
				break;
		}
		viewHoder.date.setText(authRecord.date);
		viewHoder.time.setText(authRecord.time);

		return convertView;
	}
	class ViewHolder {
		public TextView name;
		public TextView company_name;
		public TextView status;
		public TextView date;
		public TextView time;
		public LinearLayout ly_dividing;
	}

}
