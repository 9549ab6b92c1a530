package com.torritix.entranceguard.defaultactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;

/**
 * 注销确认: the same log-out as the main screen's, as a dialog over the settings screen.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout_dialog);
		Button logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs before the toast and finishAffinity, so the files are already removed when
				// the app's screens close.
				EntranceGuardFileUtil.delBKSDir(DialogActivity.this);
				Toast.makeText(DialogActivity.this, "已注销", Toast.LENGTH_SHORT).show();
				// Leaves the app, as the main screen's log-out does.
				finishAffinity();
			}
		});
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes this dialog and leaves the settings screen beneath as it was.
				finish();
			}
		});
	}
}
