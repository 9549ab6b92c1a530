/*
 * Opens a screen that only shows the activity_company_info layout under the company_info title.
 */
package com.torritix.entranceguard.manager;

import android.os.Bundle;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;

public class CompanyListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_company_info);
		setTitle(getString(R.string.company_info));
		
	}
 
}
