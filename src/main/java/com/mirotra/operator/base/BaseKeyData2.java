/*
 * Callback that hands back the blackNames list as raw byte arrays.
 */
package com.mirotra.operator.base;

import java.util.ArrayList;

public interface BaseKeyData2 {
    void dataBack(ArrayList<byte[]> blackNames);
}
