/*
 * Robolectric tests that drive TwConnectSDK end to end against the shared server SERVER from
 * TestEnv. Each test starts an activity and inits the SDK with a callback that records every
 * result as text in calls. It then waits on those texts, on dialog fragments found by tag, on
 * request counts the server keeps, and on toasts. The helpers build on one another: init, then
 * login, then pay, then payByWeChat. SERVER is static and shared by all tests, so switches changed
 * by a test are restored in resetServer, and request counts are always compared with a snapshot
 * taken earlier.
 */
package com.eltator.game.sdk.connect;

import static com.eltator.TestEnv.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eltator.TestEnv;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.activity.TwWebReActivity;
import com.eltator.gamesdk.net.model.AlipayOrderResult;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwTransferInfo;
import com.eltator.gamesdk.widget.view.TwControlAllPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwConnectSDKTest {

    /**
     * Results recorded as text such as init 1, login plus a name, pay 10 or exit true. Tests check
     * them with contains, so order and repeats do not matter. Some tests clear the list so that an
     * earlier matching result cannot satisfy a later wait.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private String uname;

    private final TwSDKCallBack callBack = new TwSDKCallBack() {
        @Override
        public void onInitResult(int code) {
            calls.add("init " + code);
        }

        @Override
        public void onLoginResult(TwUser user, boolean success) {
            // Records the user name whatever the success flag says.
            calls.add("login " + user.getUsername());
        }

        @Override
        public void onLogoutResult(int code) {
            calls.add("logout " + code);
        }

        @Override
        public void onPayResult(int code) {
            calls.add("pay " + code);
        }

        @Override
        public void onExitResult(boolean exit) {
            calls.add("exit " + exit);
        }
    };

    /**
     * Runs after every test and puts the server switches and the PayTask result back to their
     * defaults, because the next test shares the same server.
     */
    @After
    public void resetServer() {
        SERVER.treatySwitch = 0;
        SERVER.treatyDetail = true;
        SERVER.check = 0;
        SERVER.newsShow = 0;
        SERVER.discount = 1;
        SERVER.alipayPayDo = "w_a";
        // The alipay test's SDK path relies on this PayTask result to end as pay 33.
        PayTask.setResultStatus("6001");
    }

    private void init() {
        activity = TestEnv.start();
        TwConnectSDK.getInstance().initSDK(activity, null, callBack);
        // With the agreement switched on, init stops at the agreement dialog until it is answered,
        // so either outcome ends the wait.
        TestEnv.waitFor(() -> calls.contains("init 1") || dialog("TwAgreementDialog") != null);
    }

    /** init, then an auto-login with a saved account */
    private void login() {
        init();
        uname = TestEnv.sdkLogin(activity);
        TestEnv.waitFor(() -> calls.contains("login " + uname));
    }

    /**
     * Dialogs are looked up by tag in the activity's fragment manager; the lookup gives null once
     * a dialog is gone.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private View view(String tag, String id) {
        // Views are found inside the fragment's Dialog, with ids resolved by name through
        // TwUtils.addRInfo.
        return dialog(tag).getDialog().findViewById(TwUtils.addRInfo("id", id));
    }

    private String text(String tag, String id) {
        return ((TextView) view(tag, id)).getText().toString();
    }

    private void click(String tag, String id) {
        view(tag, id).performClick();
        // Idling the main looper lets the work the click posted run before the next assertion.
        TestEnv.idle();
    }

    /**
     * Registers a package with the shadow package manager so the SDK's installed-app checks for
     * WeChat or Alipay pass.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private TWPayParams params(double price) {
        TWPayParams params = new TWPayParams();
        params.setPrice(price);
        params.setServerId("s1");
        params.setServerName("一区");
        params.setRoleName("勇者");
        params.setProductDesc("60元宝");
        return params;
    }

    private TWPayParams pay(double price) throws InterruptedException {
        // Sleeping 350 ms gets past the SDK's 300 ms guard against repeated taps.
        Thread.sleep(350);
        TWPayParams params = params(price);
        TwConnectSDK.getInstance().sdkPay(activity, params);
        // Waits for the Dialog as well as the fragment, because every view lookup goes through
        // getDialog.
        TestEnv.waitFor(() -> dialog("TwPayDialog") != null && dialog("TwPayDialog").getDialog() != null);
        return params;
    }

    /** pays 6 by WeChat and returns from its page, the order paid or not */
    private TWPayParams payByWeChat(boolean paid) throws InterruptedException {
        install("com.tencent.mm");
        TWPayParams params = pay(6);
        click("TwPayDialog", "eltator_ll_wxpay");
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        if (paid) {
            // Marking the order paid before returning lets the order query that follows see it as
            // paid.
            SERVER.markPaid(params.getOrderID());
        }
        // Delivers the return from the pay page straight to the dialog, which then queries the
        // order.
        dialog("TwPayDialog").onActivityResult(123, Activity.RESULT_OK, null);
        return params;
    }

    private int count(String doName) {
        // Counts requests to the SDK API endpoint whose do parameter equals doName.
        return SERVER.count("/api/h5/sdk.php", doName);
    }

    @Test
    public void initShowsTheAgreementOnceAndReportsActivation() {
        SERVER.treatySwitch = 1;
        init();
        assertEquals("用户协议", text("TwAgreementDialog", "eltator_tv_agreement_title"));
        // Snapshot taken before agreeing, because the shared server also counts activations from
        // other tests.
        int installs = SERVER.count("/androidLog.php", "install");
        click("TwAgreementDialog", "eltator_btn_agree");
        TestEnv.waitFor(() -> calls.contains("init 1"));
        // The INSTALL preference reading 1 records that activation was sent on this device.
        assertEquals("1", SPUtils.get(activity, "INSTALL", ""));
        TestEnv.waitFor(() -> SERVER.count("/androidLog.php", "install") > installs);
        assertTrue(SERVER.count("/sdk/simulator", null) > 0);
        // Lets any late background request land before the count is taken, so the later equality
        // check is fair.
        TestEnv.settle(300);

        // the activation is sent once, the agreement asked once
        int sent = SERVER.count("/androidLog.php", "install");
        calls.clear();
        // A second init in the same process must neither ask again nor report activation again.
        TwConnectSDK.getInstance().initSDK(activity, null, callBack);
        TestEnv.waitFor(() -> calls.contains("init 1"));
        assertNull(dialog("TwAgreementDialog"));
        TestEnv.settle(300);
        assertEquals(sent, SERVER.count("/androidLog.php", "install"));
    }

    @Test
    public void rejectingTheAgreementFinishes() {
        SERVER.treatySwitch = 1;
        init();
        click("TwAgreementDialog", "eltator_btn_reject");
        // Rejecting finishes the activity, and init is never reported as successful.
        assertTrue(activity.isFinishing());
        assertFalse(calls.contains("init 1"));
    }

    @Test
    public void agreementWithoutItsTextsStillInitsAndLogsIn() {
        SERVER.treatySwitch = 1;
        // With the agreement texts missing from the server, init and login still complete and no
        // agreement dialog remains.
        SERVER.treatyDetail = false;
        login();
        assertNull(dialog("TwAgreementDialog"));
    }

    @Test
    public void storedCrashLogIsUploadedWithAChannel() {
        TestEnv.metaData().putInt("ELTATOR_CHANNELID", 67);
        // A stored crash text must be uploaded once at init and its preference cleared to empty.
        SPUtils.put(RuntimeEnvironment.getApplication(), "CRASHHANDLERINFO", "java.lang.NullPointerException at Game");
        int logs = SERVER.count("/log/sdkErrorLog.php", null);
        init();
        TestEnv.waitFor(() -> "".equals(SPUtils.get(activity, "CRASHHANDLERINFO", "")));
        assertEquals(logs + 1, SERVER.count("/log/sdkErrorLog.php", null));
    }

    @Test
    public void loginShowsTheAnnouncementAndReadsTheUpgradeState() throws Exception {
        SERVER.newsShow = 1;
        int states = SERVER.count("/state.php", "login");
        int upgrades = count("accountUp");
        login();
        assertEquals(states + 1, SERVER.count("/state.php", "login"));
        // The announcement dialog is tagged with its own URL, the server's notice page.
        assertEquals(SERVER.url() + "/notice.html", dialog(SERVER.url() + "/notice.html").getTag());
        // The account-upgrade state is asked once per login.
        TestEnv.waitFor(() -> count("accountUp") == upgrades + 1);

        // a second tap within 300 ms is ignored
        Thread.sleep(350);
        TwConnectSDK.getInstance().sdkLogin(activity);
        TwConnectSDK.getInstance().sdkLogin(activity);
        TestEnv.settle(300);
        // Two back-to-back logins after the guard add only one login report, so states rises by
        // two in total.
        assertEquals(states + 2, SERVER.count("/state.php", "login"));
    }

    @Test
    public void weChatPayOpensThePayPageThenQueriesTheOrder() throws Exception {
        // With a 0.8 discount, a price of 60 shows as 8.0折 and costs 60 times 0.8, which is 48.0元.
        SERVER.discount = 0.8;
        login();
        install("com.tencent.mm");
        TWPayParams params = pay(60);
        assertEquals("【一区】- ", text("TwPayDialog", "eltator_tv_service_name"));
        assertEquals("勇者", text("TwPayDialog", "eltator_tv_game_name"));
        assertEquals("60元宝", text("TwPayDialog", "eltator_tv_game_hint"));
        assertEquals("8.0折", text("TwPayDialog", "eltator_tv_price_discount"));
        assertEquals("48.0元", text("TwPayDialog", "eltator_tv_price"));

        click("TwPayDialog", "eltator_ll_wxpay");
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TwWebReActivity.class.getName(), intent.getComponent().getClassName());
        // The pay page URL starts with the server's pay page and the order id the SDK wrote into
        // params.
        assertTrue(intent.getStringExtra("pay_url").startsWith(SERVER.url() + "/pay/page?orderid=" + params.getOrderID()));

        SERVER.markPaid(params.getOrderID());
        dialog("TwPayDialog").onActivityResult(123, Activity.RESULT_OK, null);
        TestEnv.waitFor(() -> calls.contains("pay 10"));
        // A confirmed payment reports pay 10 and removes the pay dialog.
        assertNull(dialog("TwPayDialog"));

        // closed before the order's answer: no failure shown after it
        pay(6);
        int orders = count("w_w");
        int toasts = ShadowToast.shownToastCount();
        // Clicking pay and closing at once, without idling, lets the order request finish after
        // the dialog is gone.
        view("TwPayDialog", "eltator_ll_wxpay").performClick();
        view("TwPayDialog", "eltator_iv_close_dia").performClick();
        // Removes the dialog right away instead of waiting for the looper.
        activity.getFragmentManager().executePendingTransactions();
        TestEnv.waitFor(() -> count("w_w") == orders + 1);
        TestEnv.settle(300);
        // An answer that arrives after the dialog has closed must not raise a toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void unpaidOrderFailsAndTheWorkerAsksAgain() throws Exception {
        login();
        TWPayParams params = payByWeChat(false);
        // An unpaid order reports pay 11.
        TestEnv.waitFor(() -> calls.contains("pay 11"));
        int queries = SERVER.count("/api/pay_query.php", "Payquery");
        TestEnv.settle(300);
        // Advancing the main looper clock by 6 s lets a delayed re-query run, which shows up as
        // one more Payquery request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestEnv.waitFor(() -> SERVER.count("/api/pay_query.php", "Payquery") > queries);
        assertNotNull(params.getOrderID());
    }

    @Test
    public void alipayGoesToTheWebOrTheSdkWhichAnswersUnpaid() throws Exception {
        login();
        install("com.eg.android.AlipayGphone");
        pay(6);
        click("TwPayDialog", "eltator_ll_zfbpay");
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // With the default alipayPayDo of w_a, Alipay opens the web pay page whose URL ends with
        // way=w_a.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("pay_url").endsWith("&way=w_a"));
        click("TwPayDialog", "eltator_iv_close_dia");
        // Closing the dialog while that page is open reports pay 33.
        TestEnv.waitFor(() -> calls.contains("pay 33"));

        calls.clear();
        // Switching the server's answer to aliApp.tw sends the order through PayTask, whose result
        // set in resetServer ends as pay 33 and closes the dialog.
        SERVER.alipayPayDo = "aliApp.tw";
        pay(6);
        click("TwPayDialog", "eltator_ll_zfbpay");
        TestEnv.waitFor(() -> calls.contains("pay 33"));
        TestEnv.waitFor(() -> dialog("TwPayDialog") == null);
    }

    @Test
    public void payRefusals() throws Exception {
        login();
        pay(6);
        click("TwPayDialog", "eltator_ll_wxpay");
        // Without the WeChat package installed, the click only shows a toast.
        assertEquals("您的手机没有安装微信", ShadowToast.getTextOfLatestToast());
        click("TwPayDialog", "eltator_iv_close_dia");
        TestEnv.waitFor(() -> dialog("TwPayDialog") == null);

        Thread.sleep(350);
        TwConnectSDK.getInstance().sdkPay(activity, params(20000));
        // A price of 20000 is refused with a toast and no dialog is opened.
        TestEnv.waitFor(() -> "充值金额过大，请重新选择".equals(ShadowToast.getTextOfLatestToast()));

        Thread.sleep(350);
        TwConnectSDK.getInstance().sdkPay(activity, params(6));
        Thread.sleep(350);
        TwConnectSDK.getInstance().sdkPay(activity, params(6));
        // A second pay while the first order is still being fetched is refused with a toast; the
        // sleep before it rules out the tap guard as the cause.
        assertEquals("订单获取中，请勿重复下单", ShadowToast.getTextOfLatestToast());
        TestEnv.waitFor(() -> dialog("TwPayDialog") != null);
    }

    @Test
    public void unverifiedAccountCannotPay() throws Exception {
        // With check set to 1, the account is treated as unverified, so a notice dialog follows
        // login.
        SERVER.check = 1;
        login();
        TestEnv.waitFor(() -> dialog("TwAuthenticationNoticeDialog") != null);
        click("TwAuthenticationNoticeDialog", "eltator_btn_auth_confirm");
        Thread.sleep(350);
        TwConnectSDK.getInstance().sdkPay(activity, params(6));
        TestEnv.waitFor(() -> dialog("TwAuthenticationNoticeDialog") != null);
        // Paying again brings back the notice, and no pay dialog opens.
        assertNull(dialog("TwPayDialog"));
    }

    @Test
    public void firstPaidOrderLeadsToBindingAPhone() throws Exception {
        login();
        payByWeChat(true);
        // The first paid order leads to the bind-phone tips dialog, whose confirm button opens the
        // binding dialog.
        TestEnv.waitFor(() -> dialog("TwShowBindPhoneTipsDialog") != null);
        click("TwShowBindPhoneTipsDialog", "eltator_btn_tips_confirm");

        // 10000000 plus at most 89999998 stays within 8 digits, so the number always has 11
        // digits, and it differs from run to run.
        String phone = "136" + (10000000 + (int) (Math.random() * 89999999));
        ((TextView) view("twBindingPhoneDialog", "eltator_et_bind_phone")).setText(phone);
        click("twBindingPhoneDialog", "eltator_btn_bind_get_code");
        // The server records the code it would send by SMS, which the test then types in.
        TestEnv.waitFor(() -> SERVER.smsCode(phone) != null);
        TestEnv.settle(100);
        ((TextView) view("twBindingPhoneDialog", "eltator_et_bind_code")).setText(SERVER.smsCode(phone));
        click("twBindingPhoneDialog", "eltator_btn_bind");
        // Binding succeeds when the saved login answer's bindPhone becomes 1.
        TestEnv.waitFor(() -> "1".equals(TwBaseInfo.gTwLoginReturn.getBindPhone()));
    }

    @Test
    public void logoutAndExit() {
        login();
        TwConnectSDK.getInstance().sdkLogout(activity);
        // Logout reports 8, clears the user and removes the floating ball from the window.
        TestEnv.waitFor(() -> calls.contains("logout 8"));
        assertNull(TWSDK.getInstance().getUser());
        assertNull(activity.getWindow().getDecorView().findViewById(TwUtils.addRInfo("id", "eltator_float_ball")));

        TwConnectSDK.getInstance().sdkExit(activity);
        TestEnv.waitFor(() -> calls.contains("exit true"));
    }

    @Test
    public void payResultFromAnotherActivity() throws Exception {
        // Channel 1 makes the bank card option appear in the pay dialog, which the last step uses.
        TestEnv.metaData().putInt("ELTATOR_CHANNELID", 1);
        login();
        pay(6);
        click("TwPayDialog", "eltator_tv_service_name");
        // A result with request code 10 and pay_result success reports pay 10.
        TwConnectSDK.getInstance().onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        TestEnv.waitFor(() -> calls.contains("pay 10"));

        pay(6);
        click("TwPayDialog", "eltator_tv_service_name");
        TwConnectSDK.getInstance().onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        TestEnv.waitFor(() -> calls.contains("pay 33"));

        calls.clear();
        pay(6);
        click("TwPayDialog", "eltator_tv_service_name");
        // A missing pay_result is treated like cancel and reports pay 33.
        TwConnectSDK.getInstance().onActivityResult(10, Activity.RESULT_OK, new Intent());
        TestEnv.waitFor(() -> calls.contains("pay 33"));

        // the bank card, shown on this channel, asks for a UnionPay order
        int unionpay = count("unionpay");
        pay(6);
        click("TwPayDialog", "eltator_ll_yhkpay");
        // Choosing the bank card sends exactly one unionpay order request.
        TestEnv.waitFor(() -> count("unionpay") == unionpay + 1);
    }

    @Test
    public void controlAllPayAsksTheServer() throws Exception {
        login();
        TWPayParams params = pay(6);
        // Calls the payment control directly while the pay dialog from the previous step is open.
        TwControlAllPay control = new TwControlAllPay(activity);
        String alipayId = control.getAlipayId("a", "b", "c", "origin");
        assertTrue(alipayId, alipayId.startsWith("ALI"));
        control.setAlipayId(alipayId);
        AlipayOrderResult wechat = control.getWechatId("a", "b", "c", "origin");
        // The partner id is 2088 followed by the server's app id.
        assertEquals("2088" + SERVER.appId, wechat.getPartnerid());
        assertTrue(control.getUpmpOrderInfo("a", "b", "c", "origin").getOrderid().startsWith("UpmpUpload"));
        assertEquals(1, control.heepayWechatUpload("a", "b", "c", "origin").getRet());

        // The order info is a chain of key="value" pairs joined by ampersands, built from the
        // transfer JSON and the WeChat result.
        String info = control.getAlipayOrderInfo(activity, new TwTransferInfo("{\"payDescription\":\"元宝\",\"productCount\":\"60\"}"), wechat);
        assertTrue(info, info.startsWith("partner=\"2088" + SERVER.appId + "\"&seller_id="));
        // out_trade_no joins the app id and the Alipay id with an underscore.
        assertTrue(info, info.contains("&out_trade_no=\"" + SERVER.appId + "_" + alipayId + "\"&"));
        // body joins the description and the count with a colon, as in 元宝:60, and total_fee is the
        // price given to the last pay.
        assertTrue(info, info.contains("&body=\"元宝:60\"&total_fee=\"" + params.getPrice() + "\"&notify_url=\"" + SERVER.url() + "/pay/notify\""));
    }
}
