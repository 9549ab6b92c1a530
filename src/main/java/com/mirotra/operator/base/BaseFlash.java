package com.mirotra.operator.base;

import android.content.Context;

/**
 * 刷卡回调接口
 * 
 *
 */
public interface BaseFlash {
    /**
     * @param context
     * @param msg
     */
    public void checkStatus(Context context, String msg);
}
