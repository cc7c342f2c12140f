package com.eltator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.eltator.game.sdk.TWConfig;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The stand-in server, the SDK's settings pointed at it, and waiting for workers. */
public final class TestEnv {

    /**
     * Started once per JVM and shared by every test, so state set on it lasts until reset.
     */
    public static final StandInServer SERVER = new StandInServer().start();

    /** A game activity whose meta-data names the stand-in server, with the SDK's app info read from it. */
    public static Activity start() {
        // These must be in place before setAppInfo reads them below.
        metaData().putString("ELTATOR_APPID", SERVER.appId);
        metaData().putString("ELTATOR_APPKEY", SERVER.appKey);
        metaData().putString("ELTATOR_HOST", SERVER.url());
        // a new process: no channel read yet, nobody logged in
        TwBaseInfo.gChannelId = null;
        TwBaseInfo.gTwLoginReturn = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TWConfig.setAppInfo(activity);
        TWSDK.getInstance().init(activity);
        return activity;
    }

    /** An account on the server (password secret1), saved on this phone as a past login. */
    public static String savedAccount(Activity activity) {
        // nanoTime keeps account names distinct on the shared server across tests.
        final String uname = "acct" + System.nanoTime();
        final List<FastRegResult> done = new ArrayList<>();
        TwHttpUtils.getInstance().postBASE_URL().addDo("reg").addParams("uname", uname).addParams("pwd", "secret1").build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
                    @Override
                    protected void onNext(FastRegResult result) {
                        done.add(result);
                    }
                });
        // The account must exist before it is saved as a past login.
        waitFor(() -> !done.isEmpty());
        LoginInfoUtils.addLoginInfoToSDCard(activity, uname, "secret1", true);
        return uname;
    }

    /** Logs a saved account in through TwConnectSDK (auto-login), once the SDK's init is done. */
    public static String sdkLogin(Activity activity) {
        String uname = savedAccount(activity);
        // past the 300 ms tap guard of an earlier login or pay, a previous test's too
        settle(350);
        TwConnectSDK.getInstance().sdkLogin(activity);
        // The auto-login first shows a popup.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Advances main-looper time by 3 s so work the popup posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> TWSDK.getInstance().getUser() != null && uname.equals(TWSDK.getInstance().getUser().getUsername()));
        return uname;
    }

    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The application may have no meta-data bundle. Returning the live bundle lets puts reach
        // what the SDK reads.
        if (pi.applicationInfo.metaData == null) {
            pi.applicationInfo.metaData = new Bundle();
        }
        return pi.applicationInfo.metaData;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // An AssertionError from fail is an Error, so it passes the catch. Only exceptions
            // from the condition or from sleep are wrapped.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work finish, then runs what it handed to the main thread. */
    public static void settle(long millis) {
        try {
            // Real time for worker threads first, then the main looper runs what they posted.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
