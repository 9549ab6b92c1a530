/*
 * Reads one full 128-byte page from block 1 + start at offset 0; at 16 bytes per record that is
 * the 8 records GuardRecordsParseCallback decodes.
 */
package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.manager.MiroTraManager;

/**
 * 读取start之后的一页guard记录
 * 
 */
class GuardPageReadStep implements BaseStep {

	final GuardReader guardReader;
	private final MiroTraManager manager;
	private final int start;

	GuardPageReadStep(GuardReader guardReader, MiroTraManager manager,
			int start) {
		this.guardReader = guardReader;
		this.manager = manager;
		this.start = start;
	}

	@Override
	public void doStep() {
		manager.bConn.sunfareAPI.SunfareRead(1 + start, 0, 128);
	}
}
