/*
 * Callback interface that the manager stores through getInstance as doStopBLE.
 */
package com.mirotra.operator.base;

/**
 * 用户终止蓝牙调用的接口
 * 
 */
public interface BaseUserStopBLE {
    public void doStopBLE();
}
