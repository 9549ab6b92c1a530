/*
 * Declares the operations of a block cipher used in an authenticated-encryption mode. A caller
 * initialises the direction and parameters, feeds bytes through processByte or processBytes,
 * completes with doFinal, then reads the authentication tag with getMac. Only doFinal declares
 * InvalidCipherTextException.
 */
package com.branerio.crypto.modes;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * AEAD模式的块密码
 */
public interface AEADBlockCipher {

    String getAlgorithmName();

    void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException;

    int processByte(byte in, byte[] out, int outOff) throws DataLengthException;

    int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) throws DataLengthException;

    int doFinal(byte[] out, int outOff) throws IllegalStateException, InvalidCipherTextException;

    byte[] getMac();

    int getUpdateOutputSize(int len);

    int getOutputSize(int len);

    void reset();

    BlockCipher getUnderlyingCipher();

}
