package com.soldevel.passport.xdsdk;

import android.app.Activity;

/**
 * Google 登录。
 */
public class GoogleHelper {

	public static void getUsername(Activity activity) {
		throw new UnsupportedOperationException("part B");
	}
}
