/*
 * Adapts the U8 user interface onto the XinDongSDK singleton. The constructor initializes that SDK
 * with the U8 SDK parameters. Each overridden call forwards straight to the matching XinDongSDK
 * method, passing the stored activity only where the SDK call takes one (login and trackEvent).
 */
package com.raldeto.sdk;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

public class XinDongUser extends U8UserAdapter {
    private FragmentActivity context;
    private String[] supportedMethods = {"login", "switchLogin", "logout", "exit"};
    public XinDongUser(FragmentActivity context) {
        this.context = context;
        // Initialization happens at construction, so the SDK is set up before any forwarded call
        // made through this adapter.
        XinDongSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void setupWithParams(String params) {
        XinDongSDK.getInstance().setupWithParams(params);
    }

    @Override
    public void login() {
        XinDongSDK.getInstance().login(context);
    }

    @Override
    public void switchLogin() {
        XinDongSDK.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        XinDongSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        XinDongSDK.getInstance().exitSDK();
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        XinDongSDK.getInstance().submitExtraData(data);
    }

    @Override
    public void trackEvent(ReportParams params) {
        XinDongSDK.getInstance().trackEvent(context,params);
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Reports every method name as supported, whatever is passed in.
        return true;
    }

    @Override
    public void showAccountCenter() {
        XinDongSDK.getInstance().showAccountCenter();
    }

    @Override
    public void callFunc(String func, Map params) {
        XinDongSDK.getInstance().callFunc(func,params);
    }

    @Override
    public String getGameSubKey() {
        return XinDongSDK.getInstance().getGameSubKey();
    }
}
