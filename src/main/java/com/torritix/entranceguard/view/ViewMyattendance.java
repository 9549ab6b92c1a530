/*
 * Compound view that inflates view_myattendance into itself and keeps its three TextViews.
 * setEachInfo writes into the first and setCount into the second.
 */
package com.torritix.entranceguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

public class ViewMyattendance extends LinearLayout {

	TextView tx_a1;
	TextView tx_a2;
	TextView tx_a3;

	public ViewMyattendance(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_myattendance, this);

		tx_a1 = (TextView) findViewById(R.id.tx_a1);
		tx_a2 = (TextView) findViewById(R.id.tx_a2);
		tx_a3 = (TextView) findViewById(R.id.tx_a3);
	}

	public void setCount(int count) {
		if (count > 0) {
			// A count above zero, for example 3, turns the text red; zero or a negative count
			// leaves the color as it is.
			tx_a2.setTextColor(this.getResources().getColor(R.color.font_red));
		}

		// Concatenating with "" turns the int into its decimal text, so 3 shows as "3".
		tx_a2.setText(count + "");
	}

	public void setEachInfo(String eachInfo) {

		tx_a1.setText(eachInfo);
	}
}
