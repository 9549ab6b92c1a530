package com.torritix.entranceguard.manager;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;

/**
 *@func 公司资讯: shows the page at the "url" extra
 */
public class CompanyInfoActivity extends BaseActivity {
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info);
		setTitle(getString(R.string.company_info));
		setRightIsImageVisible(View.INVISIBLE);
		// Back finishes the screen; it does not step back through the page's history.
		setOnClickBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		web_view = (WebView) findViewById(R.id.web_view);
		// Links open in this view rather than in a browser.
		web_view.setWebViewClient(new WebViewClient());
		// The caller must put the page address in the "url" extra.
		web_view.loadUrl(getIntent().getStringExtra("url"));
	}
}
