package com.mirotra.operator.baseimpl;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseKeyData;
import com.mirotra.operator.base.BaseKeyData2;
import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.BLECommon;
import com.fenrinia.bluetooth43.BluetoothConnection;
import com.fenrinia.bluetooth43.Md5;
import com.fenrinia.bluetooth43.Pkcs1Padding;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the Tasks: one step per APDU, each reply goes to the callback of the same index.
 * Sunfare memory (sections of 128 bytes): section 0 is the door table (bytes 0-1 the swipe
 * count, 16-31 the server's last response; all FF = blank), sections 1-19 the key table
 * (120 ids of 4 bytes, then 120 records of 16), 20-59 the swipe records (8 bytes each), 62 the
 * old key directory (ids of positions 1-30, bitmap at 120-123).
 */
public final class TaskFactory {
	public static BaseCallback empty = new BaseCallback() {
		@Override
		public void callback(String action, int stepIndex, String[] msg) {
		}
	};

	public static class NewKey {
	}

	/** AID of the Sunfare application, "SunfareData App". */
	private static final byte[] SUNFARE_AID = BLECommon.hexStringToBytes("53756E66617265446174612041707000");
	/** The security domain of the CA key. */
	private static final byte[] DOMAIN_UUID = BLECommon.hexStringToBytes("99887766554433221199887766554433");
	/** Key store type of Sunfare writes: 3DES-ECB with the section key. */
	private static final byte[] KEY_TYPE = { 0x00, 0x01 };
	private static final int TABLE = 0, KEYS = 1, DIRECTORY = 62;

	private static Task task(Context context, ArrayList<BaseCallback> callbacks, BaseStep... steps) {
		return new Task(context, false, new ArrayList<>(Arrays.asList(steps)), callbacks);
	}

	private static BaseStep connect(final BluetoothConnection bConn, final String address) {
		return () -> {
			try {
				bConn.mDevice = bConn.mBtAdapter.getRemoteDevice(address);
				bConn.mService.connect(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}

	/** The phone's UUID is kept, so the card finds the one it was bound to. */
	private static BaseStep verify(final BluetoothConnection bConn, final Context context, final String code) {
		return () -> {
			SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
			if (sp.getString("uuid", null) == null) {
				sp.edit().putString("uuid", BLECommon.getUUID()).commit();
			}
			bConn.strVerifyCode = code;
			bConn.strVerifyUUID = sp.getString("uuid", null);
			bConn.verifyAPI.VerifyDevice(code.getBytes(), BLECommon.hexStringToBytes(bConn.strVerifyUUID), true);
		};
	}

	private static BaseStep select(final BluetoothConnection bConn) {
		return () -> bConn.sunfareAPI.SunfareSelect(SUNFARE_AID);
	}

	private static BaseStep read(final BluetoothConnection bConn, final int section, final int offset, final int len) {
		return () -> bConn.sunfareAPI.SunfareRead(section, offset, len);
	}

	/** Data is padded with zeros to whole 8-byte blocks for 3DES. */
	private static BaseStep write(final BluetoothConnection bConn, final int section, final int offset,
			final byte[] data, final byte[] key) {
		return () -> bConn.sunfareAPI.SunfareWrite(section, offset, KEY_TYPE,
				Arrays.copyOf(data, (data.length + 7) / 8 * 8), key);
	}

	public static Task getConnectVerifyTask(BluetoothConnection bConn, Context context, String address,
			String verifyCode, ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, connect(bConn, address), verify(bConn, context, verifyCode));
	}

	public static Task getConnectTask(BluetoothConnection bConn, Context context, String address,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, connect(bConn, address));
	}

	public static Task getVerifyTask(BluetoothConnection bConn, Context context, String verifyCode,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, verify(bConn, context, verifyCode));
	}

	/** Replies: card id | domain | tries | challenge; public key; random. */
	public static Task getAuthTask(final BluetoothConnection bConn, Context context, final String password,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks,
				() -> bConn.caAPI.CaUiccSelectUUID2((byte) 0, DOMAIN_UUID, Md5.MD5(password.getBytes(), 16)),
				() -> bConn.caAPI.CaUiccGetPublickKey((byte) 1, (byte) 140),
				() -> bConn.caAPI.CaUiccGetRamdon((byte) 16));
	}

	/** The card signs the challenge with its private key (PKCS#1 block type 1). */
	public static Task getSecondAuthTask(final BluetoothConnection bConn, Context context, final byte[] random,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, () -> bConn.caAPI.CaUiccRsaPriEncryptData((byte) 0,
				Pkcs1Padding.PKCS1_PADDING_V1p5_pack(Pkcs1Padding.TYPE_PRIVATEKEY, random, random.length)));
	}

	public static Task getEnsureLoginTask(BluetoothConnection bConn, Context context, byte[] random,
			ArrayList<BaseCallback> callbacks) {
		return getSecondAuthTask(bConn, context, random, callbacks);
	}

	public static Task getTableTask(BluetoothConnection bConn, Context context, byte[] sectionKey,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, select(bConn), read(bConn, TABLE, 0, 128));
	}

	public static Task getInitTable(BluetoothConnection bConn, Context context, byte[] sectionKey,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, write(bConn, TABLE, 0, new byte[128], sectionKey));
	}

	public static Task getInitSunfare(BluetoothConnection bConn, Context context, byte[] key, BaseCallback callback) {
		return getInitTable(bConn, context, key, new ArrayList<>(Arrays.asList(callback)));
	}

	/** Reply 1 is the swipe count. */
	public static Task getChooseSunfareTask(BluetoothConnection bConn, Context context,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, select(bConn), read(bConn, TABLE, 0, 2));
	}

	public static Task getCheckIsOpenTask(BluetoothConnection bConn, Context context,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, select(bConn));
	}

	public static Task getStatus(BluetoothConnection bConn, Context context, int section,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, read(bConn, section, 0, 16));
	}

	public static Task getBillInfoAndResponse(BluetoothConnection bConn, Context context, int section,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, read(bConn, section, 0, 128), read(bConn, TABLE, 16, 16));
	}

	public static Task getCheckBillTask(BluetoothConnection bConn, Context context, byte[] sectionKey,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, select(bConn), read(bConn, TABLE, 16, 16));
	}

	/** Authenticates section appId: MAC over the card id, chained from the card's random. */
	public static Task getInitUserTask(final BluetoothConnection bConn, Context context, final String random,
			final String cardId, final byte[] key, final byte appId, ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, () -> bConn.sunfareAPI.SunfareAuth(appId, KEY_TYPE,
				BLECommon.hexStringToBytes(random), BLECommon.hexStringToBytes(cardId), key));
	}

	public static Task getWriteResAndStatusTask(BluetoothConnection bConn, Context context, String response,
			byte[] key, byte appId, ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, write(bConn, appId, 0, BLECommon.hexStringToBytes(response), key));
	}

	/** Replies: select, the card's random, its card id. */
	public static Task getOpenApplicationTask(final BluetoothConnection bConn, Context context, byte appId,
			byte[] key, ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, select(bConn), () -> bConn.sunfareAPI.SunfareGetRadom(),
				() -> bConn.sunfareAPI.SunfareGetCardID());
	}

	/** Reply 0 is the card id. */
	public static Task getIsManagerOrGeneralCard(final BluetoothConnection bConn, Context context,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, () -> bConn.sunfareAPI.SunfareGetCardID());
	}

	/** Reads the swipe count; FlashCountCallback then reads the records. */
	public static void newGetFlashRecord(Context context, MiroTraManager manager, BaseKeyData2 back) {
		ArrayList<BaseCallback> callbacks = new ArrayList<>(
				Arrays.asList(empty, new FlashCountCallback(back, manager, context)));
		manager.doTask(task(context, callbacks, select(manager.bConn), read(manager.bConn, TABLE, 0, 2)));
	}

	/** Keeps the server's response in the door table and clears the swipe count. */
	public static Task UpdateResponse(Context context, BluetoothConnection bConn, byte[] response,
			ArrayList<BaseCallback> callbacks, byte[] sectionKey) {
		return task(context, callbacks, write(bConn, TABLE, 16, response, sectionKey),
				write(bConn, TABLE, 0, new byte[8], sectionKey));
	}

	/** 120 ids of 4 bytes and 120 records of 16 bytes, written 128 bytes a step. */
	public static Task newUpdateKey(Context context, BluetoothConnection bConn, ArrayList<BaseCallback> callbacks,
			ArrayList<byte[]> ids, ArrayList<byte[]> data, byte[] sectionKey) {
		byte[] all = new byte[120 * 20];
		for (int i = 0; i < 120; i++) {
			System.arraycopy(ids.get(i), 0, all, 4 * i, 4);
			System.arraycopy(data.get(i), 0, all, 480 + 16 * i, 16);
		}
		BaseStep[] steps = new BaseStep[19];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = write(bConn, KEYS + i, 0, Arrays.copyOfRange(all, 128 * i, Math.min(all.length, 128 * i + 128)),
					sectionKey);
		}
		return task(context, callbacks, steps);
	}

	/** Old key directory: id of position block/2, head of the key, and for a new key the bitmap. */
	public static Task getEntranceGuardModify(byte[] doorId, boolean isNew, BluetoothConnection bConn,
			Context context, int block, String value, String name, byte[] sectionKey,
			ArrayList<BaseCallback> callbacks) {
		int position = block / 2;
		byte[] bitmap = Arrays.copyOf(BLECommon.Big2Small(0, 8, BLECommon.longToByteArray((1L << position) - 1)), 4);
		return task(context, callbacks, write(bConn, DIRECTORY, 4 * (position - 1), doorId, sectionKey),
				write(bConn, block, 0, Arrays.copyOf(BLECommon.hexStringToBytes(value + name), 32), sectionKey),
				isNew ? write(bConn, DIRECTORY, 120, bitmap, sectionKey) : read(bConn, block, 0, 32));
	}

	public static Task getEntranceGuardKeyDelete(BluetoothConnection bConn, Context context, byte[] key,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, write(bConn, DIRECTORY, 120, new byte[4], key));
	}

	public static Task getEntranceGuardKeyResume(BluetoothConnection bConn, Context context, byte[] key,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, read(bConn, DIRECTORY, 0, 124));
	}

	public static Task getEntranceGuardKey(MiroTraManager manager, Context context, BaseKeyData back) {
		return task(context, new ArrayList<>(Arrays.asList(new KeyScanCallback(back, manager,
				new ArrayList<Integer>(), new ArrayList<>(), context))), read(manager.bConn, DIRECTORY, 0, 124));
	}

	public static Task getEntranceGuardKeySet(MiroTraManager manager, Context context, BaseKeyData back) {
		return task(context, new ArrayList<>(Arrays.asList(empty, new KeyScanCallback(back, manager,
				new ArrayList<Integer>(), new ArrayList<>(), context))), select(manager.bConn),
				read(manager.bConn, DIRECTORY, 0, 124));
	}

	/** Leaves the security domain, then resets the link; the disconnect answers the last step. */
	public static Task getDisconnectResetTask(final BluetoothConnection bConn) {
		if (bConn.mService == null) {
			return null;
		}
		BaseStep reset = () -> bConn.ResetService();
		ArrayList<BaseCallback> callbacks = new ArrayList<>(Arrays.asList(empty, empty));
		return bConn.isConnect ? task(bConn.mService.getApplicationContext(), callbacks, () -> bConn.caAPI.CaUiccUnselectUUID(), reset)
				: task(bConn.mService.getApplicationContext(), callbacks, reset);
	}

	public static Task getPhoneClsIns(final BluetoothConnection bConn, Context context,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, () -> bConn.simPhones2API.GetClaIns());
	}

	public static Task getPhoneCardId(final BluetoothConnection bConn, Context context,
			ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, () -> bConn.simPhones2API.GetCardId());
	}

	public static Task getPhoneReadIndex(final BluetoothConnection bConn, Context context, final byte cla,
			final byte ins, final int index, ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks, () -> bConn.simPhones2API.PhonesRead(cla, ins, (byte) index));
	}

	/** Reads the 9 slots. */
	public static Task getPhoneReadAll(BluetoothConnection bConn, Context context, byte cla, byte ins,
			ArrayList<BaseCallback> callbacks) {
		BaseStep[] steps = new BaseStep[9];
		for (int i = 0; i < steps.length; i++) {
			final byte index = (byte) i;
			steps[i] = () -> bConn.simPhones2API.PhonesRead(cla, ins, index);
		}
		return task(context, callbacks, steps);
	}

	public static Task getPhoneDelAppoint(final BluetoothConnection bConn, Context context, final byte cla,
			final byte ins, final int index, final String cardId, ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks,
				() -> bConn.simPhones2API.PhonesDel(cla, ins, (byte) index, cardId.getBytes()));
	}

	public static Task getPhoneChangeAppoint(final BluetoothConnection bConn, Context context, final byte cla,
			final byte ins, final int index, final String cardId, ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks,
				() -> bConn.simPhones2API.PhonesChange(cla, ins, (byte) index, cardId.getBytes()));
	}

	public static Task getPhoneAddNumber(final BluetoothConnection bConn, Context context, final byte cla,
			final byte ins, final int index, final byte method, final byte[] uuid, final byte[] cipher,
			final byte[] md5, ArrayList<BaseCallback> callbacks) {
		return task(context, callbacks,
				() -> bConn.simPhones2API.PhonesAdd(method, cla, ins, (byte) index, uuid, cipher, md5));
	}
}
