/*
 * Drives the H5 game shell end to end under Robolectric against the local test server. launch()
 * starts the init activity, answers its phone-state permission request and builds the game
 * activity it hands off to, storing it in the game field that dialog(), webView() and logIn()
 * read. Each test then acts on that activity: it logs in through the login dialog, calls the
 * page's JavaScript bridge, presses back or opens a deep link. Results are checked through
 * fragment tags, the web view's last loaded URL, shared preferences and the callback lines logged
 * under the h5sdk tag. launch() must run before any helper that reads game.
 */
package com.eltator.mobile.activity;

import static com.eltator.TestEnv.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltator.TestEnv;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.mobile.util.UrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class H5ShellTest {

    /**
     * Set by launch() and null until then, so dialog(), webView() and every assertion on it need a
     * launch first.
     */
    private EltatorH5GameActivity game;

    /** launches the shell as a launcher would, granting what it asks for; returns the init activity */
    private EltatorH5InitActivity launch(Intent intent) throws InterruptedException {
        // past the 300 ms tap guard of an earlier test's login or pay
        Thread.sleep(350);
        // The server's app id, key and URL go under the ELTATOR_ keys before the activity is
        // built, because setup() runs the activity's creation at once.
        TestEnv.metaData().putString("ELTATOR_APPID", SERVER.appId);
        TestEnv.metaData().putString("ELTATOR_APPKEY", SERVER.appKey);
        TestEnv.metaData().putString("ELTATOR_HOST", SERVER.url());
        EltatorH5InitActivity init = Robolectric.buildActivity(EltatorH5InitActivity.class, intent).setup().get();
        // setup() takes the activity to resumed, by which point the first permission it asked for
        // must be READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(init).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Granting through the application's shadow changes what a permission check reports but
        // does not call the activity back, so the grant is delivered to onRequestPermissionsResult
        // directly, with request code 1.
        init.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The hand-off can come after background work, so the test polls until a started activity
        // is queued, then checks that it names EltatorH5GameActivity and that the init activity is
        // finishing.
        TestEnv.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        Intent started = shadowOf(init).getNextStartedActivity();
        assertEquals(EltatorH5GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(init.isFinishing());
        // Robolectric does not start activities on its own, so the game activity is built from the
        // captured intent and gets whatever the init activity put into it.
        game = Robolectric.buildActivity(EltatorH5GameActivity.class, started).setup().get();
        return init;
    }

    /**
     * Gives null until a dialog with that fragment tag has been shown, which is why callers wait
     * on it before using it.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
    }

    private WebView webView() {
        // The first child of the content frame is taken as the game's WebView, and the cast fails
        // if the layout puts another view there.
        return (WebView) ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Launches and waits for the login dialog, then taps eltator_tv_alreadyaccount and
     * eltator_btn_account_login to log in the account TestEnv.savedAccount prepared. It returns
     * only once TWSDK reports that user name as logged in.
     */
    private void logIn() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        TestEnv.waitFor(() -> dialog("logindialog") != null);
        // the game process is new; log a saved account in with the login dialog's account view
        String uname = TestEnv.savedAccount(game);
        dialog("logindialog").getDialog().findViewById(TwUtils.addRInfo("id", "eltator_tv_alreadyaccount")).performClick();
        // Lets the first tap's work run before the second button is looked up in the dialog.
        TestEnv.idle();
        dialog("logindialog").getDialog().findViewById(TwUtils.addRInfo("id", "eltator_btn_account_login")).performClick();
        TestEnv.waitFor(() -> TWSDK.getInstance().getUser() != null && uname.equals(TWSDK.getInstance().getUser().getUsername()));
        TestEnv.idle();
    }

    /**
     * Matches a log line under h5sdk that reads exactly "callback " plus the argument, e.g.
     * called("onInitResult 1") matches "callback onInitResult 1" but not "callback onInitResult
     * 10".
     */
    private boolean called(String callback) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("h5sdk")) {
            if (item.msg.equals("callback " + callback)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchAsksPermissionThenInitsAndShowsLogin() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        TestEnv.waitFor(() -> called("onInitResult 1"));
        TestEnv.waitFor(() -> dialog("logindialog") != null);
        // no X5 asked for: its state is left unset
        assertFalse(game.getSharedPreferences("eltator_sdk", 0).contains("x5_state"));
    }

    @Test
    public void loggedInGameLoadsTheGameUrlAndTheRedPacketOpens() throws Exception {
        logIn();
        // The web view must have loaded exactly the URL UrlUtil builds for the logged-in user, and
        // game_usr_info must hold that user's name.
        assertEquals(UrlUtil.getUrl(TWSDK.getInstance().getUser()), shadowOf(webView()).getLastLoadedUrl());
        assertTrue(((String) SPUtils.get(game, "game_usr_info", "")).contains(TWSDK.getInstance().getUser().getUsername()));

        // The float ball is found from the window's decor view. Tapping it opens the user-center
        // dialog, whose eltator_gif_hongbao view must start TwDialogWebActivity.
        game.getWindow().getDecorView().findViewById(TwUtils.addRInfo("id", "eltator_float_ball")).performClick();
        TestEnv.idle();
        dialog("TwUserCenterDialog").getDialog().findViewById(TwUtils.addRInfo("id", "eltator_gif_hongbao")).performClick();
        assertEquals(TwDialogWebActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageCallsPayAndLogout() throws Exception {
        logIn();
        // The page reaches the SDK through the interface registered as eltator, and the test calls
        // that bridge object directly instead of running script.
        EltatorH5GameActivity.JsBridge bridge = (EltatorH5GameActivity.JsBridge) shadowOf(webView()).getJavascriptInterface("eltator");
        // Uses the same 350 ms wait as launch(), this time past the login taps just made, before
        // the bridge calls pay.
        Thread.sleep(350);
        // The pay dialog must show roleName in eltator_tv_game_name, and closing it must log
        // onPayResult 33.
        bridge.pay("{\"price\":6,\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productDesc\":\"60元宝\"}");
        TestEnv.waitFor(() -> dialog("TwPayDialog") != null && dialog("TwPayDialog").getDialog() != null);
        TextView role = dialog("TwPayDialog").getDialog().findViewById(TwUtils.addRInfo("id", "eltator_tv_game_name"));
        assertEquals("勇者", role.getText().toString());
        dialog("TwPayDialog").getDialog().findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia")).performClick();
        TestEnv.waitFor(() -> called("onPayResult 33"));

        Thread.sleep(350);
        // Logout must log onLogoutResult 8, bring the login dialog back and leave game_usr_info
        // empty.
        bridge.logout();
        TestEnv.waitFor(() -> called("onLogoutResult 8"));
        TestEnv.waitFor(() -> dialog("logindialog") != null);
        assertEquals("", SPUtils.get(game, "game_usr_info", ""));
    }

    @Test
    public void backExits() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        TestEnv.waitFor(() -> called("onInitResult 1"));
        game.onBackPressed();
        TestEnv.waitFor(() -> called("onExitResult true"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void deepLinkRequestsTheCallbackUrl() throws Exception {
        // Takes the count before launching, so the wait below looks for exactly one new request to
        // the callback path however many came before.
        int before = SERVER.count("/deeplink/cb", null);
        // The callback URL is percent-encoded so that its own colon and slashes stay inside the
        // callbackurl query value.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eltator://h5?callbackurl=" + Uri.encode(SERVER.url() + "/deeplink/cb"))));
        TestEnv.waitFor(() -> SERVER.count("/deeplink/cb", null) == before + 1);
        assertNotNull(game);
    }
}
