package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.FragmentActivity;

/**
 * 登录界面。
 */
public class XDWayLoginActivity extends FragmentActivity {
    /** 排队结束后为 true，再次执行上一次的登录 */
    public static boolean isFromQueue = false;
}
