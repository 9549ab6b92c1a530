/*
 * Reads length records of 16 bytes each from block 1 + start at offset 0. For example, start 2
 * with length 3 reads 48 bytes from block 3, and GuardRangeReadCallback decodes the same count.
 */
package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.manager.MiroTraManager;

/**
 * 读取某条范围内的guard记录
 * 
 */
class GuardRangeReadStep implements BaseStep {

	final GuardReader guardReader;
	private final MiroTraManager manager;
	private final int start;
	private final int length;

	GuardRangeReadStep(GuardReader guardReader, MiroTraManager manager,
			int start, int length) {
		this.guardReader = guardReader;
		this.manager = manager;
		this.start = start;
		this.length = length;
	}

	@Override
	public void doStep() {
		manager.bConn.sunfareAPI.SunfareRead(1 + start, 0, length * 16);
	}
}
