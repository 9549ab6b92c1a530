package com.mirotra.operator.baseimpl;

import android.content.Context;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.base.GuardReadCallback;
import com.mirotra.operator.manager.MiroTraManager;

import java.util.ArrayList;

/**
 * Reads the guard records: after the records are in, writes the guard key (md5) back to the
 * card, and retries that write once.
 */
class GuardReader {
	private final MiroTraManager manager;
	private final Context context;
	private final GuardReadCallback back;
	private final byte[] md5;
	private final byte[] sunfareKey;

	GuardReader(MiroTraManager manager, Context context, GuardReadCallback back, byte[] md5,
			byte[] sunfareKey) {
		this.manager = manager;
		this.context = context;
		this.back = back;
		this.md5 = md5;
		this.sunfareKey = sunfareKey;
	}

	void writeResponse(ArrayList records, int recordCount, int recordLeftCount) {
		ArrayList<BaseStep> steps = new ArrayList<>();
		steps.add(new GuardKeyWriteStep(this, manager, md5, sunfareKey));
		steps.add(new GuardKeyWriteRetryStep(this, manager, md5, sunfareKey));
		ArrayList<BaseCallback> callbacks = new ArrayList<>();
		callbacks.add(new GuardDoneCallback(this, back, recordLeftCount, records));
		callbacks.add(new GuardRetryDoneCallback(this, back, recordLeftCount, records));
		manager.doTask(new Task(context, false, steps, callbacks));
	}
}
