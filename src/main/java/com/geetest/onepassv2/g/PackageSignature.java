/*
 * Reads the app's own package name and its first signing certificate, turns the certificate into a
 * lowercase MD5 hex string, and passes that string with a 16-character key prefix to an outside
 * helper. encryptWithSignature runs the two private helpers in sequence. Failures are printed and
 * turned into null or an empty string rather than thrown.
 */
package com.geetest.onepassv2.g;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/*
 * 读取包名和签名，并对签名的MD5值进行加密
 */

public class PackageSignature {

    /**
     * Maps a 4-bit value from 0 to 15 to its lowercase hex digit.
     */
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Looks up the package by the context's own name and returns the name from the result, or null
     * if the lookup throws NameNotFoundException.
     */
    public static String getPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = null;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    private static byte[] getSignatureBytes(Context context, String packageName) {
        // A null or empty name returns null before any PackageManager call is made.
        if (packageName == null || packageName.length() == 0) {
            return null;
        }
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The result is rejected if the returned package name differs from the one requested.
        if (!info.packageName.equals(packageName)) {
            return null;
        }
        // Only the first entry of the signatures array is used.
        return info.signatures[0].toByteArray();

    }

    private static String md5Hex(byte[] data) {
        try {
            // 通过MD5值获取byte数组，再通过byte数组获取字符串
            byte[] byte_data = MessageDigest.getInstance("MD5").digest(data);
            // Each digest byte yields two characters, so a 16-byte MD5 becomes 32 characters.
            final int N = byte_data.length;
            char[] byte_char = new char[N * 2];
            for (int i = 0; i < N; i++) {
                int b = byte_data[i];
                int l = b & 0x0F;        // 取低4位，显示0-9，a-f
                // Masking before the shift keeps the high nibble in 0–15 even for negative bytes.
                // For example, byte 0xAB (-85) gives h=10 and l=11 and is written as "ab".
                int h = (b & 0xF0) >> 4; // 取高4位，显示0-9，a-f，>>代表右移位
                byte_char[i * 2] = HEX_CHARS[h];
                byte_char[i * 2 + 1] = HEX_CHARS[l];
            }
            return new String(byte_char);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string, not null.
            return "";
        }
    }

    public static String encryptWithSignature(Context context, String packageName, String key) {
        String sg = "";
        try {
            byte[] signatureBytes = getSignatureBytes(context, packageName);
            // 使用key中前16位作为加密key
            sg = com.geetest.onelogin.f.a.a.d(md5Hex(signatureBytes), key.substring(0, 16));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sg;

    }

}
