/*
 * Renders personal attendance rows from maps with date, time and status keys, splitting the date
 * into a day part and a week part. Rows are reused through a ViewHolder kept in the view tag, and
 * status is turned into a situation label from five codes.
 */
package com.torritix.entranceguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人考勤适配器
 *
 */
public class PersonaAttendanceAdapter extends BaseAdapter {
	//上下文
	Context context;
	//数据集合
	ArrayList<HashMap<String, String>> list;
	
	public PersonaAttendanceAdapter(Context context,ArrayList<HashMap<String,String>> list){
		
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.view_personal_attendance, null);
			viewHoder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHoder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			viewHoder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHoder.tv_situation = (TextView) convertView.findViewById(R.id.tv_situation);
			convertView.setTag(viewHoder);
			
		} else {
			viewHoder = (ViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> hm = list.get(position);
		String date  =hm.get("date");
		String time = hm.get("time");
		// A missing or empty time shows as -- so the column is never blank.
		if (time == null || time.equals("")) {
			time = "--";
		}
		// date must contain an opening parenthesis: for A(B) the date field shows A and the week
		// field shows (B), with the parenthesis restored; without one, dateArr[1] throws
		// ArrayIndexOutOfBoundsException.
		String [] dateArr = date.split("\\(");
		String dateStr = dateArr[0];
		String week = dateArr[1];
		String status  =hm.get("status");
		
		viewHoder.tv_date.setText(dateStr);
		viewHoder.tv_week.setText("("+week);
		viewHoder.tv_time.setText(time);
		// status must be numeric or parseInt throws NumberFormatException; codes 0 to 4 map to
		// normal, late, left early, not signed in and not signed out, and other values leave the
		// label unchanged.
		int statusInt = Integer.parseInt(status);
		switch (statusInt) 
		{
		case 0:
			viewHoder.tv_situation.setText("正常");
			break;
			
		case 1:
			viewHoder.tv_situation.setText("迟到");
			break;

		case 2:
			viewHoder.tv_situation.setText("早退");
			break;
		case 3:
			viewHoder.tv_situation.setText("未签到");
			break;
		case 4:
			viewHoder.tv_situation.setText("未签退");
			break;
		default:
			break;	
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView tv_date;
		public TextView tv_week;
		public TextView tv_time;
		public TextView tv_situation;
	}

}
