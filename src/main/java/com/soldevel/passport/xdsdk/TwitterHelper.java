package com.soldevel.passport.xdsdk;

import android.app.Activity;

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

	public void login(Activity activity) {
		throw new UnsupportedOperationException("part B");
	}
}
