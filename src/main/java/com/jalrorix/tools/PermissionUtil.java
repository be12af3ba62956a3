/*
 * Checks and requests Android runtime permissions. checkPermission reports whether every given
 * permission is granted. requestPermission either runs the callback at once or asks the system
 * only for the missing permissions, under REQUEST_CODE. When a request is made, the answer arrives
 * in the activity's onRequestPermissionsResult, so the caller must match REQUEST_CODE there and
 * run its action itself.
 */
package com.jalrorix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static final int REQUEST_CODE = 1001;

    public interface GrantedCallback {
        void action();
    }

    /**
     * @return permissions 是否都已授予
     */
    public static boolean checkPermission(Context context, String... permissions) {
        // With no permissions passed, the loop does not run and the method returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限都已授予时直接执行 callback，否则向系统申请缺少的权限，本次不执行
     */
    public static void requestPermission(Activity activity, GrantedCallback callback, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.action();
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
