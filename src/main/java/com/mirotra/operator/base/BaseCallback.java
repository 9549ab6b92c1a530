/*
 * Receives a task step's broadcast action, step index and reply strings.
 */
package com.mirotra.operator.base;

public interface BaseCallback {
	public void callback(String action, int stepIndex, String[] msg);
}
