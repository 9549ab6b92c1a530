/*
 * Task calls doStep on a background thread, one step per index.
 */
package com.mirotra.operator.base;

/**
 * 每个场景类实现这些接口，进行事务，在事务完成收到消息之后，传递到事务回调中，进行下一个事务
 * 
 *
 */
public interface BaseStep {

    public void doStep();
}
