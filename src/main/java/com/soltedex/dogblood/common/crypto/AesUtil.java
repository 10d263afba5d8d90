/*
 * Encrypts and decrypts strings with AES in CBC mode, using zero-byte padding and single-line
 * Base64 text, and makes random hex tokens via Md5Util. Both cipher methods return null instead of
 * throwing on any failure.
 */
package com.soltedex.dogblood.common.crypto;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 */
public class AesUtil {

    public static String generateRandomMd5() {
        // Hashes the text of a random double in [0, 100000) to 32 lowercase hex characters.
        return Md5Util.md5Hex(String.valueOf(new SecureRandom().nextDouble() * 100000));
    }
    public static String generateRandomToken16() {
        return Md5Util.md5Hex(String.valueOf(new SecureRandom().nextDouble() * 100000)).substring(0,16);
    }
    public static String encryptAes(String data, String key, String iv) {

        String returnData = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = data.getBytes();

            // 补零到块大小的整数倍
            int plaintextLength = dataBytes.length;
            if (plaintextLength % blockSize != 0) {
                // Rounds up to a multiple of the 16-byte AES block: 20 bytes gives 20 + (16 - 4) =
                // 32, and the new array's extra slots stay zero.
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            // Key bytes must number 16, 24 or 32 and IV bytes 16, else init throws and null is
            // returned.
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(plaintext);

            // Line breaks that Base64.DEFAULT inserts are stripped to give one line.
            returnData = Base64.encodeToString(encrypted, Base64.DEFAULT).replaceAll("[\\t\\n\\r]", "");

        } catch (Exception e) {

        }

        return returnData;
    }

    public static String decryptAes(String data, String key, String iv) {

        String returnData = null;

        try {
            byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] decrypted = cipher.doFinal(encrypted);
            // trim drops the zero padding, along with any whitespace at either end of the original
            // text.
            returnData = new String(decrypted, "UTF-8").trim();

        } catch (Exception e) {

        }
        return returnData;
    }
}
