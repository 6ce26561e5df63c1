/*
 * Checks one runtime permission and either runs a callback at once or starts the system request.
 */
package com.talrotix.vivi.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

    /**
     * Runs the callback when the permission is held; otherwise asks the user for it.
     */
    public static void checkAndRequestPermission(Activity activity, String permission, int requestCode,
                                                 PermissionRequestSuccessCallBack callBack) {
        // When the permission is missing, the callback does not run. The user's answer arrives in
        // the activity's onRequestPermissionsResult under requestCode, and the activity must
        // handle it there.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.onHasPermission();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
