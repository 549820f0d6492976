/*
 * Answers two permission questions for an activity: which of the manifest's requested permissions
 * are dangerous and so need a runtime grant, and whether any permission in a given set is still
 * ungranted.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查运行时权限。
 */
public class PermissionsChecker {
    private static final String TAG = "SDK PermissionsChecker";
    private final Activity activity;

    public PermissionsChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * manifest 申请的权限中需要运行时授权（dangerous）的那些
     */
    public String[] GetPermissionsList() {
        List<String> list = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                        // PROTECTION_MASK_BASE strips flag bits from protectionLevel, so a
                        // dangerous level with extra flags still compares equal to
                        // PROTECTION_DANGEROUS.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            list.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Permissions the system does not know are skipped rather than failing the
                        // whole list.
                        LogUtil.d(TAG, "unknown permission: " + permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "GetPermissionsList: " + e.getMessage());
        }
        // Returns an empty array when nothing qualifies or the package lookup fails.
        return list.toArray(new String[0]);
    }

    /**
     * 有任何一个权限未授权时返回 true
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing grant; an empty list returns false, meaning nothing is
        // lacking.
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
