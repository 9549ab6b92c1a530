/*
 * Drives the login screens against a simulated CA-SIM: pairing with its code, logging in with the
 * security-domain password, and the refusals along the way. Each test first opens or pairs through
 * the driver, then types into fields, clicks, and awaits the next activity or toast. The checks
 * cover the files the login leaves behind, the stored Bluetooth address and the card's remaining
 * password tries.
 */
package com.torritix.entranceguard.defaultactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirotra.operator.manager.MiroTraManager;
import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.host.AppDriver;
import com.torritix.host.card.SimulatedCaSim;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2 and 3: pair a CA-SIM, log in with the security-domain password; and the login's error paths on its screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppDriver {
	/** The user's private data is kept in the app's own files, not on the shared storage. */
	@Test
	public void pairsAndLogsIn() {
		// loggedIn runs the whole pairing and login, so everything after it checks what that run
		// stored.
		loggedIn();
		assertEquals("8600000000000001", EntranceGuardFileUtil.readBluetoothData().get("cardno"));
		// The common path must list exactly data.txt, so any other file written there fails this
		// line.
		assertArrayEquals(new String[] { "data.txt" }, new File(EntranceGuardFileUtil.PROJECT_SD_COMMON_PATH).list());
		assertEquals("张伟", EntranceGuardFileUtil.readDataFromSDcard(RuntimeEnvironment.getApplication())
				.get(EntranceGuardFileUtil.STAFFNAME));
	}

	@Test
	public void theNewPairingIsUsedWhenTheLinkIsDownAndKeptWhenItIsUp() {
		LoginActivity login = pair(SimulatedCaSim.PAIRING_CODE);
		// Resetting the link right after pairing makes the first login run with the link down, so
		// it has to use the pairing just made.
		MiroTraManager manager = MiroTraManager.getInstance(RuntimeEnvironment.getApplication(), true);
		manager.doTask(manager.getDisconnectResetTask());
		await("the link to drop", () -> !manager.bConn.isConnect);
		type(login, R.id.et_safe_pw, SimulatedCaSim.PASSWORD);
		click(login, R.id.do_login);
		next(MainActivity.class);
		// The second login starts only after the key sync has finished, this time with the link
		// up.
		await("the key sync", AppDriver::synced);
		login = open(LoginActivity.class);
		type(login, R.id.et_safe_pw, SimulatedCaSim.PASSWORD);
		click(login, R.id.do_login);
		next(MainActivity.class);
		// The stored address must still be the simulated card's after the login with the link up.
		assertEquals(SimulatedCaSim.ADDRESS, EntranceGuardFileUtil.readBluetoothData().get("address"));
	}

	@Test
	public void aWrongPairingCodeKeepsTheListOpenAndTheRightOnePairs() {
		open(WelcomeActivity.class);
		LoginActivity login = next(LoginActivity.class);
		DeviceListActivity list = deviceList(login);
		// A wrong code must leave the device list open so the user can try again.
		enterCode(login, list, "87654321");
		assertEquals("配对码错误，请重新输入", toast());
		assertFalse(list.isFinishing());
		// Waits out the app's own one-second link reset before the right code is entered.
		readTheRefusal();
		enterCode(login, list, SimulatedCaSim.PAIRING_CODE);
		assertTrue(list.isFinishing());
	}

	@Test
	public void anEmptyOrWrongPasswordIsRefusedAndTheWrongOneAsksToPairAgain() {
		LoginActivity login = pair(SimulatedCaSim.PAIRING_CODE);
		// With no password typed, the login is refused before the card is asked.
		click(login, R.id.do_login);
		assertEquals("请输入安全域密码", toast());
		type(login, R.id.et_safe_pw, "654321");
		click(login, R.id.do_login);
		await("the wrong password to be refused", () -> toast().startsWith("安全域密码错误"));
		// One wrong password costs the card one try, leaving two.
		assertEquals(2, card.triesLeft());
		readTheRefusal();
		// After the wrong password the pairing is dropped, so pressing login again asks the user
		// to pair first.
		click(login, R.id.do_login);
		assertEquals("该服务需配对CA-SIM卡", text(dialog().getWindow().getDecorView(), R.id.tv_content));
		enterCode(login, deviceList(login), SimulatedCaSim.PAIRING_CODE);
		type(login, R.id.et_safe_pw, SimulatedCaSim.PASSWORD);
		click(login, R.id.do_login);
		next(MainActivity.class);
	}

	/** A second passes as the user reads the refusal; meanwhile the app resets the card's link, which it gives a second itself (LoginActivity.connetSIMandReadData). */
	private static void readTheRefusal() {
		// The end time is fixed once, and await polls until the clock passes it.
		long end = System.currentTimeMillis() + 1000;
		await("a second to pass", () -> System.currentTimeMillis() > end);
	}
}
