/*
 * Handles the first scan reply. A bitmap in bytes 120-123 of the decoded data marks which of up to
 * 30 key positions are occupied, and for each occupied position a Key is built with a 4-byte id
 * taken from the same data. Each position then gets two reads, block 2p for 32 bytes and block
 * 2p+1 for 64 bytes, and each read has a callback that fills the Key's head, response and content.
 * The keys are reported once the last position's content arrives; a reply of the wrong size stops
 * the task and reports null.
 */
package com.mirotra.operator.baseimpl;

import android.content.Context;
import android.util.Log;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseKeyData;
import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.base.Key;
import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.BLECommon;

import java.util.ArrayList;

/**
 * 扫描第一步回调
 * 
 */
class KeyScanCallback implements BaseCallback {

	private final MiroTraManager simManager;
	private final ArrayList<Integer> positions;
	private final BaseKeyData back;
	private final ArrayList<Key> keys;
	private final Context context;

	KeyScanCallback(BaseKeyData back, MiroTraManager simManager, ArrayList<Integer> positions,
			ArrayList<Key> keys, Context context) {
		this.back = back;
		this.simManager = simManager;
		this.positions = positions;
		this.keys = keys;
		this.context = context;
	}

	@Override
	public void callback(String action, int result, String[] strRet) {

		String data = strRet[1];
		byte[] flag = BLECommon.hexStringToBytes(data);
		// At least 124 bytes are needed so that the four bitmap bytes at 120-123 exist.
		if (flag == null || flag.length < 124) {
			back.dataBack(null);
			simManager.stopTask();
			return;
		}
		byte[] keyFlagByte = new byte[4];
		System.arraycopy(flag, 120, keyFlagByte, 0, 4);
		final ArrayList<BaseStep> steps = new ArrayList<>();
		final ArrayList<BaseCallback> callbacks = new ArrayList<>();

		outer:
		for (int i = 0; i < keyFlagByte.length; i++) {
			for (int j = 0; j < 8; j++) {
				// Stopping at bit 6 of the fourth byte limits positions to 1 through 30.
				if (i == 3 && j == 6) {
					break outer;
				}
				// 进行16进制到2进制的转化，怎么判断byte里面每一位为1还是为0呢
				int Z_MASK = 0x01;
				// Casting through char keeps the value non-negative, so % 2 gives the low bit even
				// for negative bytes. The shift at the end of the loop brings the next bit down,
				// so j counts bits from the least significant.
				int byteVlue = (char) keyFlagByte[i];
				int thisValue = byteVlue % 2;
				if (thisValue == 1) {
					positions.add(1 + i * 8 + j);
					Key key = new Key();
					// The id sits at bytes 4*(position-1) to 4*(position-1)+3; position 10 (i=1,
					// j=1) uses bytes 36-39, and position 30 ends at byte 119, just before the
					// bitmap.
					key.id = new byte[] { flag[i * 32 + j + (3 * j)],
							flag[i * 32 + (1 + j) + (3 * j)],
							flag[i * 32 + (2 + j) + (3 * j)],
							flag[i * 32 + (3 + j) + (3 * j)] };

					key.position = 1 + i * 8 + j;

					keys.add(key);
				}
				keyFlagByte[i] = (byte) (keyFlagByte[i] >> Z_MASK);
			}
		}

		for (final Integer i : positions) {
			steps.add(new BaseStep() {

				@Override
				public void doStep() {
					// For position 3, this reads block 6 for 32 bytes, and the next step reads
					// block 7 for 64 bytes.
					simManager.bConn.sunfareAPI.SunfareRead(i * 2, 0, 32);
				}
			});
			steps.add(new BaseStep() {

				@Override
				public void doStep() {
					simManager.bConn.sunfareAPI.SunfareRead(i * 2 + 1, 0, 64);
				}
			});
			callbacks.add(new BaseCallback() {

				@Override
				public void callback(String action, int result, String[] strRet) {
					Log.i("操作到第" + String.valueOf(i) + "个位置", positions.size()
							+ "是position的长度");
					byte[] flag = BLECommon.hexStringToBytes(strRet[1]);
					// positions and keys gain entries together in the loop above, so the index of
					// i in positions picks its Key. The first 16 bytes go to head and the next 16
					// to response.
					if (flag.length == 32) {
						System.arraycopy(flag, 0,
								keys.get(positions.indexOf(i)).head, 0,
								16);
						System.arraycopy(flag, 16,
								keys.get(positions.indexOf(i)).response,
								0, 16);
					} else {
						simManager.stopTask();
						back.dataBack(null);
					}
				}
			});
			callbacks.add(new BaseCallback() {

				@Override
				public void callback(String action, int result, String[] strRet) {
					byte[] flag = BLECommon.hexStringToBytes(strRet[1]);
					if (flag.length == 64) {
						System.arraycopy(flag, 0,
								keys.get(positions.indexOf(i)).content,
								0, 64);
						// Only the content callback of the last position reports the full key
						// list.
						if (positions.indexOf(i) == positions.size() - 1) {
							back.dataBack(keys);
						}
					} else {
						simManager.stopTask();
						back.dataBack(null);
					}
				}
			});
		}

		// With no bits set there is nothing to read, so keys is reported as it stands and no task
		// is started.
		if (steps.size() == 0 || callbacks.size() == 0) {
			back.dataBack(keys);
			return;
		}
		simManager.doTask(new Task(context, false, steps, callbacks));
	}
}
