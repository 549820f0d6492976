package com.soldevel.passport.model;

import android.support.v4.app.FragmentActivity;

/**
 * SDK 的网页界面（用户中心、问题反馈、第三方支付、跳转地址）。
 */
public class MainActivity extends FragmentActivity {
}
