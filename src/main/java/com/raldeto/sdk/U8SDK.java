/*
 * Process-wide singleton that loads developer_config.properties from the app assets in init and
 * relays SDK results to the one listener the game registers. getContext and getSDKParams return
 * null until init has run. setSDKListener must come before any result arrives, since every on*
 * method calls the listener directly. If the asset cannot be opened or read, the error is logged
 * and an empty parameter set is kept.
 */
package com.raldeto.sdk;

import android.app.Activity;
import android.util.Log;

import com.raldeto.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * U8 聚合层入口：读取 developer_config.properties，把 SDK 的结果交给游戏设置的监听。
 */
public class U8SDK {
    /**
     * Codes passed to onResult: login failure, exit confirmed, and a value returned by callFunc.
     */
    public static final int CODE_LOGIN_FAIL = 5;
    public static final int CODE_EXIT = 6;
    public static final int CODE_FUNC_RESULT = 7;

    private static U8SDK instance;
    private Activity context;
    private SDKParams developInfo;
    /**
     * Each setSDKListener call replaces it, so only the latest listener receives results.
     */
    private IU8SDKListener listener;

    private U8SDK() {
    }

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void init(Activity context) {
        this.context = context;
        Properties configs = new Properties();
        try (InputStream in = context.getAssets().open("developer_config.properties")) {
            configs.load(in);
        } catch (IOException e) {
            Log.e(CommonUtil.GAME_TAG, "load developer_config.properties failed", e);
        }
        developInfo = new SDKParams(configs);
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return developInfo;
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    public void onInitResult(int code, String msg) {
        listener.onInitResult(code, msg);
    }

    public void onLoginResult(String openId, String token) {
        listener.onLoginResult(openId, token);
    }

    public void onLogout() {
        listener.onLogout();
    }

    public void onResult(int code, String msg) {
        listener.onResult(code, msg);
    }
}
