package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.login.LoginManager;
import com.soldevel.passport.sdk.SDKTxwyPassport;

/**
 * Facebook 登录与分享。
 */
public class FacebookHelper {
	/** 为 true 时表示当前的 Facebook 授权用于登录 */
	public static boolean islogin = false;

	private static FacebookHelper instance;

	private FacebookHelper() {
	}

	public static synchronized FacebookHelper model() {
		if (instance == null) {
			instance = new FacebookHelper();
		}
		return instance;
	}

	/**
	 * 取得 Facebook 账号并用它登录（或绑定，见 CometPassport.guestbinding）
	 */
	public void doLogin(Activity activity) {
		String userId = LoginManager.getInstance().logIn(activity);
		CometPassport.model().thirdSignIn(activity, "facebook", userId);
	}

	public void feedWithLink(Activity ctx, String msg, String link, SDKTxwyPassport.feedDelegete delegete) {
		throw new UnsupportedOperationException("part D");
	}

	public void feedWithImage(Activity ctx, Bitmap image, SDKTxwyPassport.feedDelegete delegete) {
		throw new UnsupportedOperationException("part D");
	}

	public static void instagramFeed(Activity ctx, Bitmap image) {
		throw new UnsupportedOperationException("part D");
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException("part D");
	}
}
