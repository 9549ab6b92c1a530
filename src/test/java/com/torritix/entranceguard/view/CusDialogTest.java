package com.torritix.entranceguard.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CusDialogTest {
	private final List<Integer> clicks = new ArrayList<Integer>();
	private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			clicks.add(which);
		}
	};

	@Test
	public void buttonsCallTheirListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CusDialog dialog = new CusDialog.Builder(activity).setTitle("提示").setMessage("确认退出程序?")
				.setPositiveButton("确定", 0xFF000000, listener).setNegativeButton("取消", listener).create();
		dialog.show();
		assertEquals("确认退出程序?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.negativeButton).performClick();
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);
	}

	@Test
	public void partsNotSetAreHidden() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CusDialog dialog = new CusDialog.Builder(activity).setMessage("该服务需配对CA-SIM卡")
				.setPositiveButton("马上配对", 0xFF2E7D32, listener).create();
		assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.iv_btnDivider).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.positiveButton).getVisibility());
	}
}
