/*
 * Builds the platform layer when the activity is created, then forwards every lifecycle,
 * new-intent, configuration, activity-result and permission callback to PoolSdkHelper, calling the
 * superclass first each time. onCreate fixes an order. YAPlatform's resource directory is set
 * first, then the listener is registered, then U8SDK.init loads the config and stores this
 * activity, and only after that is the user plugin built. Anything the plugin reaches through
 * U8SDK therefore finds a context and parameters. The game engine reaches the plugin through
 * getUserPlugin and file downloads through startDownload, while SDK results that arrive at the
 * listener are only logged.
 */
package com.raldeto.king;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.raldeto.sdk.IU8SDKListener;
import com.raldeto.sdk.U8SDK;
import com.raldeto.sdk.XinDongUser;
import com.raldeto.util.CommonUtil;
import com.raldeto.util.DownloadUtil;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import java.io.File;

/**
 * 游戏的启动 Activity：建立 U8SDK 与用户插件（由它带起池 SDK 和通行证 SDK），把生命周期交给池 SDK。
 * 游戏引擎不在此重建，SDK 交给游戏的结果记入日志。
 */
public class MainActivity extends FragmentActivity {
    /**
     * Null until onCreate has run, so getUserPlugin returns null before that.
     */
    private XinDongUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because YAPlatform resolves every resource path against it; a files directory
        // F gives F/game.
        YAPlatform.gameDir = new File(getFilesDir(), "game").getPath();
        // Registered before init and before the plugin exists, because U8SDK hands each result to
        // this listener without a null check, so a result arriving with no listener set would
        // throw.
        U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
            @Override
            public void onInitResult(int code, String msg) {
                Log.i(CommonUtil.GAME_TAG, String.format("game told: init code=%d msg=%s", code, msg));
            }

            @Override
            public void onLoginResult(String openId, String token) {
                Log.i(CommonUtil.GAME_TAG, String.format("game told: login openId=%s token=%s", openId, token));
            }

            @Override
            public void onLogout() {
                Log.i(CommonUtil.GAME_TAG, "game told: logout");
            }

            @Override
            public void onResult(int code, String msg) {
                Log.i(CommonUtil.GAME_TAG, String.format("game told: result code=%d msg=%s", code, msg));
            }
        });
        // Loads developer_config.properties and keeps this activity as the context that XinDongSDK
        // later passes to the pool SDK.
        U8SDK.getInstance().init(this);
        user = new XinDongUser(this);
    }

    /** 游戏引擎经它调用用户插件 */
    public XinDongUser getUserPlugin() {
        return user;
    }

    /**
     * The download result is only logged and never returned to the caller; whether this call
     * blocks is decided by DownloadUtil.
     */
    public void startDownload(String url, String dir) {
        boolean isDownloadSuccess = DownloadUtil.download(url, dir);
        Log.i(CommonUtil.GAME_TAG, String.format("startDownload %s into %s: %b", url, dir, isDownloadSuccess));
    }

    /**
     * Each override from here down has the same shape: super first, then the PoolSdkHelper method
     * of the same name with the same arguments.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PoolSdkHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PoolSdkHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PoolSdkHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PoolSdkHelper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PoolSdkHelper.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PoolSdkHelper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PoolSdkHelper.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PoolSdkHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PoolSdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PoolSdkHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
