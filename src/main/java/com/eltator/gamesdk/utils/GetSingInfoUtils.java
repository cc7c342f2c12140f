/*
 * Hashes the first signing certificate of the app's own package with MD5, SHA1 or SHA256. It
 * returns uppercase hex with no separators, and any failure yields an empty string.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * 应用签名证书的摘要
 */
public class GetSingInfoUtils {

    public static String signatureMD5(Context context) {
        return digest(context, "MD5");
    }

    public static String signatureSHA1(Context context) {
        return digest(context, "SHA1");
    }

    public static String signatureSHA256(Context context) {
        return digest(context, "SHA256");
    }

    private static String digest(Context context, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only signatures[0] is hashed. An algorithm name that MessageDigest doesn't know
            // throws here and ends in the empty result.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // %02X on b & 0xff keeps two digits per byte, so -1 becomes "FF" and 10 becomes
                // "0A".
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
