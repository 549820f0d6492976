/*
 * Callback for requests whose body is parsed as JSON; onFinish receives a JSONObject.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback;

/**
 * 返回体解析为 JSONObject 后回调（在请求线程上）
 */
public interface HttpCallbackModelListener {
    void onFinish(Object response);

    void onError(Exception e);
}
