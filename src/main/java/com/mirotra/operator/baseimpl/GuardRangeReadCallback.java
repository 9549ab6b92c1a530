/*
 * Decodes length guard records from the hex reply in strRet[1] and appends them to the shared
 * records list. It then passes the list, with recordCount and recordLeftCount, on to
 * guardReader.writeResponse.
 */
package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.GuardRecord;

import java.util.ArrayList;

class GuardRangeReadCallback implements BaseCallback {

	final GuardReader guardReader;
	private final int length;
	private final ArrayList records;
	private final int recordCount;
	private final int recordLeftCount;

	GuardRangeReadCallback(GuardReader guardReader, int length,
			ArrayList records, int recordCount, int recordLeftCount) {
		this.guardReader = guardReader;
		this.length = length;
		this.records = records;
		this.recordCount = recordCount;
		this.recordLeftCount = recordLeftCount;
	}

	@Override
	public void callback(String action, int result, String[] strRet) {
		for (int i = 0; i < length; i++) {
			// Each record takes 32 hex characters (16 bytes), split into fields of 8, 16 and 8
			// characters; record 1 spans characters 32 to 63.
			GuardRecord r = new GuardRecord(
					strRet[1].substring(i * 32 + 0, i * 32 + 8),
					strRet[1].substring(i * 32 + 8, i * 32 + 24),
					strRet[1].substring(i * 32 + 24, i * 32 + 32));
			records.add(r);
		}
		guardReader.writeResponse(records, recordCount, recordLeftCount);
	}
}
