package com.raldeto.sdk;

/**
 * 游戏设置给 U8SDK 的监听：SDK 的初始化、登录、登出和其它结果都交给它。
 */
public interface IU8SDKListener {

    /**
     * On success, code is the pool SDK's init code 11, passed through.
     */
    void onInitResult(int code, String msg);

    /** 登录成功：openId 为通行证 uid，token 为会话 sid。 */
    void onLoginResult(String openId, String token);

    /**
     * Also reached when switchLogin falls back to logging out.
     */
    void onLogout();

    /** code 见 U8SDK.CODE_*；池 SDK 的其它回调码（如 1000 商品列表）原样交来。 */
    void onResult(int code, String msg);
}
