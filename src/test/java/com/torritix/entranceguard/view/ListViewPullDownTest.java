/*
 * Puts a ListViewPullDown with two rows into a plain activity. It checks that a 10-pixel pull
 * leaves the refresh listener uncalled and returns the header to the negative top padding it had
 * after layout.
 */
package com.torritix.entranceguard.view;

import static com.torritix.host.AppDriver.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewPullDownTest {
	/**
	 * Counts the listener's onRefresh calls.
	 */
	private int refreshes;

	/** A pull shorter than the header springs back without a refresh: the job tests pull well past it. */
	@Test
	public void aShortPullSpringsBackWithoutRefreshing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListViewPullDown listView = new ListViewPullDown(activity, null);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] {"1号门", "2号门"}));
		listView.setonRefreshListener(new ListViewPullDown.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		activity.setContentView(listView);
		// Idling the looper lays the list out, so its first child can be read as the header.
		shadowOf(Looper.getMainLooper()).idle();
		View head = listView.getChildAt(0);
		int hidden = head.getPaddingTop();
		assertTrue(hidden < 0);

		// The pull goes down at y 100, moves to 110 and lifts there, with 20 ms of looper time
		// after each event.
		pull(listView, 10);
		assertEquals(0, refreshes);
		assertEquals(hidden, head.getPaddingTop());
	}
}
