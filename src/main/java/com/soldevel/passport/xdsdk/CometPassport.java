package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;

/**
 * Passport 登录：与 passport 服务器之间的登录、会话和绑定。
 */
public class CometPassport {
	public static final String SDK_Ver = "4.0.0";

	private static CometPassport instance;

	private CometPassport() {
	}

	public static synchronized CometPassport model() {
		if (instance == null) {
			instance = new CometPassport();
		}
		return instance;
	}

	public void setAppInfo(Activity ctx, String appId, String appKey, String fuid) {
		throw new UnsupportedOperationException("part B");
	}

	public void showSignIn(Activity act, SDKTxwyPassport.SignInDelegete delegete, boolean reviewMode) {
		throw new UnsupportedOperationException("part B");
	}

	public void signWithGuest(Activity act, String verifycode, String extra) {
		throw new UnsupportedOperationException("part B");
	}

	public void signIn(Activity act, String uname, String password, String thirdPlatform, String thirdToken,
			int bindUid, String savePassword) {
		throw new UnsupportedOperationException("part B");
	}

	public void signInWithPhoneNumber(Activity act, String number, String code) {
		throw new UnsupportedOperationException("part B");
	}

	public void autoSignin(Activity act, String platform, int uid, String token) {
		throw new UnsupportedOperationException("part B");
	}

	public void setIVerifyListener(IVerifyListener listener) {
		throw new UnsupportedOperationException("part B");
	}

	public void loginCallback(Activity act) {
		throw new UnsupportedOperationException("part B");
	}

	public void loginSuccess(Activity act, String msg) {
		throw new UnsupportedOperationException("part B");
	}

	public void signOut(Activity act) {
		throw new UnsupportedOperationException("part B");
	}

	public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
		throw new UnsupportedOperationException("part B");
	}

	public void iLikeWithSvrID(Activity ctx, String svrId, String nickname) {
		throw new UnsupportedOperationException("part B");
	}

	public void userControllerGlink() {
		throw new UnsupportedOperationException("part B");
	}

	public static void guestbinding(Activity act, String type) {
		throw new UnsupportedOperationException("part B");
	}

	public static void exist() {
		throw new UnsupportedOperationException("part B");
	}
}
