/*
 * Callback for requests whose raw body text is delivered unchanged.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback;

/**
 * 返回体按字符串回调（在请求线程上）
 */
public interface HttpCallbackStringListener {
    void onFinish(String response);

    void onError(Exception e);
}
