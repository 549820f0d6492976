/*
 * Helper screen that asks for the runtime permissions passed in its intent and returns the outcome
 * to the caller through setResult. onRequestPermissionsResult forwards the grant results to
 * SDKTxwyPassport. It then finishes at once, or, for necessary requests still missing a
 * permission, shows a dialog pointing to the app's system settings page. When the user comes back
 * from settings, onResume finishes with a fresh check.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * 申请权限并返回结果：全部授权时 RESULT_OK，否则 RESULT_CANCELED，requestCode 为调用方给的。
 * necessary 为 true 时被拒绝后提示去设置页授权。
 */
public class PermissionsActivity extends FragmentActivity {
    private static final String TAG = "SDK PermissionsActivity";
    /**
     * Internal code for requestPermissions; the caller's requestCode is used only for
     * startActivityForResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "txwy_permissions";
    private static final String EXTRA_SHOW_ALERT = "txwy_show_alert";
    private static final String EXTRA_NECESSARY = "txwy_necessary";

    /** 去了设置页，回来时再检查一次 */
    private boolean openedSettings;

    public static void startActivityForResult(Activity activity, boolean showAlert, boolean necessary,
                                              int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_SHOW_ALERT, showAlert);
        intent.putExtra(EXTRA_NECESSARY, necessary);
        // The result arrives in the caller's onActivityResult with the requestCode given here.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, such as after rotation, so the system prompt is not shown again
        // while one may still be pending.
        if (savedInstanceState == null) {
            // Activity.requestPermissions needs API 23 or higher.
            requestPermissions(getPermissions(), PERMISSION_REQUEST_CODE);
            // 启动时的权限弹框只弹一次
            if (getIntent().getBooleanExtra(EXTRA_SHOW_ALERT, false)) {
                SP.putBoolean(this, Constants.HAS_SHOW_PERMISSIONS_ALERT, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only by the settings button, so the first onResume after creation does not finish
        // the activity.
        if (openedSettings) {
            finishWithResult();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKTxwyPassport.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // A request not marked necessary finishes right away, with RESULT_CANCELED if any
        // permission was denied.
        if (lacksPermissions() && getIntent().getBooleanExtra(EXTRA_NECESSARY, false)) {
            showMissingPermissionDialog();
        } else {
            finishWithResult();
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private boolean lacksPermissions() {
        return new PermissionsChecker(this).lacksPermissions(getPermissions());
    }

    private void finishWithResult() {
        // Checks again instead of using grantResults, so grants made in the settings page also
        // count.
        boolean granted = !lacksPermissions();
        LogUtil.d(TAG, "permissions granted: " + granted);
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private void showMissingPermissionDialog() {
        // Not cancelable, so the user must pick settings or cancel. Cancel finishes at once, and
        // settings finishes through onResume on return.
        new AlertDialog.Builder(this)
                .setMessage(XDHelper.getStringByLocale(this, "PERMISSION_NEEDED"))
                .setCancelable(false)
                .setPositiveButton(XDHelper.getStringByLocale(this, "PERMISSION_SETTINGS"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before leaving so that onResume knows to recheck when the user
                        // returns.
                        openedSettings = true;
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())));
                    }
                })
                .setNegativeButton(XDHelper.getStringByLocale(this, "PERMISSION_CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult();
                    }
                })
                .show();
    }
}
