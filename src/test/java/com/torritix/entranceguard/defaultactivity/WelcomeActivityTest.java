package com.torritix.entranceguard.defaultactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import com.mirotra.operator.manager.MiroTraManager;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.host.AppDriver;
import com.torritix.host.card.SimulatedCaSim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** Job 1: the start reconnects to the paired CA-SIM, or sends the user to log in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppDriver {
	/** Logs in, then leaves the app as Android ends it: the main screen is destroyed and the link reset. */
	private static void logInAndLeave() {
		MainActivity main = loggedIn();
		await("the sync", () -> "同步完成".equals(toast()));
		main.finish();
		// Runs the lifecycle by hand, as Android does when it ends the app, so the main screen's
		// teardown resets the link.
		Instrumentation android = ShadowInstrumentation.getInstrumentation();
		android.callActivityOnPause(main);
		android.callActivityOnStop(main);
		android.callActivityOnDestroy(main);
		// The link is down before the restart, so the reconnect below is a new one.
		assertFalse(MiroTraManager.getInstance(RuntimeEnvironment.getApplication(), true).bConn.isConnect);
	}

	@Test
	public void reconnectsToThePairedCardAndOpensTheMainScreen() {
		logInAndLeave();
		open(WelcomeActivity.class);
		next(MainActivity.class);
		assertTrue(MiroTraManager.getInstance(RuntimeEnvironment.getApplication(), true).bConn.isConnect);
	}

	@Test
	public void withoutStoredDataGoesToLogin() {
		open(WelcomeActivity.class);
		next(LoginActivity.class);
	}

	/** Then the card in reach pairs: its link is written through its own characteristic. */
	@Test
	public void aCardOutOfReachSendsTheUserToLoginAndForgetsIt() {
		logInAndLeave();
		// Only a card at another address is in reach, so the stored card cannot be found.
		SimulatedCaSim.putInReach(new SimulatedCaSim("00:11:22:33:AA:02"));
		open(WelcomeActivity.class);
		LoginActivity login = next(LoginActivity.class);
		assertEquals("连接不上上次的CASIM卡，请重新登录", toast());
		// Both the shared and the private stored data are removed.
		assertFalse(EntranceGuardFileUtil.isDataExist(RuntimeEnvironment.getApplication()));
		assertFalse(EntranceGuardFileUtil.isPrivateDataExist(RuntimeEnvironment.getApplication()));
		DeviceListActivity list = deviceList(login);
		enterCode(login, list, SimulatedCaSim.PAIRING_CODE);
		assertTrue(list.isFinishing());
	}
}
