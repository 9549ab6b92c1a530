/*
 * Ends a retry read by passing the shared records list to the GuardReadCallback. The finished flag
 * comes from recordLeftCount, which is fixed at construction. The action, result and strRet of the
 * reply are not read.
 */
package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.GuardReadCallback;

import java.util.ArrayList;

/**
 * 读取完成后的回调
 * 
 */
class GuardRetryDoneCallback implements BaseCallback {

	final GuardReader guardReader;
	private final GuardReadCallback back;
	private final ArrayList records;
	private final int recordLeftCount;

	GuardRetryDoneCallback(GuardReader guardReader, GuardReadCallback back,
			int recordLeftCount, ArrayList records) {
		this.guardReader = guardReader;
		this.back = back;
		this.recordLeftCount = recordLeftCount;
		this.records = records;
	}

	@Override
	public void callback(String action, int result, String[] strRet) {
		// Reports in the same way as GuardDoneCallback: the flag is true when recordLeftCount <= 0.
		back.callback(recordLeftCount <= 0, records);
	}
}
