/*
 * Abstract base with no state or behaviour that declares the user-plugin operations a concrete
 * plugin must implement, among them login, logout, role-data submission, event tracking and
 * function calls.
 */
package com.raldeto.sdk;

import java.util.Map;

/**
 * U8 用户插件的基类。
 */
public abstract class U8UserAdapter {

    public abstract void setupWithParams(String params);

    public abstract void login();

    public abstract void switchLogin();

    public abstract void logout();

    public abstract void exit();

    public abstract void submitExtraData(UserExtraData data);

    public abstract void trackEvent(ReportParams params);

    public abstract boolean isSupportMethod(String method);

    public abstract void showAccountCenter();

    public abstract void callFunc(String func, Map params);

    public abstract String getGameSubKey();
}
