/*
 * Reports whether any of the given runtime permissions is still denied, checking each with
 * ContextCompat.checkSelfPermission against the application context.
 */
package com.soltedex.dogblood.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 如果有一个权限未授权（未授权=True）,返回true
     * @param permissions 需要获取权限
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回某个权限未授权（未授权=True，已授权=False）
     * @param permission 权限
     */
    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

}
