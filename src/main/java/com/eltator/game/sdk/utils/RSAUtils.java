/*
 * Encrypts a UTF-8 string with the embedded RSA public key in chunks and returns the joined
 * ciphertext as one Base64 string. Any error, including null input, returns "".
 */
package com.eltator.game.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用内置公钥 RSA 加密, 输出 Base64
 */
public class RSAUtils {

    private static final String DEFAULT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9Mp1gI/IZekGcmWiIo5ietCtoG7mQAmlzHAcXh6XA0gdwJd9nfWd/fOtZ6JTrD7fjFquD+6T9wUfXUkBIYG+DwPqLGkRttoccn3YzLpE/NvFAFUHIaCe1RFuoeyBWeLPSFY/Na3c69UnveMFDJchkDKlLfW9LlSBiCfzOAt2/RwIDAQAB";
    // 1024 位密钥, PKCS1 填充每块最多 117 字节
    private static final int MAX_BLOCK = 117;

    public static String encryptWithDefault(String plain) {
        try {
            // The key is parsed again from its Base64 X.509 text on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(DEFAULT_PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = plain.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each chunk of up to 117 bytes becomes one 128-byte block; for example, 250 bytes
            // split into 117, 117 and 16, giving 384 bytes before Base64.
            for (int i = 0; i < data.length; i += MAX_BLOCK) {
                out.write(cipher.doFinal(data, i, Math.min(MAX_BLOCK, data.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
