/*
 * Lazily created single holder for a card type, a position byte and a section index, all kept in
 * public mutable fields.
 */
package com.mirotra.operator.base;

/**
 * 存储卡类型和位置的单例
 * 
 *
 */
public class DataSave {
    private static DataSave ds;
    public byte cardType;//记录卡的类型
    public byte position;
    public int sectionPos;

    public static DataSave getInstance() {
        if (ds == null) {
            ds = new DataSave();
        }
        return ds;
    }
}
