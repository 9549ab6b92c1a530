/*
 * Exercises a WheelView over the numbers 1 to 31 in a plain activity, recording each change as
 * old>new and each scroll start and finish, in order. One test swaps in a shorter adapter and
 * checks that the current item is pulled back into range. The other drags the wheel up and checks
 * that it settles two items further on.
 */
package com.torritix.parking.widget.timepicker;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The branches the job tests leave: they turn the wheels with setCurrentItem, within range, and never drag them. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
	private WheelView wheel;
	/**
	 * Events from both listeners land in one list, so the assertions also check their order.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wheel = new WheelView(activity, null);
		wheel.setAdapter(new NumericWheelAdapter(1, 31));
		activity.setContentView(wheel, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				events.add("started");
			}

			public void onScrollingFinished(WheelView w) {
				events.add("finished");
			}
		});
	}

	@Test
	public void aShorterAdapterKeepsTheCurrentItemInRange() {
		// Index 30 is the 31st item, the last one.
		wheel.setCurrentItem(30);
		assertEquals(30, wheel.getCurrentItem());
		// the screens' month wheels give the day wheel 28 days for February
		wheel.setAdapter(new NumericWheelAdapter(1, 28));
		// A 28-item adapter ends at index 27, so the current item is clamped there, and the clamp
		// is reported as a change.
		assertEquals(27, wheel.getCurrentItem());
		assertEquals(List.of("0>30", "30>27"), events);
	}

	@Test
	public void draggingUpTurnsToLaterItemsAndSettles() {
		// One item's height is the wheel's height divided among its visible rows.
		int itemHeight = wheel.getHeight() / WheelView.VISIBLE_ITEMS;
		int y = wheel.getHeight() - 10;
		long down = SystemClock.uptimeMillis();
		touch(down, 0, MotionEvent.ACTION_DOWN, y);
		touch(down, 100, MotionEvent.ACTION_MOVE, y - itemHeight);
		// The drag covers two item heights plus 5 pixels, then holds still until release. The
		// wheel settles on item 2 and reports each step it passes.
		touch(down, 200, MotionEvent.ACTION_MOVE, y - 2 * itemHeight - 5);
		touch(down, 900, MotionEvent.ACTION_MOVE, y - 2 * itemHeight - 5);
		touch(down, 1000, MotionEvent.ACTION_UP, y - 2 * itemHeight - 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(List.of("started", "0>1", "1>2", "finished"), events);
	}

	private void touch(long downTime, long after, int action, int y) {
		MotionEvent event = MotionEvent.obtain(downTime, downTime + after, action, 50, y, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
	}
}
