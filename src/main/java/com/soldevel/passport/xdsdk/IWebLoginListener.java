/*
 * Callbacks for each login link on the login web page, one method per sign-in method with its
 * credentials.
 */
package com.soldevel.passport.xdsdk;

/**
 * 登录网页里各个登录链接的回调
 */
public interface IWebLoginListener {
    void cellphone(String number, String code);

    void googleLogin();

    void twitterLogin();

    void facebookLogin();

    void guestLogin();

    void tokenLogin(int uid, String token);

    void userLogin(String name, String pwd);
}
