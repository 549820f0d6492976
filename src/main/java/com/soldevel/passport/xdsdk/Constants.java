/*
 * Key names for values kept in SP, grouped as app and device identity, the signed-in account,
 * server payment settings, and assorted flags.
 */
package com.soldevel.passport.xdsdk;

/**
 * SP 中保存的键。
 */
public class Constants {
    public static final String APPID = "appid";
    public static final String APPKEY = "appkey";
    public static final String FUID = "fuid";
    /**
     * DEVICEID is created once by setAppInfo and sent in every signed request; CUSTOM_DEVICE_ID is
     * separate and managed by CustomDeviceIdHelper.
     */
    public static final String DEVICEID = "device_id";
    public static final String CUSTOM_DEVICE_ID = "custom_device_id";
    public static final String ADVERTISING_ID = "advertising_id";
    public static final String LANGUAGE = "language";
    /** 池 SDK：首次打开已上报 */
    public static final String POOL_OPEN_REPORTED = "pool_open_reported";

    /**
     * A UID of 0 marks no session; signOut resets UID, SID, USERNAME and LOGIN_MSG together.
     */
    public static final String UID = "uid";
    public static final String SID = "sid";
    public static final String USERNAME = "username";
    public static final String XD_UNAME = "xd_uname";
    public static final String PHONENUMBER = "phonenumber";
    public static final String LOGIN_UNAME = "login_uname";
    public static final String LOGIN_TYPE = "login_type";
    public static final String LOGIN_PASSWORD = "login_password";
    /**
     * Full JSON of the last successful sign-in reply, also parked here while a notice page awaits
     * continuation.
     */
    public static final String LOGIN_MSG = "login_msg";
    public static final String WEGAMES_PLATFORM_UID = "wegames_platform_uid";

    /**
     * These four are written by setAppInfo from a successful appinfo reply.
     */
    public static final String PUBKEY = "pubkey";
    public static final String THIRD_PAY = "third_pay";
    public static final String THIRD_PAY_LEVEL = "third_pay_level";
    public static final String WEB_PAYMENT_LEVEL = "web_payment_level";
    public static final String CAN_REPAYMENT = "can_repayment";

    public static final String STORE_REVIEW = "store_review";
    public static final String STORE_REVIEW_SDK = "store_review_sdk";
    public static final String ROLE_LEVEL = "role_level";
    public static final String FIREBASE_MESSAGE_SWITCH = "firebase_message_switch";
    public static final String HAS_SHOW_PERMISSIONS_ALERT = "has_show_permissions_alert";
}
