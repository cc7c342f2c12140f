/*
 * Stand-in for the Geetest OneLogin SDK's internal cipher (a sign-in service, not served): d() encrypts data with
 * a 16-character AES key and returns Base64.
 */
package com.geetest.onelogin.f.a;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class a {

    public static String d(String data, String key16) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
