/*
 * Defines a network request task that runs through excute() and is identified by its tag.
 */
package com.torritix.entranceguard.http;

/**
 * 	网络请求任务
 * */
public abstract class NetworkTask {
	public String TAG;
	
	public abstract void excute();
	
	public NetworkTask(String tag) {
		TAG = tag;
	}
	@Override
	public String toString() {
		return TAG;
	}
}
