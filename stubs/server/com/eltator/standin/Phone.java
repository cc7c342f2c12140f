/*
 * Stand-in for a phone (a device, not rebuilt): it runs the H5 shell under Robolectric against the stand-in server.
 * It starts the server with one gift bag and two notices, points the host setting at it, gives the phone a number
 * and WeChat/Alipay, launches EltatorH5InitActivity as a launcher would (granting what it asks for), then reads
 * commands from standard input and prints the screen after each:
 *   tap ID|TEXT (the rest of the line), type ID TEXT, back, js NAME [ARG], wait SECONDS, quit   (end of input ends the run)
 * Run it with: bash stubs/phone [deep-link]
 */
package com.eltator.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eltator.mobile.activity.EltatorH5GameActivity;
import com.eltator.mobile.activity.EltatorH5InitActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    private Activity mActivity;
    private ShadowActivity.IntentForResult mPendingResult;
    private int mToasts;
    private int mLogs;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("phone.link", args[0]);
        }
        org.junit.runner.Result result = JUnitCore.runClasses(Phone.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer().start();
        System.out.println("stand-in server at " + server.url());
        server.gifts.add("新手礼包");
        server.notices.add("停机维护");
        server.notices.add("新服开启");
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putString("ELTATOR_APPID", server.appId);
        pi.applicationInfo.metaData.putString("ELTATOR_APPKEY", server.appKey);
        pi.applicationInfo.metaData.putString("ELTATOR_HOST", server.url());
        pi.applicationInfo.metaData.putString("ONELOGIN_APPID", "phone-onelogin");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
        for (String pkg : new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }

        String link = System.getProperty("phone.link");
        Intent launch = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        mActivity = Robolectric.buildActivity(EltatorH5InitActivity.class, launch).setup().get();
        if (shadowOf(mActivity).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(mActivity).getLastRequestedPermission().requestedPermissions;
            System.out.println("permission asked and granted: " + String.join(", ", asked));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            // The zero-filled array means every permission comes back granted, and the request
            // code is fixed at 1. On Android, the user decides, and the code the activity passed
            // to requestPermissions is returned.
            mActivity.onRequestPermissionsResult(1, asked, granted);
        }
        settle();
        print();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // tap takes the rest of the line: a text may hold spaces
            String[] words = line.split("\\s+", line.startsWith("tap ") ? 2 : 3);
            if (words[0].equals("quit")) {
                break;
            }
            try {
                command(words);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            print();
        }
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "tap":
                find(words[1]).performClick();
                break;
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                back();
                break;
            case "js":
                Object bridge = shadowOf(webView()).getJavascriptInterface("eltator");
                if (words.length > 2) {
                    bridge.getClass().getMethod(words[1], String.class).invoke(bridge, words[2]);
                } else {
                    bridge.getClass().getMethod(words[1]).invoke(bridge);
                }
                break;
            case "wait":
                for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                    // Each second moves the paused main looper's clock forward instead of waiting
                    // in real time, so delayed main-thread work runs at once.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    settle();
                }
                break;
            default:
                System.out.println("! commands: tap ID, type ID TEXT, back, js NAME [ARG], wait SECONDS, quit");
        }
    }

    // returns from a page opened for a result, else the top window's back key, else the activity's
    private void back() {
        if (mPendingResult != null) {
            System.out.println("back from " + mPendingResult.intent.getComponent().getClassName());
            // A page opened for a result always comes back cancelled with no data, whatever it
            // would answer on a device.
            shadowOf(mActivity).receiveResult(mPendingResult.intent, Activity.RESULT_CANCELED, null);
            mPendingResult = null;
            return;
        }
        List<View> windows = windows();
        View top = windows.get(windows.size() - 1);
        if (top != mActivity.getWindow().getDecorView()) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            mActivity.onBackPressed();
        }
    }

    // the view with this id name (or text), in the top-most window that has it
    private View find(String name) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), name);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (name.equals(idName(view)) || view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // runs the main thread while workers answer; starts the game activity when the shell asks for it
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            // Workers get real time only in these 20 ms sleeps. The loop ends after 30 quiet
            // rounds, about 0.6 s, so a slower reply shows only after a later command.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity shadow = shadowOf(mActivity);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult != null && forResult.intent.getComponent() != null) {
                mPendingResult = forResult;
            }
            Intent started = shadow.getNextStartedActivity();
            if (started == null) {
                continue;
            }
            String target = started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
            System.out.println("started: " + target + " " + extras(started));
            // Only the game activity is actually built; any other started intent is printed and
            // dropped, where a device would open it.
            if (EltatorH5GameActivity.class.getName().equals(target)) {
                // The previous activity gets no pause or stop, unlike on a device, and later
                // commands act on the new one alone.
                mActivity = Robolectric.buildActivity(EltatorH5GameActivity.class, started).setup().get();
                mPendingResult = null;
            }
            i = 0;
        }
    }

    private static String extras(Intent intent) {
        StringBuilder builder = new StringBuilder(intent.getDataString() == null ? "" : intent.getDataString());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                builder.append(' ').append(key).append('=').append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
            }
        }
        return builder.toString();
    }

    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View view : (List<View>) views.get(instance)) {
                if (view.isShown() && (view == mActivity.getWindow().getDecorView() || unwrap(view.getContext()) == mActivity)) {
                    shown.add(view);
                }
            }
            return shown;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Context unwrap(Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private WebView webView() {
        return (WebView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String idName(View view) {
        try {
            return view.getId() == View.NO_ID || !mActivity.getPackageName().equals(view.getResources().getResourcePackageName(view.getId()))
                    ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (id != null || text != null && !text.isEmpty()) {
            out.append("  ").append(id == null ? "-" : id).append(" (").append(view.getClass().getSimpleName()).append(')');
            if (text != null) {
                out.append(" \"").append(text).append('"');
            }
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void print() {
        StringBuilder out = new StringBuilder("==== " + mActivity.getClass().getSimpleName() + (mActivity.isFinishing() ? " (finished)" : "") + " ====\n");
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            out.append("[window ").append(i + 1).append("]\n");
            print(windows.get(i), out);
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (mActivity instanceof EltatorH5GameActivity) {
            out.append("webview: ").append(shadowOf(webView()).getLastLoadedUrl()).append('\n');
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("h5sdk");
        for (int i = mLogs; i < logs.size(); i++) {
            if (logs.get(i).msg.startsWith("callback ")) {
                out.append("sdk ").append(logs.get(i).msg).append('\n');
            }
        }
        mLogs = logs.size();
        System.out.print(out);
    }
}
