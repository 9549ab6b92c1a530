/*
 * Explanation screen whose single button closes it.
 */
package com.torritix.entranceguard.defaultactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torritix.ca_entranceguard.R;

/**
 * 什么是CA-SIM卡: a page of explanation with a button back to login.
 */
public class WhatCAActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.what_ca_layout);
		Button btn_right2 = (Button) findViewById(R.id.btn_right2);
		btn_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns to whichever activity started this one.
				finish();
			}
		});
	}
}
