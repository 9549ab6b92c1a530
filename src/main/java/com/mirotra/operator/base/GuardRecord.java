/*
 * Plain record of three strings (position id, card id and time) filled by its constructor.
 */
package com.mirotra.operator.base;

public class GuardRecord {
    public String posId;
    public String cardId;
    public String time;

    public GuardRecord(String p, String c, String t) {
        this.posId = p;
        this.cardId = c;
        this.time = t;
    }
}
