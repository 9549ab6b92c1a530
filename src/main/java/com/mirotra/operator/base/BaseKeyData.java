/*
 * Callback interface that hands back a list of Key entries.
 */
package com.mirotra.operator.base;

import java.util.ArrayList;

public interface BaseKeyData {
    void dataBack(ArrayList<Key> mlist);
}
