/*
 * Shows each destination from a list of string maps beside a button whose label and color encode
 * the map's status value. Rows are recycled through a ViewHolder stored in the view tag, and each
 * map needs destination and status keys.
 */
package com.torritix.entranceguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我的授权记录
 *
 */
public class MyBookRecordAdapter extends BaseAdapter {
	//上下文
	Context context;
	//数据
	List<HashMap<String, String>> list ;
	
	public MyBookRecordAdapter(Context context,List<HashMap<String, String>> list) {
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_left_and_right, null);
			viewHoder.tv_1 = (TextView) convertView.findViewById(R.id.tv_left_1);
			viewHoder.tv_2 = (Button) convertView.findViewById(R.id.bt_right_1);
			convertView.setTag(viewHoder);
			
		} else {
			viewHoder = (ViewHolder) convertView.getTag();
		}

		// A missing status key gives null, and status.equals then throws NullPointerException.
		String letfName = list.get(position).get("destination");
		String status = list.get(position).get("status");

		viewHoder.tv_1.setText(letfName);
		// The color is reset to font_right before branching so a recycled row does not keep the
		// blue or red from an earlier row; status 0 keeps this color.
		viewHoder.tv_2.setTextColor(context.getResources().getColor(R.color.font_right));
		if (status.equals("0")) {   
			viewHoder.tv_2.setText("等待授权");
		} else if (status.equals("1")) {
			viewHoder.tv_2.setText("可用");
			viewHoder.tv_2.setTextColor(context.getResources().getColor(R.color.blue_color));
		} else if (status.equals("3")) {
			viewHoder.tv_2.setText("已拒绝");
			viewHoder.tv_2.setTextColor(context.getResources().getColor(R.color.font_red));
		}else {
			// Any status other than 0, 1 or 3, such as 2, shows the expired label in red.
			viewHoder.tv_2.setText("失效");
			viewHoder.tv_2.setTextColor(context.getResources().getColor(R.color.font_red));
		}

		return convertView;
	}
	
	class ViewHolder {
		public TextView tv_1;
		public Button tv_2;
	}

}
