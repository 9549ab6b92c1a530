/*
 * Issues one write through the manager's sunfareAPI, passing the md5 and sunfareKey bytes to block
 * 0 with length 16 and a two-byte keyStoreType that is all zero.
 */
package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.manager.MiroTraManager;

/**
 * 写guard钥匙到sunfare
 * 
 */
class GuardKeyWriteStep implements BaseStep {

	final GuardReader guardReader;
	private final MiroTraManager manager;
	private final byte[] md5;
	private final byte[] sunfareKey;

	GuardKeyWriteStep(GuardReader guardReader, MiroTraManager manager,
			byte[] md5, byte[] sunfareKey) {
		this.guardReader = guardReader;
		this.manager = manager;
		this.md5 = md5;
		this.sunfareKey = sunfareKey;
	}

	@Override
	public void doStep() {
		// The first byte of keyStoreType stays 0 by default, so both bytes are zero.
		byte[] keyStoreType = new byte[2];
		keyStoreType[1] = 0x00;
		// The step keeps no state between calls, so each doStep issues the same write.
		manager.bConn.sunfareAPI.SunfareWrite(0, 16, keyStoreType, md5, sunfareKey);
	}
}
