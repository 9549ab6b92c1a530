/*
 * Builds a charge screen with two panels on top of the framed fragment activity, and handles their
 * clicks itself as the OnClickListener. initView looks up the monthly panel's pay button and three
 * radio images, and the history panel's six month images and six month labels. It registers this
 * activity as the listener on every button and image. Because it reads from monLayout and
 * hisLayout, both must hold inflated views before it runs.
 */
package com.torritix.entranceguard.defaultactivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.feesettlement.ChangeControlState;

public class BaseTelChargeActivity extends BaseFragmentActivity implements View.OnClickListener {
	private View monLayout;// 包月界面
	private View hisLayout;// 历史记录界面
	private ChangeControlState changeState;// 界面切换的回调
	private Button btn_pay;// 缴费
	
	/**
	 * The three radio images act as one choice group in the monthly panel.
	 */
	private ImageView iv_radiobtn,iv_radiobtn2,iv_radiobtn3;
	private ImageView iv_month_n1,iv_month_n2,iv_month_n3,iv_month_n4,iv_month_n5,iv_month_n6;
	private TextView tv_month_n1,tv_month_n2,tv_month_n3,tv_month_n4,tv_month_n5,tv_month_n6;
	
	/**
	 * 初始化view, 1 包月 2 历史记录
	 */
	private void initView() {
		// 1 包月
		btn_pay = (Button) monLayout.findViewById(R.id.btn_pay);
		iv_radiobtn = (ImageView) monLayout.findViewById(R.id.iv_radiobtn);
		iv_radiobtn2 = (ImageView) monLayout.findViewById(R.id.iv_radiobtn2);
		iv_radiobtn3 = (ImageView) monLayout.findViewById(R.id.iv_radiobtn3);
		btn_pay.setOnClickListener(this);
		iv_radiobtn.setOnClickListener(this);
		iv_radiobtn2.setOnClickListener(this);
		iv_radiobtn3.setOnClickListener(this);
		// All three radios share one background whose look follows the view's selected state, and
		// clearing it on each means no option starts chosen.
		iv_radiobtn.setBackgroundResource(R.drawable.radiobtn_sel);
		iv_radiobtn2.setBackgroundResource(R.drawable.radiobtn_sel);
		iv_radiobtn3.setBackgroundResource(R.drawable.radiobtn_sel);
		iv_radiobtn.setSelected(false);
		iv_radiobtn2.setSelected(false);
		iv_radiobtn3.setSelected(false);

		
		// 2 历史记录
		iv_month_n1 = (ImageView) hisLayout.findViewById(R.id.iv_month_n1);
		iv_month_n2 = (ImageView) hisLayout.findViewById(R.id.iv_month_n2);
		iv_month_n3 = (ImageView) hisLayout.findViewById(R.id.iv_month_n3);
		iv_month_n4 = (ImageView) hisLayout.findViewById(R.id.iv_month_n4);
		iv_month_n5 = (ImageView) hisLayout.findViewById(R.id.iv_month_n5);
		iv_month_n6 = (ImageView) hisLayout.findViewById(R.id.iv_month_n6);
		// All six month images report to the same onClick, which has to tell them apart by the
		// clicked view, for example by its id.
		iv_month_n1.setOnClickListener(this);
		iv_month_n2.setOnClickListener(this);
		iv_month_n3.setOnClickListener(this);
		iv_month_n4.setOnClickListener(this);
		iv_month_n5.setOnClickListener(this);
		iv_month_n6.setOnClickListener(this);
		
		// The labels get no listener, so only the image beside each month reacts to taps.
		tv_month_n1 = (TextView) hisLayout.findViewById(R.id.tv_month_n1);
		tv_month_n2 = (TextView) hisLayout.findViewById(R.id.tv_month_n2);
		tv_month_n3 = (TextView) hisLayout.findViewById(R.id.tv_month_n3);
		tv_month_n4 = (TextView) hisLayout.findViewById(R.id.tv_month_n4);
		tv_month_n5 = (TextView) hisLayout.findViewById(R.id.tv_month_n5);
		tv_month_n6 = (TextView) hisLayout.findViewById(R.id.tv_month_n6);
	}

	/**
	 * Receives clicks from the pay button, the three radio images and the six month images
	 * registered in initView.
	 */
	@Override
	public void onClick(View v) {

	}
}
