/*
 * Lists visitor bookings as a destination label beside a status button, using maps with
 * destination and status keys. Every getView call inflates a fresh row and ignores convertView, so
 * listeners and backgrounds set for one row never carry over to another. Only bookings with status
 * 1 get a clickable button, which reads the staff name through EntranceGuardFileUtil and shows a
 * centered custom toast greeting that staff member at the destination.
 */
package com.torritix.entranceguard.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.view.ToastView;

import java.util.HashMap;
import java.util.List;

/**
 * 外来人员预约
 *
 */
public class OutsideBookAdapter extends BaseAdapter {
	//上下文
	Context context;
	//数据
	List<HashMap<String, String>> list ;
	
	public OutsideBookAdapter(Context context,List<HashMap<String, String>> list) {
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

	/**
	 * position is final so the click listener can read the matching map when it fires.
	 */
	@Override
	public View getView(final int  position, View convertView, ViewGroup parent) {
		ViewHolder viewHoder = new ViewHolder();

		View view = LayoutInflater.from(context).inflate(R.layout.view_left_and_right, null);
		viewHoder.tv_1 = (TextView) view.findViewById(R.id.tv_left_1);
		viewHoder.tv_2 = (Button) view.findViewById(R.id.bt_right_1);			

		String letfName = list.get(position).get("destination");
		String status = list.get(position).get("status");
	
		viewHoder.tv_1.setText(letfName);

		// status must be non-null here since equals is called on it; values other than 0 to 3
		// leave the button text unset.
		if (status.equals("0")) {
			viewHoder.tv_2.setText("等待授权");
		} else if(status.equals("1")) {
			viewHoder.tv_2.setText("可用");
			viewHoder.tv_2.setBackground(context.getResources().getDrawable(R.drawable.onclick_background_drawble));	
			viewHoder.tv_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The staff name is read through readDataFromSDcard each time the button is
					// clicked, not when the row is built, and taken from the STAFFNAME entry of
					// the returned map.
					HashMap<String, String> getMessageMap = EntranceGuardFileUtil.readDataFromSDcard(context);
					String staffname = getMessageMap.get(EntranceGuardFileUtil.STAFFNAME);
					Toast toast = new Toast(context);
					ToastView toastView = new ToastView(context, null);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toastView.setHelo("你好，"+staffname+"，", list.get(position).get("destination") + "欢迎你 ");
					toast.setView(toastView);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		} else if (status.equals("3")) {
			viewHoder.tv_2.setText("已拒绝");
			viewHoder.tv_2.setTextColor(context.getResources().getColor(R.color.font_red));
		} else if ("2".equals(status)) {
			viewHoder.tv_2.setText("已过期");
			viewHoder.tv_2.setTextColor(context.getResources().getColor(R.color.font_red));
		}

		return view;
	}
	
	class ViewHolder {
		public TextView tv_1;
		public Button tv_2;
	}

}
