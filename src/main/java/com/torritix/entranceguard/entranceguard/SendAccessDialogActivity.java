package com.torritix.entranceguard.entranceguard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

/**
 * 授权门禁确认: tells that the authorised door was confirmed; its button closes it and leaves
 * the door's info screen beneath.
 */
public class SendAccessDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cusdialog);
		((TextView) findViewById(R.id.tv_title)).setText("提示");
		((TextView) findViewById(R.id.tv_content)).setText("门禁授权已确认");
		// The cusdialog layout has two buttons, and only the confirming one is wanted here.
		findViewById(R.id.negativeButton).setVisibility(View.GONE);
		Button positiveButton = (Button) findViewById(R.id.positiveButton);
		positiveButton.setText("确定");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finishes, so the door's info screen beneath comes back unchanged.
				finish();
			}
		});
	}
}
