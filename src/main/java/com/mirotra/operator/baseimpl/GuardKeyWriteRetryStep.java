package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.manager.MiroTraManager;

/**
 * 写guard钥匙到sunfare
 * 
 */
class GuardKeyWriteRetryStep implements BaseStep {

	final GuardReader guardReader;
	private final MiroTraManager manager;
	private final byte[] md5;
	private final byte[] sunfareKey;

	GuardKeyWriteRetryStep(GuardReader guardReader, MiroTraManager manager,
			byte[] md5, byte[] sunfareKey) {
		this.guardReader = guardReader;
		this.manager = manager;
		this.md5 = md5;
		this.sunfareKey = sunfareKey;
	}

	@Override
	public void doStep() {
		// Same write as GuardKeyWriteStep: both bytes of keyStoreType are zero, and the write goes to
		// block 0 with length 16.
		byte[] keyStoreType = new byte[2];
		keyStoreType[1] = 0x00;
		manager.bConn.sunfareAPI.SunfareWrite(0, 16, keyStoreType, md5, sunfareKey);
	}
}
