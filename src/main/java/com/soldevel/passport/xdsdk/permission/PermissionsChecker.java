package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;

/**
 * 检查运行时权限。
 */
public class PermissionsChecker {

    public PermissionsChecker(Activity activity) {
        throw new UnsupportedOperationException("part D");
    }

    public String[] GetPermissionsList() {
        throw new UnsupportedOperationException("part D");
    }

    public boolean lacksPermissions(String... permissions) {
        throw new UnsupportedOperationException("part D");
    }
}
