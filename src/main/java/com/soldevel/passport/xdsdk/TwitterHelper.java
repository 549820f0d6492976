/*
 * Lazily created singleton that signs in with Twitter: the user id from TwitterCore is passed to
 * CometPassport's third-party sign-in under the name twitter.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.twitter.sdk.android.core.TwitterCore;

/**
 * Twitter 登录。
 */
public class TwitterHelper {
	private static TwitterHelper instance;

	private TwitterHelper() {
	}

	public static synchronized TwitterHelper getInstance() {
		if (instance == null) {
			instance = new TwitterHelper();
		}
		return instance;
	}

	/**
	 * 取得 Twitter 账号并用它登录（或绑定，见 CometPassport.guestbinding）
	 */
	public void login(Activity activity) {
		String userId = TwitterCore.getInstance().logIn(activity);
		CometPassport.model().thirdSignIn(activity, "twitter", userId);
	}
}
