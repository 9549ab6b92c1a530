/*
 * Key entry holding an id, a position and fixed 16-, 16- and 64-byte buffers; toString prints the
 * id in hex followed by the position.
 */
package com.mirotra.operator.base;

import com.fenrinia.bluetooth43.BLECommon;

public class Key {
    public byte[] id;
    public int position;
    public byte[] head = new byte[16];
    public byte[] response = new byte[16];
    public byte[] content = new byte[64];

    @Override
    public String toString() {
        return BLECommon.bytesToHexString(id) + "    " + position;
    }
}
