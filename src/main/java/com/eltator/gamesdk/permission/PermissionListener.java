/*
 * Single-method callback interface; implementers receive onAllPermissionGranted with no arguments.
 */
package com.eltator.gamesdk.permission;

public interface PermissionListener {
    void onAllPermissionGranted();
}
