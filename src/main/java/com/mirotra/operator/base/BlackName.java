/*
 * Holds one id byte array, kept by reference and not copied.
 */
package com.mirotra.operator.base;

public class BlackName {
    public byte[] id;

    public BlackName(byte[] t) {
        id = t;
    }
}
