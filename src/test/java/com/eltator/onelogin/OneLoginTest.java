/*
 * Tests the one-login helper and the package-signature cipher under Robolectric. helper() sets the
 * shadow phone's line number, registers a listener that appends one string per callback to calls,
 * and runs init. Each token test then calls preGetToken and requestToken, idling between the
 * steps, and compares the recorded sequence. The last test gives the package a known certificate
 * and checks that encryptWithSignature returns the MD5 hex of that certificate, AES-encrypted with
 * the key's first 16 characters and Base64-encoded.
 */
package com.eltator.onelogin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.eltator.TestEnv;
import com.geetest.onepassv2.g.PackageSignature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class OneLoginTest {

    /**
     * Every listener a test registers appends here in callback order; JUnit makes a new test
     * instance, and so a new list, for each test.
     */
    private final List<String> calls = new ArrayList<>();

    private TwOneLoginHelper helper(Activity activity, String appId, String number) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        TwOneLoginHelper helper = TwOneLoginHelper.getInstance();
        helper.setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {
            @Override
            public void onPreGetTokenSuccess(String number, boolean needRequestToken) {
                calls.add("pre " + number);
            }

            @Override
            public void onPreGetTokenFail(int code, String errorData) {
                calls.add("preFail");
            }

            @Override
            public void onRequestTokenSuccess(String processId, String token, String authCode) {
                // The token is decoded from URL-safe Base64, so the entry shows the number the
                // token carries, as in "token 13800138000".
                calls.add("token " + new String(Base64.decode(token, Base64.URL_SAFE)));
            }

            @Override
            public void onRequestTokenFail(int code, String msg) {
                calls.add("tokenFail " + code);
            }
        });
        helper.init(activity, appId);
        return helper;
    }

    @Test
    public void phoneWithANumberGetsAToken() {
        Activity activity = TestEnv.start();
        TwOneLoginHelper helper = helper(activity, "gt-app", "13800138000");
        helper.preGetToken();
        TestEnv.idle();
        helper.requestToken(activity, false);
        TestEnv.idle();
        // The pre-token step reports the number with its middle four digits masked, while the
        // token step carries the full number.
        assertEquals("[pre 138****8000, token 13800138000]", calls.toString());
    }

    @Test
    public void phoneWithoutANumberOrInitFails() {
        Activity activity = TestEnv.start();
        TwOneLoginHelper helper = helper(activity, "gt-app", null);
        helper.preGetToken();
        TestEnv.idle();
        // The first half fails in preGetToken with no line number set; this second helper() call
        // inits again with an empty app id, and requestToken must then fail with code -1.
        helper(activity, "", "13800138000").requestToken(activity, true);
        TestEnv.idle();
        assertEquals("[preFail, tokenFail -1]", calls.toString());
    }

    @Test
    public void signatureIsEncryptedWithTheKey() throws Exception {
        Activity activity = TestEnv.start();
        byte[] cert = {1, 2, 3, 4};
        // Replaces the package's signatures in the shadow package manager, so the digest comes
        // from these four bytes.
        PackageInfo pi = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        pi.signatures = new Signature[]{new Signature(cert)};
        String pkg = PackageSignature.getPackageName(activity);
        assertEquals("com.eltator.gamesdk", pkg);

        // Keys that differ in their first 16 characters must give different output.
        String one = PackageSignature.encryptWithSignature(activity, pkg, "0123456789abcdefXYZ");
        assertNotEquals(one, PackageSignature.encryptWithSignature(activity, pkg, "fedcba9876543210XYZ"));
        // Decrypts with the first 16 characters of the key as the AES key and expects, as
        // plaintext, the 32-character lowercase MD5 hex of the certificate bytes.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes("UTF-8"), "AES"));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(cert)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        assertArrayEquals(md5.toString().getBytes("UTF-8"), cipher.doFinal(Base64.decode(one, Base64.NO_WRAP)));
    }
}
