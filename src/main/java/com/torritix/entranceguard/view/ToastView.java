/*
 * Compound view that inflates toast_center into itself and keeps its two TextViews; setHelo puts a
 * name in the top one and the second string in the bottom one.
 */
package com.torritix.entranceguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

public class ToastView extends LinearLayout {

	TextView toast_top_center;
	TextView toast_botton_center;

	public ToastView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.toast_center, this);

		toast_top_center = (TextView) findViewById(R.id.toast_top_center);
		toast_botton_center = (TextView) findViewById(R.id.toast_botton_center);

	}

	public void setHelo(String strName, String strGongsi) {
		toast_top_center.setText(strName);
		toast_botton_center.setText(strGongsi);
	}
}
