/*
 * Callback that hands back both blackNames byte arrays and a TaskFactory.NewKey list.
 */
package com.mirotra.operator.base;

import com.mirotra.operator.baseimpl.TaskFactory;

import java.util.ArrayList;

public interface BaseKeyData3 {
    void dataBack(ArrayList<byte[]> blackNames, ArrayList<TaskFactory.NewKey> mlist);
}
