/*
 * Inflates the current-month fee layout and routes clicks on the pay button and three radio image
 * views to one handler that only shows toasts. No payment or selection state is changed here.
 */
package com.torritix.entranceguard.feesettlement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;

public class TheMonthFeesFragment extends Fragment implements View.OnClickListener {

	private View view;
	private Button btn_pay;
	private ImageView iv_radiobtn;
	private ImageView iv_radiobtn2;
	private ImageView iv_radiobtn3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_the_month_fees, null);
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Shown before the switch, so every click on a registered view queues two toasts: this one
		// and the one for its id.
		Toast.makeText(getActivity(), "onClick...", Toast.LENGTH_SHORT).show();
		switch (v.getId()) {
		case R.id.iv_radiobtn:
			Toast.makeText(getActivity(), "iv_radiobtn...",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_radiobtn2:
			Toast.makeText(getActivity(), "iv_radiobtn2...",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_radiobtn3:
			Toast.makeText(getActivity(), "iv_radiobtn3...",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_pay:
			Toast.makeText(getActivity(), "支付...", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the view field, so it must run after inflation in onCreateView. If an id is missing
	 * from the layout, findViewById returns null and the setOnClickListener call throws.
	 */
	private void initView() {
		btn_pay = (Button) view.findViewById(R.id.btn_pay);
		iv_radiobtn = (ImageView) view.findViewById(R.id.iv_radiobtn);
		iv_radiobtn2 = (ImageView) view.findViewById(R.id.iv_radiobtn2);
		iv_radiobtn3 = (ImageView) view.findViewById(R.id.iv_radiobtn3);
		btn_pay.setOnClickListener(this);
		iv_radiobtn.setOnClickListener(this);
		iv_radiobtn2.setOnClickListener(this);
		iv_radiobtn3.setOnClickListener(this);
	}

}
