/*
 * Encrypts a string with RSA PKCS#1 v1.5 padding under a fixed embedded public key. It returns
 * single-line Base64, or null on any failure.
 */
package com.soltedex.dogblood.common.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密
 */
public class RsaUtil {

    // 公钥
    private static final String publicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt6gqW/dwlIRJZfShaVuJ\n" +
                    "RbZxTIbQJntLNzLU8cMEqaWLhf6byXJRjbrtEjKkSKE1vrFGrRy0X8YeXe3OpNMv\n" +
                    "bQb4UZFYKatR6BNPskmIlteVYbzV19N7odrYZhE4TeagFhhQOB7JGqoG2+87B106\n" +
                    "viMmbsQz8btgLVFu+K9XEjIx7qDBljj8spkkA8o8TbJ+y34+WGnoLpHKG0WRPIxv\n" +
                    "H3FLy3HhNCQcocQXz26B93HutaozfzuetrmgrEezs6tYiNpB6L2KrXOj0kxWjQEc\n" +
                    "qQKLYxNV5gm9gTSB3+bHS89B+Khdcc8/gpI1rVwuM6n3X2fzN9VYdT5gKqBXS+yA\n" +
                    "bQIDAQAB";


    public static String encryptRsa(String data) {

        String returnData = null;

        try {
            // The key is parsed again on every call.
            PublicKey key = loadPublicKey(publicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Plaintext is encoded as UTF-8. PKCS1 padding caps input at the key's modulus size
            // minus 11 bytes, and longer data makes doFinal throw, so null is returned.
            byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
            returnData = new String(Base64.encode(encrypted, Base64.DEFAULT)).replaceAll("[\\t\\n\\r]", "");

        } catch (Exception e) {

        }

        return returnData;
    }

    private static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        // Base64.DEFAULT decoding skips the embedded line breaks, and the bytes are read as an
        // X.509 SubjectPublicKeyInfo structure.
        byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }


}
