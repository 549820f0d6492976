/*
 * Mutable holder for the signed-in account's user ID, session ID and name, built by
 * CometPassport.getPassportInfo.
 */
package com.soldevel.passport.sdk;

/**
 * 当前登录的账号
 */
public class SDKTxwyPassportInfo {
    public int uid;
    public String sid;
    public String uname;

    public SDKTxwyPassportInfo(int uid, String sid, String uname) {
        this.uid = uid;
        this.sid = sid;
        this.uname = uname;
    }
}
