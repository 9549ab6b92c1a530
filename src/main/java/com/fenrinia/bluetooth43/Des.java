/*
 * Runs DES and two-key triple DES in ECB mode without padding, plus a padded encryption and a
 * 4-byte MAC built on them. Each cipher call first sets the static mSecretKey through initKey and
 * then uses it, so one field holds the key for all callers. nType 0 selects single DES. Any other
 * value selects triple DES, with a 16-byte key expanded to K1 K2 K1.
 */
package com.fenrinia.bluetooth43;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class Des{

    /**
     * Overwritten by every initKey call and read right afterwards by the same encrypt or decrypt
     * call.
     */
    private static SecretKey mSecretKey; // the instance of secret key
    private final static String ALGORITHM_DES = "DES"; // algorithm : DES
    private final static String ALGORITHM_TDES = "DESede"; // algorithm : 3DES
    private final static String CIPHER_DES = "DES/ECB/NoPadding"; // transformation
    private final static String CIPHER_TDES = "DESede/ECB/NoPadding"; // transformation

    public Des() {
    }

    /**
     * For DES, DESKeySpec reads the first 8 key bytes. For triple DES the key needs at least 16
     * bytes, or the copies throw.
     */
    private static void initKey(byte[] key, int nType)throws Exception {
        SecretKeyFactory secretKeyFactory;
        if(nType == 0){
            DESKeySpec deskeySpec = new DESKeySpec(key);
            secretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM_DES);
            mSecretKey = secretKeyFactory.generateSecret(deskeySpec);
        }
        else {
            // 16字节密钥扩展为24字节（K1 K2 K1）
            byte[] key3 = new byte[24];
            System.arraycopy(key, 0, key3, 0, 16);
            System.arraycopy(key, 0, key3, 16, 8);
            DESedeKeySpec deskeySpec = new DESedeKeySpec(key3);
            secretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM_TDES);
            mSecretKey = secretKeyFactory.generateSecret(deskeySpec);
        }

    }

    /**
     * With NoPadding the data length must be a multiple of 8, or doFinal throws.
     */
    public static  byte[] Des_Decrypt(byte[] data, byte[] key, int nType)
    throws Exception
    {
        initKey(key, nType); // init
        Cipher cipher;
        if (nType == 0)
        {
            cipher = Cipher.getInstance(CIPHER_DES);
        }else {
            cipher = Cipher.getInstance(CIPHER_TDES);
        }
        cipher.init(Cipher.DECRYPT_MODE, mSecretKey); // do the decrypting.
        return cipher.doFinal(data);
    }


    /**
     * Same block rule as decryption: the data length must be a multiple of 8.
     */
    public static byte[] Des_Encrypt(byte[] data, byte[] key, int nType)
    throws Exception
    {
        initKey(key, nType);	
        Cipher cipher;
        if (nType == 0)
        {
            cipher = Cipher.getInstance(CIPHER_DES);
        }else {
            cipher = Cipher.getInstance(CIPHER_TDES);
        }
        cipher.init(Cipher.ENCRYPT_MODE, mSecretKey); // Encryption
        return cipher.doFinal(data);
    }

    //添加了padding
    public static byte[] Des_EncryptPadding(byte[] data, byte[] key, int nType)
    {
        // Lays out a length byte, the data, a 0x80 marker and zero fill up to a multiple of 8,
        // then encrypts each 8-byte block in place with Des_Encrypt type 1.
        byte [] in = new byte[8];
        int buflen = data.length + 1;
        int offsetlen = 0;
        int i=0;

        // For 10 data bytes, buflen is 11 and 11 % 8 is 3, so 5 bytes are added for 16; buf[0] is
        // 10, the data fills 1 to 10 and buf[11] is 0x80. For 7 data bytes buflen is already 8, so
        // no marker is written.
        if(buflen % 8 > 0){
            offsetlen = 8-buflen%8;
            buflen += offsetlen;
        }

        byte[] buf = new byte[buflen];
        Arrays.fill(buf, (byte) 0);

        // The length is kept in a single byte, so a length above 255 wraps.
        buf[0] = (byte) (data.length);
        System.arraycopy(data, 0, buf, 1, data.length);

        if(offsetlen != 0)buf[1+data.length] = (byte) (0x80);//填充标志

        for(i=0;i<buflen;i+=8){
            System.arraycopy(buf, i, in, 0, 8);
            byte[] temp;
            try {
                temp = Des_Encrypt(in, key, 1);
                System.arraycopy(temp, 0, buf, i, 8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buf;
    }

    /**
     * Computes a 4-byte MAC over the first nLen bytes. Each full 8-byte block is XORed into a
     * running buffer and single-DES encrypted. The remainder is XORed in with a 0x80 marker, and
     * that last block is triple-DES encrypted with the same key, so pKey needs 16 bytes. The first
     * 4 bytes of the result are returned.
     */
    public static  byte[] GetMacB(byte[] pData, int nLen, byte[] pKey)
    throws Exception
    {
        byte[] aMac = new byte[4];
        byte[] aMacBuffer = new byte[8];
        Arrays.fill(aMacBuffer, (byte) 0);

        int nSetp = 0;
        int nStepLen = 8;
        int nI;

        while (nLen >= nStepLen)
        {
            for (nI = 0; nI < nStepLen; nI++)
            {
                aMacBuffer[nI] = (byte) (aMacBuffer[nI] ^ pData[nSetp++]);
            }

            //加密8个字节
            aMacBuffer = Des_Encrypt(aMacBuffer, pKey, 0);

            nLen -= nStepLen;
        }

        // When the data ends on a block boundary, a block holding only the 0x80 marker is added;
        // 16 bytes, for example, give two DES rounds and then 0x80 XORed into byte 0.
        if (nLen == 0)
        {
            for(nI = 0; nI < nStepLen; nI++)
            {
                if (nI == 0)
                {
                    aMacBuffer[nI] = (byte) (aMacBuffer[nI] ^ 0x80);
                }
                else
                {
                    // XOR with 0x00 leaves the byte as it is.
                    aMacBuffer[nI] = (byte) (aMacBuffer[nI] ^ 0x00);
                }
            }
        }
        else
        {
            // For nLen 10, one full block is done above, leaving 2 bytes: they are XORed in at
            // index 0 and 1, and 0x80 at index 2.
            for(nI = 0; nI < nStepLen; nI++)
            {
                if(nI < nLen)
                {
                    aMacBuffer[nI] = (byte) (aMacBuffer[nI] ^ pData[nSetp++]);
                }
                else if(nI == nLen)
                {
                    aMacBuffer[nI] = (byte) (aMacBuffer[nI] ^ 0x80);
                }
                else
                {
                    aMacBuffer[nI] = (byte) (aMacBuffer[nI] ^ 0x00);
                }
            }
        }

        byte[] temp = Des_Encrypt(aMacBuffer, pKey, 1);
        System.arraycopy(temp, 0, aMac, 0, 4);
        return aMac;
    }


}
