package com.torritix.entranceguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

import java.util.HashMap;
import java.util.List;

/**
 * 部门考勤详情适配器: one row (view_departmentdetails) per record, showing its "date",
 * "staffname" and "time".
 */
public class DepartmentDetailsAdapter extends BaseAdapter {
	//上下文
	Context context;
	//数据集合
	List<HashMap<String, String>> list;

	public DepartmentDetailsAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_departmentdetails, null);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hm = list.get(position);
		viewHolder.tv_date.setText(hm.get("date"));
		viewHolder.tv_name.setText(hm.get("staffname"));
		viewHolder.tv_times.setText(hm.get("time"));
		return convertView;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_name;
		TextView tv_times;
	}
}
