package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * 申请权限并返回结果。
 */
public class PermissionsActivity extends FragmentActivity {

    public static void startActivityForResult(Activity activity, boolean showAlert, boolean necessary,
                                              int requestCode, String... permissions) {
        throw new UnsupportedOperationException("part D");
    }
}
