/*
 * Gets the Google account name and passes it as the token to CometPassport.thirdSignIn under
 * "google", which also completes a pending guest binding.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Google 登录。
 */
public class GoogleHelper {

	/**
	 * 取得 Google 账号名并用它登录（或绑定，见 CometPassport.guestbinding）
	 */
	public static void getUsername(Activity activity) {
		String accountName = GoogleSignIn.getAccountName(activity);
		CometPassport.model().thirdSignIn(activity, "google", accountName);
	}
}
