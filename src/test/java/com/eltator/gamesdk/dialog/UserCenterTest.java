/*
 * Exercises the user centre that the float ball opens, with each test logging in through
 * TwConnectSDK first. Tests shape the server's answers through SERVER's public fields (notices,
 * gifts, download and contact URLs, an error text). An @After hook resets those fields, since
 * SERVER is shared by every test in the process. Dialogs are found by fragment tag and their views
 * by resource name. Activities the dialogs start are read back as Intents from the Robolectric
 * shadow.
 */
package com.eltator.gamesdk.dialog;

import static com.eltator.TestEnv.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.TestEnv;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.floatView.view.nologo.UserCenterNologoDialog;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Init and logout callbacks, recorded as "init <code>" and "logout <code>", so tests can wait
     * for a given code.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private String uname;

    @After
    public void resetServer() {
        SERVER.notices.clear();
        SERVER.gifts.clear();
        SERVER.gameDownloadUrl = "";
        SERVER.kfContactUrl = "";
        SERVER.kfError = null;
    }

    /**
     * The SDK must report init code 1 before sdkLogin is called. The returned name is kept in
     * uname for the display checks.
     */
    private void login() {
        activity = TestEnv.start();
        TwConnectSDK.getInstance().initSDK(activity, null, new TwSDKCallBack() {
            @Override
            public void onInitResult(int code) {
                calls.add("init " + code);
            }

            @Override
            public void onLoginResult(TwUser user, boolean success) {
            }

            @Override
            public void onLogoutResult(int code) {
                calls.add("logout " + code);
            }

            @Override
            public void onPayResult(int code) {
            }

            @Override
            public void onExitResult(boolean exit) {
            }
        });
        TestEnv.waitFor(() -> calls.contains("init 1"));
        uname = TestEnv.sdkLogin(activity);
    }

    private View floatBall() {
        return activity.getWindow().getDecorView().findViewById(TwUtils.addRInfo("id", "eltator_float_ball"));
    }

    /** taps the float ball, and waits for the account services the user centre asks for */
    private void openUserCenter() {
        // The kf count taken before the tap marks the user centre's own request. Waiting for it to
        // grow, then settling, lets the dialog fill in before assertions.
        int kf = SERVER.count("/api/h5/sdk.php", "kf");
        floatBall().performClick();
        TestEnv.waitFor(() -> SERVER.count("/api/h5/sdk.php", "kf") > kf);
        TestEnv.settle(200);
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private View view(String tag, String id) {
        // Looks inside the fragment's Dialog, so it throws when the tag is missing rather than
        // returning null.
        return dialog(tag).getDialog().findViewById(TwUtils.addRInfo("id", id));
    }

    private void click(String tag, String id) {
        view(tag, id).performClick();
        TestEnv.idle();
    }

    private LinearLayout list(String tag, String id) {
        // Rows are added once the server answers, so the list is awaited until it has at least one
        // child.
        TestEnv.waitFor(() -> ((LinearLayout) view(tag, id)).getChildCount() > 0);
        return (LinearLayout) view(tag, id);
    }

    private Intent started() {
        // Each call consumes the next started Intent, so calls must follow the order in which
        // activities were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void floatBallOpensTheUserCenterAndComesBack() {
        login();
        openUserCenter();
        // While the user centre is open the float ball is hidden, and closing the dialog shows it
        // again.
        assertTrue(dialog("TwUserCenterDialog") instanceof TwUserCenterDialog);
        assertEquals(uname, ((TextView) view("TwUserCenterDialog", "eltator_tv_user_account")).getText().toString());
        assertEquals(View.GONE, floatBall().getVisibility());
        click("TwUserCenterDialog", "eltator_iv_close_dia");
        assertEquals(View.VISIBLE, floatBall().getVisibility());
    }

    @Test
    public void noLogoVariant() {
        // Setting H5GAME_ISHIDETANWAN swaps in the no-logo dialog class under the same tag, which
        // shows the name in its own view.
        TestEnv.metaData().putBoolean("H5GAME_ISHIDETANWAN", true);
        login();
        floatBall().performClick();
        TestEnv.idle();
        assertTrue(dialog("TwUserCenterDialog") instanceof UserCenterNologoDialog);
        assertEquals(uname, ((TextView) view("TwUserCenterDialog", "tw_user_center_name")).getText().toString());
    }

    @Test
    public void accountLogsOut() {
        login();
        openUserCenter();
        click("TwUserCenterDialog", "eltator_tv_account");
        // The account page is found under the tag twUserCenterDialog, separate from the user
        // centre itself.
        assertEquals(uname, ((TextView) view("twUserCenterDialog", "eltator_tv_account_name")).getText().toString());
        click("twUserCenterDialog", "eltator_btn_logout");
        // Logout reports code 8, then removes both the user centre fragment and the float ball
        // view.
        TestEnv.waitFor(() -> calls.contains("logout 8"));
        assertNull(dialog("TwUserCenterDialog"));
        assertNull(floatBall());
    }

    @Test
    public void giftBagGivesACode() {
        SERVER.gifts.add("新手礼包");
        login();
        openUserCenter();
        click("TwUserCenterDialog", "eltator_tv_gift_bag");
        list("twGiftBagDialog", "eltator_ll_gifts").getChildAt(0).performClick();
        // The gift code is the gift name, a label and ten uppercase hex digits, for example 新手礼包
        // 礼包码: 0A1B2C3D4E.
        TestEnv.waitFor(() -> ((TextView) view("twGiftBagDialog", "eltator_tv_gift_code")).getText().toString().matches("新手礼包 礼包码: [0-9A-F]{10}"));
    }

    @Test
    public void payRecordsNeedABoundPhone() throws Exception {
        login();
        com.eltator.game.sdk.TWPayParams params = new com.eltator.game.sdk.TWPayParams();
        params.setPrice(6);
        Thread.sleep(350);
        // The pay dialog is only opened and closed, so the order it creates stays unpaid and shows
        // up in the records.
        TwConnectSDK.getInstance().sdkPay(activity, params);
        TestEnv.waitFor(() -> dialog("TwPayDialog") != null);
        click("TwPayDialog", "eltator_iv_close_dia");

        openUserCenter();
        click("TwUserCenterDialog", "eltator_btn_pay_record");
        // Without a bound phone, the pay-record button shows a tips dialog instead of the records.
        assertNotNull(dialog("TwShowBindPhoneTipsDialog"));
        click("TwShowBindPhoneTipsDialog", "eltator_btn_tips_confirm");

        TwBaseInfo.gTwLoginReturn.setBindPhone("1");
        click("TwUserCenterDialog", "eltator_btn_pay_record");
        String record = ((TextView) list("twNoticeDialog", "eltator_ll_pay_records").getChildAt(0)).getText().toString();
        // A record reads order id, price with one decimal and status, separated by two spaces. A
        // price of 6 shows as 6.0元.
        assertEquals(params.getOrderID() + "  6.0元  未支付", record);
    }

    @Test
    public void readingTheAnnouncementClearsTheRedDot() {
        SERVER.notices.add("维护公告");
        login();
        openUserCenter();
        // One notice from the server raises the red dot. Opening that notice clears it and shows
        // the title followed by ": 详情".
        TestEnv.waitFor(() -> view("TwUserCenterDialog", "eltator_iv_red_dot").getVisibility() == View.VISIBLE);
        click("TwUserCenterDialog", "eltator_tv_announcement");
        list("twNoticeDialog", "eltator_ll_notices").getChildAt(0).performClick();
        TestEnv.waitFor(() -> view("TwUserCenterDialog", "eltator_iv_red_dot").getVisibility() == View.GONE);
        assertEquals("维护公告: 详情", ((TextView) view("twNoticeDialog", "eltator_tv_notice_content")).getText().toString());
    }

    @Test
    public void officialSiteAndForum() {
        SERVER.gameDownloadUrl = SERVER.url() + "/site";
        login();
        openUserCenter();
        click("TwUserCenterDialog", "eltator_tv_official_website");
        Intent site = started();
        assertEquals(TwCommonWebActivity.class.getName(), site.getComponent().getClassName());
        // The official site opens in TwCommonWebActivity at the server's gameDownloadUrl, passed
        // as the url extra.
        assertEquals(SERVER.url() + "/site", site.getStringExtra("url"));
        click("TwUserCenterDialog", "eltator_tv_forum");
        // The forum address is fixed rather than taken from the server.
        assertEquals("https://m.game-portal.example/club/", started().getStringExtra("url"));
    }

    @Test
    public void redPacketNeedsTheGame() {
        login();
        openUserCenter();
        click("TwUserCenterDialog", "eltator_gif_hongbao");
        // Without game_usr_info saved, the red packet only shows a toast. Once it is saved with
        // the user's name, TwDialogWebActivity starts.
        assertEquals("请先进入游戏", ShadowToast.getTextOfLatestToast());
        SPUtils.put(activity, "game_usr_info", "{\"uname\":\"" + uname + "\"}");
        click("TwUserCenterDialog", "eltator_gif_hongbao");
        assertEquals(TwDialogWebActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void customerServiceShowsTheServersContacts() {
        SERVER.kfContactUrl = SERVER.url() + "/kf";
        login();
        openUserCenter();
        click("TwUserCenterDialog", "eltator_tv_customer_service");
        // The contacts dialog opens under the tag logindialog, and each row starts its own Intent
        // in the order read below.
        click("logindialog", "eltator_tv_call_phone");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SERVER.kfPhone, dial.getDataString());
        click("logindialog", "eltator_tv_add_qq");
        assertEquals(SERVER.kfQqUrl, started().getDataString());
        click("logindialog", "eltator_tv_add_qq_group");
        assertEquals(SERVER.kfQqGroup, started().getDataString());
        click("logindialog", "eltator_tvcontact_online");
        assertEquals(SERVER.url() + "/kf", started().getStringExtra("url"));
        // This row copies the kfGzh text to the clipboard and opens a dialog tagged gzh.
        click("logindialog", "eltator_tv_add_wx_gzh");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SERVER.kfGzh, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(dialog("gzh"));
    }

    @Test
    public void customerServiceShowsOnlyGivenContactsOrTheError() {
        login();
        new TwContactCustomerServicesDialog().show(activity.getFragmentManager(), "cs");
        TestEnv.idle();
        // With no contact URL from the server, the contact block and the online row are hidden,
        // while the kfGzh row stays visible.
        TestEnv.waitFor(() -> view("cs", "eltator_ll_contact_customer").getVisibility() == View.GONE);
        assertEquals(View.GONE, view("cs", "eltator_tvcontact_online").getVisibility());
        assertEquals(View.VISIBLE, view("cs", "eltator_tv_add_wx_gzh").getVisibility());
        click("cs", "eltator_iv_close_dia");

        SERVER.kfError = "客服繁忙";
        new TwContactCustomerServicesDialog().show(activity.getFragmentManager(), "cs2");
        TestEnv.idle();
        // A kf error text is shown both as a toast and in the dialog's contact field.
        TestEnv.waitFor(() -> "客服繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("客服繁忙", ((TextView) view("cs2", "eltator_tv_contact_customer")).getText().toString());

        // opened after a logout
        TwConnectSDK.getInstance().sdkLogout(activity);
        TestEnv.waitFor(() -> calls.contains("logout 8"));
        int kf = SERVER.count("/api/h5/sdk.php", "kf");
        new TwContactCustomerServicesDialog().show(activity.getFragmentManager(), "cs3");
        // After logout, the dialog still sends exactly one kf request.
        TestEnv.waitFor(() -> SERVER.count("/api/h5/sdk.php", "kf") == kf + 1);
    }
}
