/*
 * Registered through CometPassport.setIVerifyListener; only the latest registration receives
 * requests.
 */
package com.soldevel.passport.xdsdk;

/**
 * 验证码回调：服务器要求验证码时 requestVerifyCode(true)，验证码页提交时 submit(code)
 */
public interface IVerifyListener {
    void submit(String verifycode);

    void requestVerifyCode(boolean requestVerifycode);
}
