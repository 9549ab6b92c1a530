/*
 * Decodes exactly 8 guard records of 32 hex characters each from strRet[1] and appends them to the
 * shared records list, without reporting to anyone. The reply must hold at least 256 characters,
 * or substring throws.
 */
package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.GuardRecord;

import java.util.ArrayList;

class GuardRecordsParseCallback implements BaseCallback {

	final GuardReader guardReader;
	private final ArrayList records;

	GuardRecordsParseCallback(GuardReader guardReader, ArrayList records) {
		this.guardReader = guardReader;
		this.records = records;
	}

	@Override
	public void callback(String action, int result, String[] strRet) {
		for (int i = 0; i < 8; i++) {
			GuardRecord r = new GuardRecord(
					strRet[1].substring(i * 32 + 0, i * 32 + 8),
					strRet[1].substring(i * 32 + 8, i * 32 + 24),
					strRet[1].substring(i * 32 + 24, i * 32 + 32));
			records.add(r);
		}
	}
}
