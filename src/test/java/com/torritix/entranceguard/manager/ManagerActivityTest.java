/*
 * Walks the settings menu: each entry is tapped and the intent it starts is checked for its target
 * screen. The company entry's intent is also checked for its url extra, and the log-out entry must
 * start DialogActivity. That dialog's logout button must erase the stored data and finish the
 * dialog.
 */
package com.torritix.entranceguard.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.DialogActivity;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the settings menu opens its screens, and logs out through DialogActivity. */
@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest extends AppDriver {
	/**
	 * Taps the entry and polls the application's queue of started activities. Taking the intent
	 * removes it from the queue, so a later call does not see it again. The screen is never
	 * launched, so the menu can take the next tap.
	 */
	private static Intent opens(ManagerActivity menu, int entry) {
		click(menu, entry);
		Intent[] started = new Intent[1];
		await("a screen to open", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void itsEntriesOpenTheirScreensAndLogOut() {
		loggedIn();
		// Waits for the toast that ends the sync before the menu is opened.
		await("the sync", () -> "同步完成".equals(toast()));
		ManagerActivity menu = open(ManagerActivity.class);
		assertEquals(PersonalInfoActivity.class.getName(), opens(menu, R.id.ry_personal_info).getComponent().getClassName());
		assertEquals(MyBookRecordActivity.class.getName(), opens(menu, R.id.ry_myappointment).getComponent().getClassName());
		assertEquals(AuthorizeRecordActivity.class.getName(),
				opens(menu, R.id.ry_authorizationrecords).getComponent().getClassName());
		assertEquals(PerentialInfoActivity.class.getName(), opens(menu, R.id.preferential).getComponent().getClassName());
		Intent company = opens(menu, R.id.companyinfo);
		assertEquals(CompanyInfoActivity.class.getName(), company.getComponent().getClassName());
		assertEquals(Host.server().url() + "/files/picture.png", company.getStringExtra("url"));
		assertEquals(DialogActivity.class.getName(), opens(menu, R.id.iv_log_out).getComponent().getClassName());
		DialogActivity logOut = open(DialogActivity.class);
		click(logOut, R.id.logout);
		assertFalse(EntranceGuardFileUtil.isDataExist(RuntimeEnvironment.getApplication()));
		assertTrue(logOut.isFinishing());
	}
}
