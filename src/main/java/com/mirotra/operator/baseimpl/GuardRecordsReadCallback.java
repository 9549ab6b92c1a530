/*
 * Handles the reply to a record-count read. When strRet[0] is the status "9000", it decodes
 * recordCount records from strRet[1] into records and forwards them to guardReader.writeResponse.
 * Any other status ends the read by calling back with finished set to true and no list.
 */
package com.mirotra.operator.baseimpl;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.GuardReadCallback;
import com.mirotra.operator.base.GuardRecord;

import java.util.ArrayList;

/**
 * 读取guard记录回调
 * 
 */
class GuardRecordsReadCallback implements BaseCallback {

	final GuardReader guardReader;
	private final int recordCount;
	private final ArrayList records;
	private final int recordLeftCount;
	private final GuardReadCallback back;

	GuardRecordsReadCallback(GuardReader guardReader, int recordCount,
			ArrayList records, int recordLeftCount, GuardReadCallback back) {
		this.guardReader = guardReader;
		this.recordCount = recordCount;
		this.records = records;
		this.recordLeftCount = recordLeftCount;
		this.back = back;
	}

	@Override
	public void callback(String action, int result, String[] strRet) {
		if ("9000".equals(strRet[0])) {
			for (int i = 0; i < recordCount; i++) {
				// Each 32-character slice is split at characters 0-7, 8-23 and 24-31; the third
				// record, for example, starts at character 64.
				GuardRecord r = new GuardRecord(
						strRet[1].substring(i * 32 + 0, i * 32 + 8),
						strRet[1].substring(i * 32 + 8, i * 32 + 24),
						strRet[1].substring(i * 32 + 24, i * 32 + 32));
				records.add(r);
			}
			guardReader.writeResponse(records, recordCount, recordLeftCount);
		} else {
			// A null list here tells the caller the read failed, which is distinct from an empty
			// list.
			back.callback(true, null);
		}
	}
}
