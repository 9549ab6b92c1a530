package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.GuardReadCallback;

import java.util.ArrayList;

/**
 * 读取完成后的回调
 * 
 */
class GuardDoneCallback implements BaseCallback {
	final GuardReader guardReader;
	private final GuardReadCallback back;
	private final int recordLeftCount;
	private final ArrayList records;

	GuardDoneCallback(GuardReader guardReader, GuardReadCallback back,
			int recordLeftCount, ArrayList records) {
		this.guardReader = guardReader;
		this.back = back;
		this.recordLeftCount = recordLeftCount;
		this.records = records;
	}

	@Override
	public void callback(String action, int result, String[] strRet) {
		// The flag (isFinish) is true once no records remain unread, and records holds everything
		// gathered so far.
		back.callback(recordLeftCount <= 0, records);
	}
}
