/*
 * Callback interface that receives a response as a string when a request succeeds.
 */
package com.torritix.entranceguard.util;

public interface ConnLinsenter {
	public void receiveSuccess(String response);
 
 
}
