/*
 * Reads the first recordCount records of 16 bytes each from block 1 at offset 0, so 5 records read
 * 80 bytes. GuardRecordsReadCallback decodes that same number from the reply.
 */
package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.manager.MiroTraManager;

/**
 * 读取guard里的recordCount条记录
 * 
 */
class GuardRecordCountReadStep implements BaseStep {

	final GuardReader guardReader;
	private final MiroTraManager manager;
	private final int recordCount;

	GuardRecordCountReadStep(GuardReader guardReader, MiroTraManager manager,
			int recordCount) {
		this.guardReader = guardReader;
		this.manager = manager;
		this.recordCount = recordCount;
	}

	@Override
	public void doStep() {
		manager.bConn.sunfareAPI.SunfareRead(1, 0, recordCount * 16);
	}
}
