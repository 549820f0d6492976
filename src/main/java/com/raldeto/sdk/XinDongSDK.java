package com.raldeto.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 通过 PoolSdkHelper 完成 XinDongUser 的各项调用。
 */
public class XinDongSDK {
    private static XinDongSDK instance;

    private XinDongSDK() {
    }

    public static XinDongSDK getInstance() {
        if (instance == null) {
            instance = new XinDongSDK();
        }
        return instance;
    }

    public void initSDK(SDKParams params) {
        throw new UnsupportedOperationException("part F");
    }

    public void setupWithParams(String params) {
        throw new UnsupportedOperationException("part F");
    }

    public void login(Activity activity) {
        throw new UnsupportedOperationException("part F");
    }

    public void switchLogin() {
        throw new UnsupportedOperationException("part F");
    }

    public void logout() {
        throw new UnsupportedOperationException("part F");
    }

    public void exitSDK() {
        throw new UnsupportedOperationException("part F");
    }

    public void submitExtraData(UserExtraData data) {
        throw new UnsupportedOperationException("part F");
    }

    public void trackEvent(Context context, ReportParams params) {
        throw new UnsupportedOperationException("part F");
    }

    public void showAccountCenter() {
        throw new UnsupportedOperationException("part F");
    }

    public void callFunc(String func, Map params) {
        throw new UnsupportedOperationException("part F");
    }

    public String getGameSubKey() {
        throw new UnsupportedOperationException("part F");
    }
}
