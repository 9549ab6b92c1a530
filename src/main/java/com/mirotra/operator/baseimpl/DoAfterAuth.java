/*
 * Callback that receives a city code and a success flag after authentication.
 */
package com.mirotra.operator.baseimpl;

/**
 * 密码验证之后调用的接口
 * 
 *
 */
public interface DoAfterAuth {

    void doAfterAuth(String cityCode, boolean isOK);
}
