package com.torritix.entranceguard.http;

/**
 * 	网络请求任务
 * */
public abstract class NetworkTask {
	/**
	 * TAG is static, so every new task overwrites it and toString of any instance returns the
	 * latest task's tag.
	 */
	public static String TAG;
	
	public abstract void excute();
	
	public NetworkTask(String tag) {
		TAG = tag;
	}
	@Override
	public String toString() {
		return TAG;
	}
}
