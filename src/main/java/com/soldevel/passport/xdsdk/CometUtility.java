/*
 * Static helpers for an Android login and payment SDK: URL encoding, MD5 and HMAC-SHA1 request
 * signatures, device fields added to query strings, web pages shown in a WebViewsShow fragment,
 * language choice, a payment-method dialog, and checks of the app's main OBB expansion file. A web
 * request is built in steps: app fields form a query string, setPost appends device fields,
 * getSig(String, String) signs the result, and the signed URL goes into a Bundle under "url" for
 * webView. State is shared through the public static fields here, through SP preferences (read for
 * app id, key, device id and language; written by setLanguage and googleLogin) and through
 * CometOptions (lang, m_payment_delegete).
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CometUtility {
	private static final String TAG = "SDK CometUtility";

	/**
	 * Written by the cellphone callback in openPhoneNumberHtml just before phone sign-in, so any
	 * code in the process can read the last number and code sent from the web page.
	 */
	public static String tempPhoneNumber = "";
	public static String tempCode = "";

	/**
	 * Null or empty input gives "". Other input is form-encoded as UTF-8, so "a b&c" becomes
	 * "a+b%26c". If the charset is rejected, the input comes back unchanged; any other exception
	 * gives "".
	 */
	public static String urlencode(String keyword) {
		try {
			if (keyword == null || keyword.length() == 0) {
				return "";
			} else {
				return java.net.URLEncoder.encode(keyword, "UTF-8");
			}

		} catch (UnsupportedEncodingException e) {
			return keyword;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reverses urlencode, so "a+b%26c" becomes "a b&c". A malformed escape such as "%zz" makes
	 * URLDecoder throw IllegalArgumentException, which falls to the general catch and returns "".
	 */
	public static String urldecode(String keyword) {
		try {
			if (keyword == null || keyword.length() == 0) {
				return "";
			} else {
				return java.net.URLDecoder.decode(keyword, "UTF-8");
			}

		} catch (UnsupportedEncodingException e) {
			return keyword;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The fields are joined with "|" and a fixed suffix, and that string is MD5-hashed. The
	 * timestamp is appended in decimal to the 32-character hex result, and the whole is hashed
	 * again. The ctx argument takes no part in the result.
	 */
	public static String getBugReportSig(Context ctx, String svrId, String nickname, long timestamp, String appid, String uid, String uname) {

		String key = appid + "|" + svrId + "|" + uid + "|" + uname + "|" + nickname + "|sHtsFhdssDF";
		return md5(md5(key) + timestamp);
	}

	/**
	 * The string "appid=..&time=..&ver=.." is URL-encoded as a whole before signing, so "=" and
	 * "&" become %3D and %26 inside the HMAC input. The key is the 32 hex characters of
	 * md5(md5(appKey) + fixed suffix), taken as UTF-8 bytes. Base64.DEFAULT ends its output with a
	 * newline, which trim removes. The last encoding turns "+", "/" and "=" into escapes so the
	 * value fits in a query. Any crypto or charset error gives "".
	 */
	public static String getSig(long timestamp, String m_appid, String m_appKey) {
		String s = String.format(Locale.CHINESE, "appid=%s&time=%d&ver=%d", m_appid, timestamp, CometOptions.version);

		String escapeUtf8;

		try {
			escapeUtf8 = URLEncoder.encode(s, "UTF-8");

			String appkey = md5(md5(m_appKey) + "dGjrdfdd");

			SecretKeySpec key = new SecretKeySpec((appkey).getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);

			byte[] bytes = mac.doFinal(escapeUtf8.getBytes("UTF-8"));
			final String tmp = Base64.encodeToString(bytes, Base64.DEFAULT);
			return URLEncoder.encode(tmp.trim(), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Returns the digest as 32 lowercase hex characters. Each byte below 0x10 gets a leading zero,
	 * so 0x0a becomes "0a" and not "a". A null argument throws NullPointerException from getBytes.
	 */
	public static String md5(final String string) {
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * Unlike the timestamp overload, this one URL-decodes its input first, so the HMAC covers the
	 * decoded query text. The key derivation and output encoding are the same as in the other
	 * overload. A malformed "%" escape throws IllegalArgumentException, which is not caught here.
	 * openPhoneNumberHtml calls this on the post string after setPost.
	 */
	public static String getSig(String url, String m_appKey) {
		String escapeUtf8;

		try {
			escapeUtf8 = URLDecoder.decode(url, "UTF-8");

			String appkey = md5(md5(m_appKey) + "dGjrdfdd");

			SecretKeySpec key = new SecretKeySpec((appkey).getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);

			byte[] bytes = mac.doFinal(escapeUtf8.getBytes("UTF-8"));
			final String tmp = Base64.encodeToString(bytes, Base64.DEFAULT);
			return URLEncoder.encode(tmp.trim(), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * The secret is appended to the still-encoded post, the result is decoded, and MD5 is taken of
	 * it. MD5 hex contains only 0-9 and a-f, so the final URL encoding returns it unchanged.
	 */
	public static String getWegamesSig(String post, String secret) {

		String s = post + secret;
		// 在post串后拼接secret，解码后做md5得到sig
		try {
			s = java.net.URLDecoder.decode(s, "UTF-8");
			String sign = md5(s);

			return java.net.URLEncoder.encode(sign.trim(), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Returns the manifest versionName, or "" if the package manager cannot find this package.
	 */
	public static String getVersion(Activity ctx) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns the manifest versionCode, or 0 on lookup failure. Both OBB checks build the
	 * expansion file name from this value, so a 0 would make them look for main.0.<package>.obb.
	 */
	public static int getVersionCode(Activity ctx) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The label CharSequence is cast to String. Returns "" only when the package lookup fails.
	 */
	public static String getApplicationLabel(Activity activity) {
		try {
			PackageInfo packageinfo = null;
			packageinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return (String) activity.getPackageManager().getApplicationLabel(packageinfo.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Appends device and app fields to an existing query string. fbl is "width_height" in pixels,
	 * for example "1080_1920". men is always 0 and sys is always "android". The stored language is
	 * encoded and then decoded again before formatting, so l= carries the raw stored value, for
	 * example "kr". Locale.CHINESE keeps %d digits in ASCII whatever the device locale.
	 */
	public static String setPost(Activity ctx, String post) {

		DisplayMetrics displayMetrics = new DisplayMetrics();

		ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		String fbl = String.format(Locale.CHINESE, "%d_%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
		String os = String.format(Locale.CHINESE, "%s(%s)", Build.VERSION.RELEASE, Build.VERSION.CODENAME);
		String dev = String.format(Locale.CHINESE, "%s", Build.MODEL);
		String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);

		String appver = String.format(Locale.CHINESE, "%s", getVersion(ctx));
		String buildnumber = String.format(Locale.CHINESE, "%s", getVersionCode(ctx));
		String advertising_id = SP.getString(ctx, Constants.ADVERTISING_ID, "");
		String platform = XDHelper.getThirdParty(ctx, "txwysdk_game_platform_name").toLowerCase();
		String language = urlencode(SP.getString(ctx, Constants.LANGUAGE, ""));
		String guid = SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");

		return String.format(Locale.CHINESE, "%s&fbl=%s&os=%s&dev=%s&cpu=%s&men=%s&appver=%s&buildnumber=%s&sys=%s&adid=%s&platform=%s&l=%s&guid=%s", post, urlencode(fbl),
				urlencode(os), urlencode(dev), urlencode(cpu), 0, urlencode(appver), urlencode(buildnumber), urlencode("android"), urlencode(advertising_id), urlencode(platform),
				urldecode(language), urlencode(guid));
	}

	/**
	 * For schemes starting with "file", the intent names a specific browser activity by class.
	 * Other schemes keep the BROWSABLE category, which was already added above. The activity
	 * starts only when resolveActivity finds a handler, so a missing handler does nothing and
	 * throws no ActivityNotFoundException. A null uri throws at getScheme.
	 */
	public static void startBrower(Activity context, Uri uri) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.BROWSABLE");
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean isFileScheme = false;
		String scheme = uri.getScheme();
		if (scheme != null && scheme.startsWith("file")) {
			isFileScheme = true;
		}
		if (isFileScheme) {
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		} else {
			intent.addCategory("android.intent.category.BROWSABLE");
		}
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Takes the SHA-1 digest of the first signing certificate, Base64-encoded and trimmed. The
	 * return inside the loop means later signatures are never read. An empty signature array or a
	 * lookup or digest error gives "".
	 */
	public static final String getHashKey(final Activity ctx) {
		try {
			Log.i("bundleID", ctx.getPackageName());
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("facebook", e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e("facebook", e.getLocalizedMessage());
		}
		return "";
	}

	/**
	 * Returns the value stored under Constants.PUBKEY, or "" if none has been stored.
	 */
	public static String getIABPubkey(Activity ctx) {
		String pubkey = SP.getString(ctx, Constants.PUBKEY, "");
		return pubkey;
	}

	/**
	 * The last fallback in setLanguage, used when neither the argument nor the config default
	 * gives a language.
	 */
	public static String defaultLocale = "en";

	/**
	 * Replaces whatever is in the container with id "fl_content" (resolved by name at runtime)
	 * with a new WebViewsShow that gets the bundle as arguments. addToBackStack lets Back pop the
	 * page. commit is asynchronous and throws IllegalStateException if it runs after the activity
	 * has saved its state.
	 */
	public static void webView(FragmentActivity ctx, final Bundle bundle) {
		FragmentManager fm = ctx.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		WebViewsShow webShow = new WebViewsShow();
		webShow.setArguments(bundle);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Same transaction as the two-argument overload, with the justWebview flag passed to the
	 * fragment constructor.
	 */
	public static void webView(FragmentActivity ctx, final Bundle bundle, boolean justWebview) {
		FragmentManager fm = ctx.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		WebViewsShow webShow = new WebViewsShow(justWebview);
		webShow.setArguments(bundle);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * A null listener falls back to the flag-only constructor, so the fragment is still shown. A
	 * literal null argument cannot be passed here without a cast, because the IVerifyListener
	 * overload would make the call ambiguous.
	 */
	public static void webView(FragmentActivity ctx, final Bundle bundle, boolean justWebview, IWebLoginListener webLoginListener) {
		FragmentManager fm = ctx.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		WebViewsShow webShow;
		if (webLoginListener == null) {
			webShow = new WebViewsShow(justWebview);
		} else {
			webShow = new WebViewsShow(justWebview, webLoginListener);
		}
		webShow.setArguments(bundle);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);

		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Same as the IWebLoginListener overload but with a verify-code listener. openPhoneNumberHtml
	 * uses the login overload and goToVerifycodePage uses this one.
	 */
	public static void webView(FragmentActivity ctx, final Bundle bundle, boolean justWebview, IVerifyListener verifyListener) {
		FragmentManager fm = ctx.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		WebViewsShow webShow;
		if (verifyListener == null) {
			webShow = new WebViewsShow(justWebview);
		} else {
			webShow = new WebViewsShow(justWebview, verifyListener);
		}

		webShow.setArguments(bundle);

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);

		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * The steps run in this order. An empty argument takes the config default. "ko" is then mapped
	 * to "kr". Anything still empty becomes defaultLocale. For example, null with a config default
	 * of "ko" gives "kr", and null with no config gives "en". The result is stored under
	 * Constants.LANGUAGE, which setPost later sends as l=, and is also turned into
	 * CometOptions.lang.
	 */
	public static void setLanguage(Activity ctx, String langID) {

		LogUtil.d(TAG, "setLanguage-->langID: " + langID);
		if (TextUtils.isEmpty(langID)) {
			String configLanguage = ConfigInfoUtil.getConfigDefaultLanguage(ctx);
			LogUtil.d(TAG, "default langId: " + langID);
			if (!TextUtils.isEmpty(configLanguage)) {
				langID = configLanguage;
			}
		}
		if ("ko".equals(langID)) {
			langID = "kr";
		}
		if (TextUtils.isEmpty(langID)) {
			langID = defaultLocale;
		}

		SP.putString(ctx, Constants.LANGUAGE, langID);

		CometOptions.lang = LocaleConfigurationWrapper.getLocale(langID);

	}

	/**
	 * Shows a dialog with three outcomes. The positive button starts an in-app purchase through
	 * PayHelper. The neutral button stores the listener in CometOptions.m_payment_delegete and
	 * opens MainActivity with request code 1, so the result reaches ctx.onActivityResult.
	 * Cancelling by Back or by touching outside calls delegete.onCancel; pressing a button does
	 * not cause a cancel callback.
	 */
	public static void passportShowPayOptions(final Activity ctx, final String productID, final String svrID, final String mark, final Integer level,
			final SDKTxwyPassport.PaymentListener delegete) {
		String msg = String.format(CometOptions.lang, XDHelper.getStringByLocale(ctx, "MSG_PAY_OPTIONS"));
		new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(msg).setPositiveButton(XDHelper.getStringByLocale(ctx, "MSG_PAY_GOOGLE"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				PayHelper.Product product = new PayHelper.Product(svrID, mark, productID, level, delegete);
				PayHelper.getInstance(ctx, true).startPayment(product, true);
			}
		}).setNeutralButton(XDHelper.getStringByLocale(ctx, "MSG_PAY_THIRD"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CometOptions.m_payment_delegete = delegete;

				// level is a boxed Integer, so Java picks putExtra(String, Serializable) without
				// unboxing, and a null level stays null in the extras.
				Intent intent = new Intent(ctx, MainActivity.class);
				intent.putExtra("type", "thirdPay");
				intent.putExtra("productid", productID);
				intent.putExtra("svrId", svrID);
				intent.putExtra("mark", mark);
				intent.putExtra("level", level);
				ctx.startActivityForResult(intent, 1);

			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				delegete.onCancel();
			}
		}).create().show();
	}

	/**
	 * Only checks that a username and a password are both stored and non-empty. No value is
	 * compared with anything.
	 */
	public static boolean verifyPassword(Activity ctx) {
		String uname = SP.getString(ctx, Constants.LOGIN_UNAME, "");
		if (uname.length() == 0)
			return false;

		String bind = SP.getString(ctx, Constants.LOGIN_PASSWORD, "");

		if (bind.length() == 0)
			return false;

		return true;
	}

	/**
	 * Hashes sid plus a fixed suffix and keeps hex characters 3 through 12, which gives 10
	 * characters. A null sid is formatted as the text "null".
	 */
	public static String calcBind(String sid) {

		return md5(String.format(Locale.CHINESE, "%ssdJrdf", sid)).substring(3, 13);
	}

	public static void openPhoneNumberHtml(final FragmentActivity activity) {
		IWebLoginListener webLoginListener = new IWebLoginListener() {
			// The number and code go into the static temp fields before the phone sign-in call, so
			// they can still be read after the web callback returns.
			@Override
			public void cellphone(String number, String code) { // 手机验证登录
				LogUtil.d(TAG, "手机号码：" + number);
				LogUtil.d_permission(TAG, "验证码：" + code);
				tempPhoneNumber = number;
				tempCode = code;

				CometPassport.model().signInWithPhoneNumber(activity, number, code);
			}

			// LOGIN_TYPE is stored as "google" before the Google flow starts.
			@Override
			public void googleLogin() {
				LogUtil.d(TAG, "Google 登录");
				SP.putString(activity, Constants.LOGIN_TYPE, "google");
				GoogleHelper.getUsername(activity);

			}

			@Override
			public void twitterLogin() {
				LogUtil.d(TAG, "Twitter 登录");
				TwitterHelper.getInstance().login(activity);
			}

			// FacebookHelper.islogin is set before doLogin, so the Facebook flow starts with the
			// flag already true.
			@Override
			public void facebookLogin() {
				LogUtil.d(TAG, "Facebook 登录");
				FacebookHelper.islogin = true;
				FacebookHelper.model().doLogin(activity);
			}

			// The verify-code listener is registered before the guest sign-in, so a verify-code
			// request raised during that sign-in can open the code page.
			@Override
			public void guestLogin() {
				setVerifycodeListener(activity);
				CometPassport.model().signWithGuest(activity, "", "");
			}

			@Override
			public void tokenLogin(int uid, String token) {
				CometPassport.model().autoSignin(activity, "txwy", uid, token);
			}

			// A password shorter than 32 characters is sent as md5(appid + pwd); for example appid
			// "100" and pwd "abc" give md5("100abc"). An empty password, or one of 32 characters
			// or more, leaves password empty, so the method returns without signing in. It also
			// returns if no app id is stored.
			@Override
			public void userLogin(String name, String pwd) {
				String password = "";
				if (!TextUtils.isEmpty(pwd) && pwd.length() < 32) {
					String appid = SP.getString(activity, Constants.APPID, "");
					if (TextUtils.isEmpty(appid)) {
						return;
					}
					password = md5(appid + pwd);
				} else {
					password = "";
				}
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
					return;
				}
				CometPassport.model().signIn(activity, name, password, "", "", 0, "1");

			}
		};

		String m_appKey = SP.getString(activity, Constants.APPKEY, "");
		String m_appid = SP.getString(activity, Constants.APPID, "");
		String m_fuid = SP.getString(activity, Constants.FUID, "");
		String dev_id = SP.getString(activity, Constants.DEVICEID, "");
		// The timestamp is in Unix seconds, not milliseconds.
		long timestamp = System.currentTimeMillis() / 1000;
		String number = SP.getString(activity, Constants.PHONENUMBER, "");
		String firebase = "";
		// A push token is added only when the third-party setting "txwysdk_firebase" is exactly
		// "true". A null or empty token is sent as an empty value.
		if (XDHelper.getThirdParty(activity, "txwysdk_firebase").equals("true")) {
			// Token（可为空）
			if (TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken())) {
				firebase = "";
			} else {
				firebase = FirebaseInstanceId.getInstance().getToken();
			}
		} else {
			firebase = "";
		}
		String isTap = XDHelper.getThirdParty(activity, "txwy_open_tap_loginview");
		String post = String.format(
				Locale.CHINESE,
				"appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&binding=1&phone=%s&gname=%s&device_token=%s&isTap=%s",
				m_appid, CometOptions.version, timestamp, urlencode(m_fuid), urlencode(dev_id), urlencode(number), urlencode(Utils.getAppName(activity)), urlencode(firebase), urlencode(isTap));
		// Device fields are appended before signing, so the sig covers them. The sig is appended
		// last and is not part of the signed text.
		post = setPost(activity, post);

		String sig = getSig(post, m_appKey);

		post = post + "&sig=" + sig;

		String url = String.format(Locale.CHINESE, "https://%s/phone/open", CometOptions.getHost(activity));
		Bundle bundle = new Bundle();
		bundle.putString("url", url + "?" + post);
		webView(activity, bundle, true, webLoginListener);

	}

	public static void goToVerifycodePage(FragmentActivity activity, IVerifyListener verifyListener) {

		String m_appid = SP.getString(activity, Constants.APPID, "");
		String m_fuid = SP.getString(activity, Constants.FUID, "");
		String dev_id = SP.getString(activity, Constants.DEVICEID, "");
		long timestamp = System.currentTimeMillis() / 1000;
		String post = String.format(Locale.CHINESE, "appid=%s&time=%d&device_id=%s&fuid=%s", urlencode(m_appid), timestamp, urlencode(dev_id), urlencode(m_fuid));
		post = setPost(activity, post);

		String url = String.format(Locale.CHINESE, "https://%s/%s/getggimage", CometOptions.getHost(activity), CometOptions.getApi(activity));
		Bundle bundle = new Bundle();
		bundle.putString("url", url + "?" + post);
		webView(activity, bundle, true, verifyListener);
	}

	// 验证码登录提交成功
	public static void setVerifycodeListener(final FragmentActivity activity) {
		// The outer submit does nothing; only requestVerifyCode(true) acts, by opening the code
		// page. The inner submit signs in as a guest with a non-empty code and then pops the back
		// stack, closing the page even when the code is empty. A null code throws
		// NullPointerException at isEmpty.
		CometPassport.model().setIVerifyListener(new IVerifyListener() {
			@Override
			public void submit(String verifycode) {

			}

			@Override
			public void requestVerifyCode(boolean requestVerifycode) {
				if (requestVerifycode) {
					CometUtility.goToVerifycodePage(activity, new IVerifyListener() {
						@Override
						public void submit(String verifycode) {
							LogUtil.d_permission(TAG, "获得的验证码2：" + verifycode);
							if (!verifycode.isEmpty()) {
								CometPassport.model().signWithGuest(activity, verifycode, "");
							}
							activity.getSupportFragmentManager().popBackStack();
						}

						@Override
						public void requestVerifyCode(boolean requestVerifycode) {

						}
					});
				}
			}
		});
	}

	// ------------------ 和obb校验相关
	public static final String ERRO_CODE_INCOMING_SIZE = "90001"; // 传过来的obb大小值不大于0，校验Obb文件大小失败

	public static final String MD5_ERRO_CODE_INCOMING_VALUE = "80001"; // 传过来的md5值为空，校验Obb文件md5失败

	private static final String ERRO_CODE_NO_OBB_FILE = "90002"; // sd卡里没有obb文件，校验Obb文件大小失败
	private static final String MD5_ERRO_CODE_NO_OBB_FILE = "80002"; // sd卡里没有obb文件，校验Obb文件md5失败

	private static final String ERRO_CODE_SD_OBB_FILE_SIZE_ERRO = "90003"; // sd卡里obb大小没获取到，校验Obb文件大小失败
	private static final String SUCCESS_CODE_INCOMING_SIZE_BIGER = "90004"; // 传入的size比sd中obb大，但是在1MB差值范围内，验证成功
	private static final String SUCCESS_CODE_SD_OBB_SIZE_BIGER = "90005"; // sd中的obb比传入的size大，但是在1MB差值范围内，验证成功
	private static final String ERRO_CODE_INCONSISTENT_SIZE = "90006"; // obb验证失败，发现文件大小差值不在1MB内

	private static final String MD5_ERRO_CODE_INCONSISTENT_MD5 = "80003"; // md5校验失败，文件md5不一致
	private static final String MD5_ERRO_CODE_GET_OBB_MD5_VALUE = "80004"; // sdcardObbFileMd5值是空值，校验Obb文件md5失败

	/**
	 * 根据本地保存的标记判断是否需要验证obb文件
	 */
	public static boolean isNeedVerifyObb(Activity activity) {
		LogUtil.d(TAG, "*** isNeedVerifyObb() ***");

		// If the "first_verify_obb" flag was never stored, it reads as true. Nothing in this class
		// writes that flag.
		if (SP.getBoolean(activity, "first_verify_obb", true)) {
			LogUtil.d(TAG, "isNeedVerifyObb()-->  需要验证Obb文件大小");
			return true;
		} else {
			LogUtil.d(TAG, "isNeedVerifyObb()-->  不需要验证Obb文件大小");
			return false;
		}
	}

	/**
	 * 验证obb文件大小
	 */
	public static void verifyObbFileSize(Activity activity, long size, final SDKTxwyPassport.VerifyObbFileListener listener) {
		LogUtil.d(TAG, "*** verifyObbFileSize() ***");
		final long toleranceSize = 1048576; // 1MB:1024 * 1024 = 1048576
		String logHead = "verifyObbFileSize()-->  ";

		if (size <= 0) {
			LogUtil.d(TAG, logHead + "size is error!" + size);
			listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_INCOMING_SIZE);
			return;
		}

		// The expected file is <obbDir>/main.<versionCode>.<package>.obb, for example
		// main.12.com.example.game.obb.
		final String obbPath = activity.getObbDir().getAbsolutePath() + "/main." + getVersionCode(activity) + "." + activity.getPackageName() + ".obb";
		LogUtil.d(TAG, logHead + "obbpath: " + obbPath);
		final File file = getFile(obbPath);
		if (file == null) {
			LogUtil.d(TAG, logHead + "file is null return empty!");
			listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_NO_OBB_FILE);
			return;
		}
		LogUtil.d(TAG, logHead + "file exists");

		long sdcardObbFileSize = getFileSize(file);
		if (-1 == sdcardObbFileSize) {
			listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_SD_OBB_FILE_SIZE_ERRO + getFileInfoStr(file, size + ""));
			LogUtil.d(TAG, logHead + "Failed to get file size");
			return;
		}

		if (size == sdcardObbFileSize) {
			listener.onVerifyFinish(true, "Success, Consistent file size！");
			LogUtil.d(TAG, logHead + "Success, Consistent file size！");
			return;
		}

		// The tolerance is strict. A passed size of 100,000,000 against a file of 99,000,000
		// differs by 1,000,000, which is below 1,048,576, so the check succeeds. A difference of
		// exactly 1,048,576 falls through to 90006.
		if (size > sdcardObbFileSize && size - sdcardObbFileSize < toleranceSize) {
			listener.onVerifyFinish(true, "Success " + SUCCESS_CODE_INCOMING_SIZE_BIGER);
			LogUtil.d(TAG, logHead + "传来的大小 > 获取的sd卡中的obb大小，在1MB容差范围内，验证成功");
			return;
		}

		if (sdcardObbFileSize > size && sdcardObbFileSize - size < toleranceSize) {
			listener.onVerifyFinish(true, "Success " + SUCCESS_CODE_SD_OBB_SIZE_BIGER);
			LogUtil.d(TAG, logHead + "传来的大小 < 获取的sd卡中的obb大小，在1MB容差范围内，验证成功");
			return;
		}

		listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_INCONSISTENT_SIZE + getFileInfoStr(file, size + ""));
	}

	/**
	 * 验证md5
	 */
	public static void verfiyObbFileMd5(Activity activity, final String obbMd5, final SDKTxwyPassport.VerifyObbFileListener listener) {
		LogUtil.d(TAG, "*** verfiyObbFileMd5() ***");

		if (TextUtils.isEmpty(obbMd5)) {
			LogUtil.d(TAG, "verfiyObbFileMd5()--> incomming obbMd5 is error!");
			listener.onVerifyFinish(false, "Error Code:" + MD5_ERRO_CODE_INCOMING_VALUE);
			return;
		}

		final String obbPath = activity.getObbDir().getAbsolutePath() + "/main." + getVersionCode(activity) + "." + activity.getPackageName() + ".obb";
		LogUtil.d(TAG, "verfiyObbFileMd5()-->obbpath: " + obbPath);
		final File file = getFile(obbPath);
		if (file == null) {
			LogUtil.d(TAG, "verfiyObbFileMd5()-->file is null return empty!");
			listener.onVerifyFinish(false, "Error Code:" + MD5_ERRO_CODE_NO_OBB_FILE);
			return;
		}
		LogUtil.d(TAG, "verfiyObbFileMd5()-->file exists");

		new Thread(new Runnable() {
			@Override
			public void run() {
				String sdcardObbFileMd5 = getFileMD5String(file);
				if (TextUtils.isEmpty(sdcardObbFileMd5)) {
					LogUtil.d(TAG, "verfiyObbFileMd5()--> sdcardObbFileMd5 is emty! ");

					listener.onVerifyFinish(false, "Error Code:" + MD5_ERRO_CODE_GET_OBB_MD5_VALUE);
					return;
				}

				LogUtil.d(TAG, "verfiyObbFileMd5()--> sdcardObbFileMd5: " + sdcardObbFileMd5);
				// The comparison is case-sensitive, and getFileMD5String produces lowercase hex.
				// An uppercase expected hash therefore fails with 80003.
				if (TextUtils.equals(sdcardObbFileMd5, obbMd5)) {
					LogUtil.d(TAG, "verfiyObbFileMd5()--> sdcardObbFileMd5 equals  obbMd5");
					LogUtil.d(TAG, "verfiyObbFileMd5()--> Successful verification!");
					listener.onVerifyFinish(true, "Successful verification!");
				} else {
					LogUtil.d(TAG, "verfiyObbFileMd5()--> sdcardObbFileMd5 not equals  obbMd5");
					LogUtil.d(TAG, "verfiyObbFileMd5()--> verification failed!");
					listener.onVerifyFinish(false, "Error Code:" + MD5_ERRO_CODE_INCONSISTENT_MD5 + getFileInfoStr(file, obbMd5));
				}

			}
		}).start();
	}

	/**
	 * 获取sd卡中文件的信息
	 * 
	 * @param incomming
	 *            传来的md5或大小信息串
	 */
	private static String getFileInfoStr(File file, String incomming) {
		if (file == null) {
			return "file is null!";
		}
		if (!file.exists()) {
			return "file not exists!";
		}
		if (!file.isFile()) {
			return "file is no File!";
		}
		StringBuffer stringBuffer = new StringBuffer("");
		stringBuffer.append("\nIncomming value：" + incomming + "\n");
		stringBuffer.append("File size：" + getFileSize(file) + "\n");
		stringBuffer.append("Can read：" + file.canRead() + "\n");
		stringBuffer.append("File time：" + new Date(file.lastModified()) + "");

		return stringBuffer.toString();

	}

	/**
	 * 取得指定文件的大小，失败时返回-1
	 */
	private static long getFileSize(File file) {
		LogUtil.d(TAG, "*** getFileSize() ***");
		String logHead = "getFileSize()--> ";
		long size = -1;

		LogUtil.d(TAG, logHead + "开始获取文件大小");
		FileChannel fc = null;
		try {
			if (file.exists() && file.isFile()) {
				FileInputStream fis = new FileInputStream(file);
				fc = fis.getChannel();

				size = fc.size();
				LogUtil.d(TAG, logHead + "SD中obb文件大小：" + size);
				LogUtil.d(TAG, logHead + "结束获取文件大小");
			} else {
				LogUtil.d(TAG, logHead + "file doesn't exist or is not a file");
			}
		} catch (IOException e) {
			LogUtil.d(TAG, logHead + "获得文件大小异常");
			e.printStackTrace();
		} finally {
			if (null != fc) {
				try {
					fc.close();
					LogUtil.d(TAG, logHead + "fileChannel close");
				} catch (IOException e) {
					LogUtil.d(TAG, logHead + "fileChannel close has exception!");
					e.printStackTrace();
				}
			}
		}

		return size;
	}

	// -------------------------------MD5 begin
	private static File getFile(String filePath) {
		LogUtil.d(TAG, "*** getFile() ***");
		if (TextUtils.isEmpty(filePath)) {
			LogUtil.d(TAG, "getFile()-->文件路径是空值！");
			return null;
		} else {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				LogUtil.d(TAG, "getFile()-->文件存在");
				return file;
			} else {
				LogUtil.d(TAG, "getFile()-->文件不存在！");
				LogUtil.d(TAG, "*** getFile() *** end");
				return null;
			}
		}

	}

	/**
	 * 获取文件的MD5信息
	 * 
	 * @return MD5信息串
	 */
	private static String getFileMD5String(File file) {
		LogUtil.d(TAG, "*** getFileMD5String() ***");
		if (file == null || !file.exists()) {
			LogUtil.d(TAG, "getFileMD5String()-->传递的file 不存在！");
			return "";
		}

		try {
			LogUtil.d(TAG, "getFileMD5String()--> 开始解析");
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer, 0, 1024)) > 0) {
				digest.update(buffer, 0, len);
			}
			in.close();
			LogUtil.d(TAG, "getFileMD5String()--> 结束解析");

			return bytesToHexString(digest.digest());
		} catch (IOException e) {
			LogUtil.d(TAG, "getFileMD5String()--> IOException e:");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			LogUtil.d(TAG, "getFileMD5String()--> NoSuchAlgorithmException e:");
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns null, not "", for a null or empty array. Each byte becomes two lowercase hex digits,
	 * so {0x05, (byte) 0xAB} gives "05ab", the same form as md5 above.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");

		if (src == null || src.length <= 0) {
			return null;
		}

		for (int i = 0; i < src.length; i++) {
			int value = src[i] & 0xFF;

			String hv = Integer.toHexString(value);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	// -------------------------------MD5 end

}
