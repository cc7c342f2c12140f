/*
 * Drives the login flows end to end against the shared test server SERVER. Each test can seed init
 * data, starts an activity and calls TwLoginControl.login. It then reads the shown dialog
 * fragments' views by resource name. Auth results arrive through the TWSDKListener that start
 * installs, which appends each TwUser to users, so most checks wait for that list to fill.
 */
package com.eltator.gamesdk;

import static com.eltator.TestEnv.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.TestEnv;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKListener;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.login.TwLoginByAccountView;
import com.eltator.gamesdk.login.TwLoginByPhoneNunView;
import com.eltator.gamesdk.login.TwRegisterQuickView;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.onelogin.TwOneLoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Every TwUser passed to onAuthResult, in arrival order. An empty list means no login
     * happened, and index 0 is the first login.
     */
    private final List<TwUser> users = new ArrayList<>();
    private Activity activity;

    /**
     * The init JSON is stored under INITLOGINDATA before the activity starts, so start-up already
     * sees it. Passing null leaves any stored value as it is. The listener is set only once the
     * activity is up and idled.
     */
    private void start(String initBean) {
        if (initBean != null) {
            SPUtils.put(RuntimeEnvironment.getApplication(), "INITLOGINDATA", initBean);
        }
        activity = TestEnv.start();
        TestEnv.idle();
        TWSDK.getInstance().setSDKListener(new TWSDKListener() {
            @Override
            public void onResult(int code, String msg) {
            }

            @Override
            public void onAuthResult(TwUser user) {
                users.add(user);
            }
        });
    }

    private void login() {
        // Idling after the call lets the dialog or popup that login posts appear before the caller
        // looks for it.
        TwLoginControl.getInstance().login(activity, false, "");
        TestEnv.idle();
    }

    /**
     * Gives null both when no fragment has the tag and when the fragment has no Dialog yet, so
     * assertNull covers a closed or never-shown dialog.
     */
    private View dialogRoot(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
    }

    private <T extends View> T view(View root, String name) {
        return root.findViewById(TwUtils.addRInfo("id", name));
    }

    private View loginChild() {
        // The active tab's view is the container's only child. The count check fails if a tab
        // switch left an old view behind or added none.
        LinearLayout container = view(dialogRoot("logindialog"), "eltator_linearlayout_logincontrol");
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }

    private void click(View root, String name) {
        view(root, name).performClick();
        TestEnv.idle();
    }

    private void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    private boolean floatShown() {
        return activity.getWindow().getDecorView().findViewById(TwUtils.addRInfo("id", "eltator_float_ball")) != null;
    }

    private String savedAccount() {
        return TestEnv.savedAccount(activity);
    }

    /**
     * With nothing saved, the dialog opens on quick registration. Each tab label swaps the single
     * child view, and the register label stays visible unless the init data hides it.
     */
    @Test
    public void tabsSwitchTheViewAndOnlyRegisterShowsWithoutASavedLogin() {
        start(null);
        login();
        assertTrue(loginChild() instanceof TwRegisterQuickView);
        View root = dialogRoot("logindialog");
        click(root, "eltator_tv_phonelogin");
        assertTrue(loginChild() instanceof TwLoginByPhoneNunView);
        click(root, "eltator_tv_alreadyaccount");
        assertTrue(loginChild() instanceof TwLoginByAccountView);
        click(root, "eltator_tv_registeraccount");
        assertTrue(loginChild() instanceof TwRegisterQuickView);
        assertEquals(View.VISIBLE, view(root, "eltator_tv_registeraccount").getVisibility());
    }

    @Test
    public void registerTabIsHiddenWhenTheServerSaysSo() {
        // regHidden set to 1 in the init data hides the register tab entirely.
        start("{\"regHidden\":1}");
        login();
        assertEquals(View.GONE, view(dialogRoot("logindialog"), "eltator_tv_registeraccount").getVisibility());
    }

    @Test
    public void quickRegisterLogsIn() {
        start(null);
        login();
        View reg = loginChild();
        // The register view fills in a generated account later, so the name and password are read
        // only once the account field is non-empty.
        TestEnv.waitFor(() -> ((TextView) view(reg, "eltator_account_login_account")).length() > 0);
        String uname = ((TextView) view(reg, "eltator_account_login_account")).getText().toString();
        String pwd = ((TextView) view(reg, "eltator_account_login_password")).getText().toString();

        // The reg count is taken before two rejected attempts. The equality after them shows that
        // neither the unchecked agreement nor the empty password sent a request.
        int regs = SERVER.count("/api/h5/sdk.php", "reg");
        click(reg, "eltator_account_login_reg");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(reg, "eltator_cb_accept_agreement")).setChecked(true);
        type(reg, "eltator_account_login_password", "");
        click(reg, "eltator_account_login_reg");
        assertEquals("未获取密码", ShadowToast.getTextOfLatestToast());
        assertEquals(regs, SERVER.count("/api/h5/sdk.php", "reg"));

        type(reg, "eltator_account_login_password", pwd);
        click(reg, "eltator_account_login_reg");
        // With the agreement checked and the generated password restored, registration logs in.
        // The sign dialog then echoes the name and password, the float ball appears, and both
        // values are stored under the keys read back below.
        TestEnv.waitFor(() -> !users.isEmpty());
        assertEquals(uname, users.get(0).getUsername());
        View card = dialogRoot("SignDialog");
        assertEquals(uname, ((TextView) view(card, "eltator_tv_account")).getText().toString());
        assertEquals(pwd, ((TextView) view(card, "eltator_tv_password")).getText().toString());
        assertTrue(floatShown());
        assertEquals(uname, TwUtils.getStringKeyForValue(activity, "eltator_account"));
        assertEquals(pwd, TwUtils.getStringKeyForValue(activity, "eltator_password"));
    }

    @Test
    public void accountLoginOffersSavedAccountsAndChecksThePassword() {
        start(null);
        // savedAccount leaves a stored login behind. Turning isautologin off makes login show the
        // account tab prefilled with that name, instead of the auto-login popup.
        String uname = savedAccount();
        SPUtils.put(activity, "isautologin", false);
        login();
        View account = loginChild();
        assertTrue(account instanceof TwLoginByAccountView);
        assertEquals(uname, ((TextView) view(account, "eltator_et_account")).getText().toString());

        type(account, "eltator_et_password", "wrong");
        click(account, "eltator_btn_account_login");
        // A wrong password ends in a toast and no auth callback.
        TestEnv.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(users.isEmpty());

        type(account, "eltator_et_password", "secret1");
        click(account, "eltator_btn_account_login");
        TestEnv.waitFor(() -> !users.isEmpty());
        assertEquals(uname, users.get(0).getUsername());
        assertNotNull(users.get(0).getToken());
    }

    @Test
    public void phoneLoginWithTheTextedCode() {
        start(null);
        login();
        View root = dialogRoot("logindialog");
        click(root, "eltator_tv_phonelogin");
        View phoneView = loginChild();
        // Gives eleven digits, with the random part in 10000000..99999998. For example, a draw of
        // 0.5 gives 10000000 + 44999999, so the number is 13954999999. A fresh number lets the
        // final getReg() check see a first-time registration.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        type(phoneView, "eltator_phonenum_input", phone);
        click(phoneView, "eltator_btn_login_phonenum");
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        click(phoneView, "eltator_btn_getverificationcode");
        TestEnv.waitFor(() -> SERVER.smsCode(phone) != null && "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code sure to differ from the one the server sent: 111111 when the real code is
        // 000000, otherwise 000000.
        type(phoneView, "eltator_verificationcode_input", "000000".equals(SERVER.smsCode(phone)) ? "111111" : "000000");
        click(phoneView, "eltator_btn_login_phonenum");
        TestEnv.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(phoneView, "eltator_verificationcode_input", SERVER.smsCode(phone));
        click(phoneView, "eltator_btn_login_phonenum");
        TestEnv.waitFor(() -> !users.isEmpty());
        // Phone logins are named p plus the number, and a new number counts as a registration.
        assertEquals("p" + phone, users.get(0).getUsername());
        assertEquals(1, TwBaseInfo.gTwLoginReturn.getReg());
    }

    /**
     * Sets up one-tap login: an ONELOGIN_APPID in the meta-data, the given line number on the
     * shadow TelephonyManager (none for null), and onceLoginStatus 1 in the init data.
     */
    private void phone(String number) {
        TestEnv.metaData().putString("ONELOGIN_APPID", "gt-app");
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(number);
        // the one-tap listener of an earlier login in this process
        TwOneLoginHelper.getInstance().setAbstractTwOneLoginListener(null);
        start("{\"onceLoginStatus\":1}");
    }

    @Test
    public void oneTapLoginWithTheNumberOnThePhone() {
        // With a number on the phone, the user logs in as p plus that number and the login dialog
        // is never shown.
        phone("13700001111");
        login();
        TestEnv.waitFor(() -> !users.isEmpty());
        assertEquals("p13700001111", users.get(0).getUsername());
        assertNull(dialogRoot("logindialog"));
    }

    @Test
    public void oneTapWithoutANumberShowsTheLoginDialog() {
        phone(null);
        login();
        TestEnv.idle();
        assertNotNull(dialogRoot("logindialog"));
        assertTrue(users.isEmpty());
    }

    @Test
    public void autoLoginAfterThePopupOrSwitchAccount() {
        start(null);
        String uname = savedAccount();
        login();
        // With a saved account and auto-login on, a popup shows instead of the dialog. Three
        // seconds of virtual time later, it logs that account in.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestEnv.waitFor(() -> !users.isEmpty());
        assertEquals(uname, users.get(0).getUsername());
        assertNull(dialogRoot("logindialog"));

        // Tapping the popup's switch-account label opens the login dialog. After the same wait
        // only one user is recorded, so switching stops the pending auto-login.
        login();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(pop, "eltator_tv_swi_account");
        assertNotNull(dialogRoot("logindialog"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestEnv.settle(300);
        assertEquals(1, users.size());
    }

    @Test
    public void unverifiedAccountSeesTheRealNameNotice() {
        // With check set to 1, a login ends with the authentication notice dialog. The button is
        // clicked with the fields as prefilled.
        start("{\"check\":1}");
        savedAccount();
        SPUtils.put(activity, "isautologin", false);
        login();
        click(loginChild(), "eltator_btn_account_login");
        TestEnv.waitFor(() -> !users.isEmpty());
        TestEnv.idle();
        assertNotNull(dialogRoot("TwAuthenticationNoticeDialog"));
    }

    @Test
    public void uploadInfoReachesTheServer() {
        start(null);
        savedAccount();
        SPUtils.put(activity, "isautologin", false);
        login();
        click(loginChild(), "eltator_btn_account_login");
        TestEnv.waitFor(() -> !users.isEmpty());
        // startUploadInfo returns 1 for the logged-in user's id and 0 for an id that matches no
        // login.
        assertEquals(1, TwLoginControl.getInstance().startUploadInfo("s1", users.get(0).getUserID()));
        assertEquals(0, TwLoginControl.getInstance().startUploadInfo("s1", "no-such-user"));
    }
}
