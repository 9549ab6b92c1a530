/*
 * LinearLayout with three TextView slots that setLeftText, setCenterText and setRightText fill;
 * the constructor only passes the context and attributes to LinearLayout.
 */
package com.torritix.entranceguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewColumn3 extends LinearLayout {

	TextView tv_1;
	TextView tv_2;
	TextView tv_3;

	public ViewColumn3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftText(String strText) {
		tv_1.setText(strText);
	}

	public void setCenterText(String strText) {
		tv_2.setText(strText);
	}

	public void setRightText(String strText) {
		tv_3.setText(strText);
	}
}
