/*
 * Asks at runtime for the permissions in PERMISSIONS and keeps asking until they are granted. init
 * requests only the missing ones with REQUEST_CODE. onRequestPermissionsResult then either reports
 * success to the listener or sends the user to this app's settings page with SETTINGS_CODE. When
 * that page returns, onActivityForResult calls init again. The host activity must forward both of
 * its result callbacks here, or the loop stops.
 */
package com.eltator.gamesdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 请求码 1; 被拒绝时打开应用设置页, 返回后再次请求
 */
public class PermissionManager {

    public static final int REQUEST_CODE = 1;
    private static final int SETTINGS_CODE = 2;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private static final PermissionManager sManager = new PermissionManager();

    public static PermissionManager getDefault() {
        return sManager;
    }

    public void init(Activity activity) {
        List<String> missing = missing(activity);
        if (!missing.isEmpty()) {
            // Activity.requestPermissions and checkSelfPermission exist from API level 23 on.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public boolean isNeedrequestPermissons(Activity activity) {
        return !missing(activity).isEmpty();
    }

    private List<String> missing(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Decides from a fresh permission check rather than from grantResults, so a permission
        // granted by any route counts.
        if (!isNeedrequestPermissons(activity)) {
            listener.onAllPermissionGranted();
        } else {
            // The settings page is opened for this package and its return is recognized by
            // SETTINGS_CODE.
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)), SETTINGS_CODE);
        }
    }

    public void onActivityForResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any request code other than SETTINGS_CODE is ignored, and resultCode plays no part.
        if (requestCode == SETTINGS_CODE) {
            init(activity);
        }
    }

    // 不持有 Activity, 没有要释放的
    public void onDestroy() {
    }
}
