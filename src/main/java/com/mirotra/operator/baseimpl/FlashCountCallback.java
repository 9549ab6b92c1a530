/*
 * Handles the reply that carries a swipe count. strRet[1] is decoded from hex into an int, and the
 * count is accepted only in the range 1 to 640. The records are then read in pages of 16, starting
 * at block 20, at 8 bytes per record. One read step and one callback are paired per page, and
 * every callback appends its decoded bytes to a shared list. Only the last callback hands that
 * list to back.dataBack, and the steps and callbacks are queued together as a single Task.
 */
package com.mirotra.operator.baseimpl;

import android.content.Context;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseKeyData2;
import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.BLECommon;
import com.fenrinia.bluetooth43.ByteConvert;

import java.util.ArrayList;

/**
 * 刷卡次数回调
 * 
 */
class FlashCountCallback implements BaseCallback {
	private final BaseKeyData2 back;
	private final MiroTraManager manager;
	private final Context context;
	FlashCountCallback(BaseKeyData2 back, MiroTraManager manager, Context context) {
		this.back = back;
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void callback(String action, int result, String[] strRet) {
		byte[] data = BLECommon.hexStringToBytes(strRet[1]);
		final int flashCount = ByteConvert.bytesToInt2(data);
		System.out.println("刷卡的次数是     " + flashCount);
		// A count of zero, a negative count or one above 640 reports null instead of a list, and
		// no reads are queued.
		if (flashCount <= 0 || flashCount > 640) {
			back.dataBack(null);
			return;
		}
		ArrayList<BaseStep> steps = new ArrayList<>();
		// The number of pages is (flashCount - 1) / 16 + 1; for 40 records, i runs over 0, 1 and
		// 2.
		for (int i = 0; i <= (flashCount - 1) / 16; i++) {
			final int a = i;
			steps.add(new BaseStep() {

				@Override
				public void doStep() {
					if (a == (flashCount - 1) / 16) {
						// The last page reads only the records left over: for 40 records, (39 % 16
						// + 1) * 8 = 64 bytes are read from block 22.
						manager.bConn.sunfareAPI.SunfareRead(20 + a, 0, 8 * ((flashCount - 1) % 16 + 1));
					} else {
						manager.bConn.sunfareAPI.SunfareRead(20 + a, 0, 128);
					}
				}
			});
		}
		final ArrayList<byte[]> flashRecord = new ArrayList<byte[]>();
		ArrayList<BaseCallback> callbacks = new ArrayList<>();
		for (int i = 0; i < steps.size(); i++) {
			// Only the callback paired with the final step delivers the list, after adding its own
			// page to it.
			if (i == steps.size() - 1) {
				callbacks.add(new BaseCallback() {

					@Override
					public void callback(String action, int result, String[] strRet) {
						flashRecord.add(BLECommon.hexStringToBytes(strRet[1]));
						System.out.println("end");
						back.dataBack(flashRecord);
					}
				});
			} else {
				callbacks.add(new BaseCallback() {

					@Override
					public void callback(String action, int result, String[] strRet) {
						System.out.println("continue");
						flashRecord.add(BLECommon.hexStringToBytes(strRet[1]));
					}
				});
			}
		}
		manager.doTask(new Task(context, false, steps, callbacks));
	}
}
