/*
 * Wraps Facebook sign-in and sharing in a singleton. doLogin hands the account to
 * CometPassport.thirdSignIn. The feed methods start the Facebook app with a share intent under a
 * private request code. One field holds the pending callback until the host forwards the result to
 * onActivityResult, which reports "success" or "cancel" once and clears it. Instagram sharing
 * reuses the intent builder without result tracking.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.IOException;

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
		// The returned ID goes to thirdSignIn as the token, which binds it to the guest account if
		// a facebook guestbinding is pending.
		String userId = LoginManager.getInstance().logIn(activity);
		CometPassport.model().thirdSignIn(activity, "facebook", userId);
	}

	/** 分享发给 Facebook 应用时的 requestCode，onActivityResult 只认这个 */
	private static final int FEED_REQUEST_CODE = 0xFB01;
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
	private static final String TAG_SHARE = "SDK FacebookHelper";
	/** 等待分享结果的回调，结果到达后清空 */
	private SDKTxwyPassport.feedDelegete feedDelegete;

	public void feedWithLink(Activity ctx, String msg, String link, SDKTxwyPassport.feedDelegete delegete) {
		LogUtil.d(TAG_SHARE, "feedWithLink: " + link);
		// A missing app is reported to the callback at once, and no pending callback is stored.
		if (noFacebook(ctx, delegete)) {
			return;
		}
		Intent intent = ShareHelper.shareIntent(FACEBOOK_PACKAGE, link, null);
		if (!TextUtils.isEmpty(msg)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, msg);
		}
		startFeed(ctx, intent, delegete);
	}

	public void feedWithImage(Activity ctx, Bitmap image, SDKTxwyPassport.feedDelegete delegete) {
		LogUtil.d(TAG_SHARE, "feedWithImage");
		if (noFacebook(ctx, delegete)) {
			return;
		}
		try {
			startFeed(ctx, ShareHelper.shareIntent(FACEBOOK_PACKAGE, null, ShareHelper.getImgUri(ctx, image)), delegete);
		} catch (IOException e) {
			LogUtil.e(TAG_SHARE, "feedWithImage: " + e.getMessage());
			// Image-file failures reach the callback as the exception message, or "null" when
			// there is none, through String.valueOf.
			delegete.txwyDidFeed(String.valueOf(e.getMessage()));
		}
	}

	/**
	 * 图片分享给 Instagram 应用；没有回调，未安装时提示 MSG_SHARED_ERROR
	 */
	public static void instagramFeed(Activity ctx, Bitmap image) {
		LogUtil.d(TAG_SHARE, "instagramFeed");
		if (!Utils.isInstalled(ctx, INSTAGRAM_PACKAGE)) {
			XDHelper.showToastByLocale(ctx, "MSG_SHARED_ERROR");
			return;
		}
		try {
			ctx.startActivity(ShareHelper.shareIntent(INSTAGRAM_PACKAGE, null, ShareHelper.getImgUri(ctx, image)));
		} catch (IOException e) {
			LogUtil.e(TAG_SHARE, "instagramFeed: " + e.getMessage());
		}
	}

	/**
	 * 分享的结果：只处理自己的 requestCode，告诉回调 "success" 或 "cancel"
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Returns false for other codes so the host can pass the result to other handlers.
		if (requestCode != FEED_REQUEST_CODE) {
			return false;
		}
		// Cleared before the call, so a second result with this code only returns true.
		SDKTxwyPassport.feedDelegete delegete = feedDelegete;
		feedDelegete = null;
		if (delegete != null) {
			delegete.txwyDidFeed(resultCode == Activity.RESULT_OK ? "success" : "cancel");
		}
		return true;
	}

	/** Facebook 应用未安装时告诉回调，返回 true */
	private boolean noFacebook(Activity ctx, SDKTxwyPassport.feedDelegete delegete) {
		if (Utils.isInstalled(ctx, FACEBOOK_PACKAGE)) {
			return false;
		}
		LogUtil.d(TAG_SHARE, "facebook not installed");
		delegete.txwyDidFeed(XDHelper.getStringByLocale(ctx, "MSG_SHARED_ERROR"));
		return true;
	}

	private void startFeed(Activity ctx, Intent intent, SDKTxwyPassport.feedDelegete delegete) {
		// Only one share is tracked: starting another before a result arrives replaces the earlier
		// callback, which is then never called.
		feedDelegete = delegete;
		ctx.startActivityForResult(intent, FEED_REQUEST_CODE);
	}
}
