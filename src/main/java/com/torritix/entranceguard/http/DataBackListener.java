package com.torritix.entranceguard.http;

import android.content.Context;

/**
 * 返回数据处理接口
 */
public abstract class DataBackListener {
	/**
	 * 验证数据，收到数据
	 */
	public abstract void receiveSuccess(String result);
	
	/**
	 * 请求得到数据
	 * @param context
	 * @param task
	 * @param result
	 */
	public void requestBack(Context context, NetworkTask task, String result){
		// Subclasses only implement receiveSuccess; context and task are ignored here, so only the
		// raw result string is passed on.
		receiveSuccess(result);
	}
}
