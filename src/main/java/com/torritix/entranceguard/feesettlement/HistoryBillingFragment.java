/*
 * Shows a billing history screen with six month image views and an expandable list whose groups
 * are five fee headings held in titles. onCreate fills titles before onCreateView inflates the
 * layout, wires the month views to onClick and attaches the adapter, which reads titles for the
 * group count and labels. The adapter reports zero children per group, so the list never reaches
 * the child views or the child-click logging. Only a click on iv_month_n1 has an effect, a toast;
 * the other month views fall to the default branch.
 */
package com.torritix.entranceguard.feesettlement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryBillingFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemLongClickListener,
		ExpandableListView.OnChildClickListener {

	private ImageView iv_month_n1;
	private ImageView iv_month_n2;
	private ImageView iv_month_n3;
	private ImageView iv_month_n4;
	private ImageView iv_month_n5;
	private ImageView iv_month_n6;
	private View view;
	private ExpandableListView expandableLv;
	private String tag = "HistoryBillingFragment";
	/**
	 * Filled in onCreate, which the fragment lifecycle runs before onCreateView, so the adapter
	 * never sees it null. Its size is the group count.
	 */
	private List<String> titles;
	private MyExpandableListAdapter belAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titles = new ArrayList<String>();
		titles.add("月固定费");
		titles.add("语音通话费");
		titles.add("上网费");
		titles.add("短信费");
		titles.add("消费合计");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView and initExpandableLv both read the view field, so they must run after this
		// inflation.
		view = inflater.inflate(R.layout.fragment_history_billing, null);
		initView();
		initExpandableLv();
		return view;
	}

	private void initExpandableLv() {
		expandableLv = (ExpandableListView) view.findViewById(R.id.exlv_group);
		belAdapter = new MyExpandableListAdapter();
		expandableLv.setAdapter(belAdapter);
		expandableLv.setOnChildClickListener(this);

	}

	private void initView() {

		iv_month_n1 = (ImageView) view.findViewById(R.id.iv_month_n1);
		iv_month_n2 = (ImageView) view.findViewById(R.id.iv_month_n2);
		iv_month_n3 = (ImageView) view.findViewById(R.id.iv_month_n3);
		iv_month_n4 = (ImageView) view.findViewById(R.id.iv_month_n4);
		iv_month_n5 = (ImageView) view.findViewById(R.id.iv_month_n5);
		iv_month_n6 = (ImageView) view.findViewById(R.id.iv_month_n6);
		iv_month_n1.setOnClickListener(this);
		iv_month_n2.setOnClickListener(this);
		iv_month_n3.setOnClickListener(this);
		iv_month_n4.setOnClickListener(this);
		iv_month_n5.setOnClickListener(this);
		iv_month_n6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_month_n1:
			Toast.makeText(getActivity(), "hahah...", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long click unconsumed. This fragment never registers this
		// listener.
		Log.d(tag, "********onItemLongClick()***********" + position + ":" + id);
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Child clicks are only logged. Returning false lets the list handle the click itself.
		Log.d(tag, "********onChildClick()***********" + groupPosition + ":"
				+ childPosition + ":" + id);
		return false;
	}

	class MyExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return titles.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return titles.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group ids are positions and hasStableIds is false, so the ids carry no meaning
			// beyond the current list order.
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupItem groupItem;
			// A new row is inflated once and its TextView is cached in the row's tag, and recycled
			// rows reuse that holder. The label is set on every bind because a recycled row still
			// shows its old title.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.expandablelv_gitem_fees, null);
				groupItem = new GroupItem();
				groupItem.tvGroupName = (TextView) convertView
						.findViewById(R.id.exp_name);
				convertView.setTag(groupItem);
			} else {
				groupItem = (GroupItem) convertView.getTag();
			}
			groupItem.tvGroupName.setText(titles.get(groupPosition));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has zero children, so expanding a group shows nothing and the list does
			// not call getChildView.
			return 0;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Item item;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.expandablelv_citem_fees, null);
				item = new Item();
				item.tvName = (TextView) convertView
						.findViewById(R.id.exp_name_c);
				item.tvPrice = (TextView) convertView
						.findViewById(R.id.exp_price_c);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			// Every child row would show the same fixed name and price, whatever its position.
			item.tvName.setText("基本套餐费2");
			item.tvPrice.setText("76.02");
			return convertView;
		}

	}

	/**
	 * Cached views of a child row, stored as the row's tag.
	 */
	class Item {
		TextView tvName;
		TextView tvPrice;
	}

	class GroupItem {
		TextView tvGroupName;
	}
}
