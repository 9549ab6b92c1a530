/*
 * Bouncy Castle's base KDF byte generator over any supplied digest, with the hash counter starting
 * at 0.
 */
package com.branerio.crypto.generators;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.generators.BaseKDFBytesGenerator;

/**
 * KDF功能1生成器(基于ISO 18033)
 *
 * 计数器初始值为0
 */

public class KDF1BytesGenerator extends BaseKDFBytesGenerator {

    /**
     * 使用提供的哈希构造KDF
     * @param digest  摘要
     */
    public KDF1BytesGenerator(Digest digest) {
        super(0, digest);
    }

}
