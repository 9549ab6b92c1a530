package com.mirotra.operator.base;

import java.util.ArrayList;

public interface GuardReadCallback {
    /**
     * @param isFinish 是否读取完成
     * @param list     门禁记录
     */
    public void callback(boolean isFinish, ArrayList<GuardRecord> list);
}
