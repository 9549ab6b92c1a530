package com.torritix.entranceguard.defaultactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torritix.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: pair a CA-SIM, log in with the security-domain password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppDriver {
	@Test
	public void pairsAndLogsIn() {
		MainActivity main = loggedIn();
		assertTrue(main.getClass() == MainActivity.class);
		assertEquals("8600000000000001", com.torritix.entranceguard.util.EntranceGuardFileUtil.readBluetoothData().get("cardno"));
	}
}
