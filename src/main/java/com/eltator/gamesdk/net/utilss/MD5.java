/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits. Any exception,
 * including one from a null input, yields an empty string.
 */
package com.eltator.gamesdk.net.utilss;

import java.security.MessageDigest;

public class MD5 {

    public static String getMD5String(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
