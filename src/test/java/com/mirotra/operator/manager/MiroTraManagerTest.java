package com.mirotra.operator.manager;

import static com.torritix.host.card.SimulatedCaSim.CARD_ID;
import static com.torritix.host.card.SimulatedCaSim.PAIRING_CODE;
import static com.torritix.host.card.SimulatedCaSim.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.Looper;

import com.fenrinia.bluetooth43.BLECommon;
import com.fenrinia.bluetooth43.FileOperation;
import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.baseimpl.Task;
import com.mirotra.operator.baseimpl.TaskFactory;
import com.torritix.host.CardHost;
import com.torritix.host.card.SimulatedCaSim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class MiroTraManagerTest {
	private Application app;
	private SimulatedCaSim card;
	private MiroTraManager manager;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		card = CardHost.install(app);
		manager = MiroTraManager.getInstance(app, true);
		await(() -> manager.bConn.mService != null);
	}

	@Test
	public void connectsAndVerifiesWithThePairingCode() throws Exception {
		List<String[]> replies = run(2, c -> manager.getConnectVerifyTask(app, card.address, PAIRING_CODE, c));
		assertEquals("9000", replies.get(0)[0]);
		assertEquals("9000", replies.get(1)[0]);
		assertTrue(manager.bConn.isConnect);
	}

	@Test
	public void aWrongPairingCodeGives0x62() throws Exception {
		List<String[]> replies = run(2, c -> manager.getConnectVerifyTask(app, card.address, "87654321", c));
		assertEquals("0x62", replies.get(1)[0]);
		assertFalse(manager.bConn.isConnect);
	}

	@Test
	public void authReadsCardIdPublicKeyAndRandom() throws Exception {
		List<String[]> replies = auth(PASSWORD);
		assertEquals("9000", replies.get(0)[0]);
		assertEquals(CARD_ID, replies.get(0)[1].substring(0, 16));
		assertEquals(card.publicKeyHex(), replies.get(1)[1].substring(16));
		assertEquals(32, replies.get(2)[1].length());
	}

	@Test
	public void wrongPasswordsAreRefusedAndTheThirdLocksTheDomain() throws Exception {
		for (int i = 0; i < 3; i++) {
			List<String[]> replies = auth("654321");
			assertFalse("9000".equals(replies.get(0)[0]) || "9000".equals(replies.get(1)[0]));
		}
		assertFalse("9000".equals(auth(PASSWORD).get(0)[0]));
	}

	@Test
	public void theCardSignsTheServerChallenge() throws Exception {
		String publicKey = auth(PASSWORD).get(1)[1].substring(16);
		byte[] challenge = BLECommon.hexStringToBytes("0123456789ABCDEF0123456789ABCDEF");
		String signature = run(1, c -> manager.getSecondAuthTask(app, challenge, c)).get(0)[1];
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				new BigInteger(publicKey.substring(0, 256), 16), new BigInteger(publicKey.substring(256), 16)));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, key);
		assertArrayEquals(challenge, rsa.doFinal(BLECommon.hexStringToBytes(signature)));
	}

	@Test
	public void readsTheDoorTableAndInitialisesItWhenBlank() throws Exception {
		connect();
		String table = run(2, c -> TaskFactory.getTableTask(manager.bConn, app, manager.getSectionkey(), c)).get(1)[1];
		assertEquals(256, table.length());
		assertTrue(table.contains("FFFFFFFFFFFFFFFF"));
		run(1, c -> TaskFactory.getInitTable(manager.bConn, app, manager.getSectionkey(), c));
		table = run(2, c -> TaskFactory.getTableTask(manager.bConn, app, manager.getSectionkey(), c)).get(1)[1];
		assertFalse(table.contains("FFFFFFFFFFFFFFFF"));
	}

	@Test
	public void readsTheSwipeRecordsAndWritesTheResponseBack() throws Exception {
		connect();
		run(1, c -> TaskFactory.getInitTable(manager.bConn, app, manager.getSectionkey(), c));
		for (int i = 0; i < 17; i++) {
			card.swipe(new byte[] { 0x10, 0, 0, (byte) i }, 1500000000L + i);
		}
		AtomicReference<ArrayList<byte[]>> records = new AtomicReference<>();
		TaskFactory.newGetFlashRecord(app, manager, records::set);
		await(() -> records.get() != null);
		assertArrayEquals(card.sections[20], records.get().get(0));
		assertArrayEquals(Arrays.copyOf(card.sections[21], 8), records.get().get(1));
		byte[] response = BLECommon.hexStringToBytes("00112233445566778899AABBCCDDEEFF");
		List<String[]> replies = run(2,
				c -> TaskFactory.UpdateResponse(app, manager.bConn, response, c, manager.getSectionkey()));
		assertEquals("9000", replies.get(1)[0]);
		assertArrayEquals(response, Arrays.copyOfRange(card.sections[0], 16, 32));
		assertEquals(0, card.sections[0][1]);
	}

	@Test
	public void writesThe120DoorKeys() throws Exception {
		connect();
		ArrayList<byte[]> ids = new ArrayList<>();
		ArrayList<byte[]> data = new ArrayList<>();
		byte[] expected = new byte[2400];
		for (int i = 0; i < 120; i++) {
			ids.add(new byte[] { 0x10, 0, 0, (byte) i });
			data.add(BLECommon.hexStringToBytes("0110000000" + String.format("%02X", i) + "5A0000005B000000000000"));
			System.arraycopy(ids.get(i), 0, expected, 4 * i, 4);
			System.arraycopy(data.get(i), 0, expected, 480 + 16 * i, 16);
		}
		List<String[]> replies = run(19,
				c -> TaskFactory.newUpdateKey(app, manager.bConn, c, ids, data, manager.getSectionkey()));
		assertEquals("9000", replies.get(18)[0]);
		byte[] held = new byte[2400];
		for (int i = 0; i < 19; i++) {
			System.arraycopy(card.sections[1 + i], 0, held, 128 * i, Math.min(128, 2400 - 128 * i));
		}
		assertArrayEquals(expected, held);
	}

	@Test
	public void resetsTheLinkAndReconnectsOnAModeChange() throws Exception {
		HashMap<String, String> saved = new HashMap<>();
		saved.put("address", card.address);
		saved.put("verify_code", PAIRING_CODE);
		saved.put("cardno", CARD_ID);
		FileOperation.writeDataToSDcard(saved, app);
		AtomicReference<String> status = new AtomicReference<>();
		MiroTraManager.getInstance(app, (context, msg) -> status.set(msg));
		manager.registeActivity(Robolectric.buildActivity(Activity.class).create().get());
		connect();
		ShadowApplication.Wrapper link = registration(manager.bConn.SUNStatusChangeReceiver);
		manager.doTask(manager.getDisconnectResetTask());
		// The reset ends by registering the link's receiver anew; isConnect is cleared half-way, and a
		// connect begun then takes the reset's disconnect report ("0") as its own first reply.
		await(() -> {
			ShadowApplication.Wrapper now = registration(manager.bConn.SUNStatusChangeReceiver);
			return now != null && now != link && manager.bConn.mService != null;
		});
		connect();
		card.changeMode();
		await(() -> status.get() != null);
		assertTrue(manager.bConn.isConnect);
		assertEquals("FFFF", status.get());
	}

	private ShadowApplication.Wrapper registration(BroadcastReceiver receiver) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.broadcastReceiver == receiver) {
				return w;
			}
		}
		return null;
	}

	private void connect() throws Exception {
		assertEquals("9000", run(2, c -> manager.getConnectVerifyTask(app, card.address, PAIRING_CODE, c)).get(1)[0]);
	}

	private List<String[]> auth(String password) throws Exception {
		if (!manager.bConn.isConnect) {
			connect();
		}
		return run(3, c -> manager.getAuthTask(app, password, c));
	}

	/** Runs the task and returns the reply of each step. */
	private List<String[]> run(int steps, Function<ArrayList<BaseCallback>, Task> task) throws Exception {
		List<String[]> replies = new CopyOnWriteArrayList<>();
		ArrayList<BaseCallback> callbacks = new ArrayList<>();
		for (int i = 0; i < steps; i++) {
			callbacks.add((action, index, msg) -> replies.add(msg));
		}
		manager.doTask(task.apply(callbacks));
		await(() -> replies.size() == steps);
		return replies;
	}

	private static void await(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
