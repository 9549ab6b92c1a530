/*
 * Builds a SlideMenu by hand from a content view and a primaryMenu view, each given its role
 * through the layout_role attribute. Closed, the content sits at the left edge over an invisible
 * menu. Open, the content is shifted right by exactly the menu's width, which is narrower than the
 * SlideMenu, and the menu is visible.
 */
package com.torritix.entranceguard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.torritix.ca_entranceguard.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuTest {

	/** The job tests open the drawer but never close it. */
	@Test
	public void openShowsTheMenuUnderTheContentAndCloseHidesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlideMenu sm = new SlideMenu(activity, null);
		View content = new View(activity);
		View menu = new View(activity);
		sm.addView(content, sm.generateLayoutParams(Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "match_parent")
				.addAttribute(android.R.attr.layout_height, "match_parent")
				.addAttribute(R.attr.layout_role, "content").build()));
		sm.addView(menu, sm.generateLayoutParams(Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "match_parent")
				.addAttribute(android.R.attr.layout_height, "match_parent")
				.addAttribute(R.attr.layout_role, "primaryMenu").build()));
		activity.setContentView(sm);
		// Idling lays the views out so that their positions and widths can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sm.isOpen());
		assertEquals(0, content.getLeft());
		assertEquals(View.INVISIBLE, menu.getVisibility());

		// isOpen changes at once, while the content reaches its place only after a second of
		// looper time lets the slide run.
		sm.open(false, true);
		assertTrue(sm.isOpen());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(menu.getWidth(), content.getLeft());
		assertTrue(menu.getWidth() > 0 && menu.getWidth() < sm.getWidth());
		assertEquals(View.VISIBLE, menu.getVisibility());
		// the content stays on top: it is drawn last
		assertEquals(content, sm.getChildAt(sm.getChildCount() - 1));

		// Closing follows the same order: the flag changes first, then the content slides back.
		sm.close(true);
		assertFalse(sm.isOpen());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, content.getLeft());
		assertEquals(View.INVISIBLE, menu.getVisibility());
	}
}
