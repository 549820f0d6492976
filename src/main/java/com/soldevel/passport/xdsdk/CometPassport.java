/*
 * Runs the account session against the passport server. Every sign-in variant goes through
 * signInRequest, which records the path and params for repeatSignIn and sends a signed GET built
 * by apiUrl. onSignInReply then handles the JSON on the UI thread. loginSuccess saves a successful
 * session to SP, closes held login screens and fires the one-shot delegate set by showSignIn.
 * signedQuery reads uid and sid from SP on every call, so requests carry the last saved session. A
 * static list of held activities lets exist() finish them all at once.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.naver.glink.android.sdk.Glink;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Passport 登录：与 passport 服务器之间的登录、会话和绑定。
 * 服务器的回复：ret 0 成功（uid、sid、uname，可带公告页 notice），ret 2 要求验证码，其它为失败（msg 为提示）。
 */
public class CometPassport {
	private static final String TAG = "SDK CometPassport";
	public static final String SDK_Ver = "4.0.0";

	private static final int RET_OK = 0;
	private static final int RET_VERIFY_CODE = 2;

	/** SDK 持有的 Activity（游戏的和 SDK 自己的界面），exist() 时全部结束 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	private static CometPassport instance;

	/**
	 * Game callback for the current showSignIn; loginSuccess clears it before calling, so later
	 * replies do not notify twice.
	 */
	private SDKTxwyPassport.SignInDelegete delegete;
	private IVerifyListener verifyListener;
	/** guestbinding 正在绑定的第三方类型，为空时第三方账号用来登录 */
	private String bindingType = "";
	/** 最近一次登录请求，排队结束后重新执行 */
	private String lastSignInPath;
	private String lastSignInParams;
	/** showSignIn 用保存的会话自动登录中：会话失效时清掉它并打开登录界面 */
	private boolean signingInWithSession;

	private CometPassport() {
	}

	public static synchronized CometPassport model() {
		if (instance == null) {
			instance = new CometPassport();
		}
		return instance;
	}

	public static void hold(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void release(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 带签名的请求参数：应用、设备和当前会话，extra 以 "&" 开头
	 */
	public static String signedQuery(Activity act, String extra) {
		// Fixed parameter order: app ID, version, Unix seconds, fuid, device ID, saved uid (0 when
		// signed out) and sid. extra is appended raw, so it must be empty or start with "&".
		String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&uid=%d&sid=%s%s",
				CometUtility.urlencode(SP.getString(act, Constants.APPID, "")), CometOptions.version, System.currentTimeMillis() / 1000,
				CometUtility.urlencode(SP.getString(act, Constants.FUID, "")), CometUtility.urlencode(SP.getString(act, Constants.DEVICEID, "")),
				SP.getInt(act, Constants.UID, 0), CometUtility.urlencode(SP.getString(act, Constants.SID, "")), extra);
		post = CometUtility.setPost(act, post);
		// The signature covers the string as returned by setPost, keyed with the saved app key,
		// and is appended last.
		return post + "&sig=" + CometUtility.getSig(post, SP.getString(act, Constants.APPKEY, ""));
	}

	public static String apiUrl(Activity act, String path, String extra) {
		return String.format("https://%s/%s/%s?%s", CometOptions.getHost(act), CometOptions.getApi(act), path, signedQuery(act, extra));
	}

	public void setAppInfo(final Activity ctx, String appId, String appKey, String fuid) {
		SP.putString(ctx, Constants.APPID, appId);
		SP.putString(ctx, Constants.APPKEY, appKey);
		SP.putString(ctx, Constants.FUID, fuid);
		// A device ID is generated only once, so repeated setAppInfo calls keep the same value.
		if (SP.getString(ctx, Constants.DEVICEID, "").length() == 0) {
			SP.putString(ctx, Constants.DEVICEID, UUID.randomUUID().toString());
		}
		hold(ctx);

		HttpUrlConnectioHelper.doGet(ctx, apiUrl(ctx, "appinfo", ""), new HttpCallbackModelListener() {
			@Override
			public void onFinish(Object response) {
				JSONObject json = (JSONObject) response;
				LogUtil.d(TAG, "appinfo: " + json);
				// Fields are stored only on ret 0; a failed or missing reply leaves earlier saved
				// values untouched.
				if (json.optInt("ret", -1) != RET_OK) {
					return;
				}
				SP.putString(ctx, Constants.PUBKEY, json.optString("pubkey"));
				SP.putInt(ctx, Constants.THIRD_PAY, json.optInt("third_pay"));
				SP.putInt(ctx, Constants.THIRD_PAY_LEVEL, json.optInt("third_pay_level"));
				SP.putInt(ctx, Constants.WEB_PAYMENT_LEVEL, json.optInt("web_payment_level"));
			}

			@Override
			public void onError(Exception e) {
				LogUtil.e(TAG, "appinfo failed: " + e);
			}
		});
	}

	public void showSignIn(Activity act, SDKTxwyPassport.SignInDelegete delegete, boolean reviewMode) {
		this.delegete = delegete;
		int uid = SP.getInt(act, Constants.UID, 0);
		// A nonzero saved uid means a stored session, which is tried with a token sign-in instead
		// of the login screen.
		if (uid != 0) {
			LogUtil.d(TAG, "showSignIn: 已有会话，自动登录");
			autoSignin(act, "txwy", uid, SP.getString(act, Constants.SID, ""));
			// Set after autoSignin because signInRequest clears the flag at its start. The reply
			// handler reads it to decide whether a failed token drops the session.
			signingInWithSession = true;
			return;
		}
		act.startActivity(new Intent(act, XDWayLoginActivity.class));
	}

	public void signWithGuest(Activity act, String verifycode, String extra) {
		signInRequest(act, "guest", "&verifycode=" + CometUtility.urlencode(verifycode));
	}

	public void signIn(Activity act, String uname, String password, String thirdPlatform, String thirdToken,
			int bindUid, String savePassword) {
		signInRequest(act, "login", String.format(Locale.CHINESE, "&name=%s&pwd=%s&third=%s&token=%s&binduid=%d",
				CometUtility.urlencode(uname), CometUtility.urlencode(password), CometUtility.urlencode(thirdPlatform),
				CometUtility.urlencode(thirdToken), bindUid));
	}

	/** 注册账号（密码为 md5(appid + 密码)），成功即登录 */
	public void register(Activity act, String uname, String password, String verifycode) {
		signInRequest(act, "register", String.format("&name=%s&pwd=%s&verifycode=%s",
				CometUtility.urlencode(uname), CometUtility.urlencode(password), CometUtility.urlencode(verifycode)));
	}

	public void signInWithPhoneNumber(Activity act, String number, String code) {
		SP.putString(act, Constants.PHONENUMBER, number);
		signInRequest(act, "phone", "&phone=" + CometUtility.urlencode(number) + "&code=" + CometUtility.urlencode(code));
	}

	public void autoSignin(Activity act, String platform, int uid, String token) {
		signInRequest(act, "token", String.format(Locale.CHINESE, "&userid=%d&token=%s", uid, CometUtility.urlencode(token)));
	}

	/**
	 * 用第三方账号登录；guestbinding 进行中时把它绑定到当前的游客账号
	 */
	public void thirdSignIn(Activity act, String platform, String token) {
		// Binding applies only when the platform matches the pending guestbinding type. For
		// example, "google" with "google" sends the saved uid as binduid, and any other pair sends
		// 0.
		int bindUid = platform.equals(bindingType) ? SP.getInt(act, Constants.UID, 0) : 0;
		// Cleared first, so one guestbinding affects a single third-party sign-in.
		bindingType = "";
		signIn(act, "", "", platform, token, bindUid, "0");
	}

	/** 排队结束后重新执行上一次的登录 */
	public void repeatSignIn(Activity act) {
		if (lastSignInPath != null) {
			signInRequest(act, lastSignInPath, lastSignInParams);
		}
	}

	private void signInRequest(final Activity act, String path, String params) {
		signingInWithSession = false;
		// Kept before sending, so repeatSignIn can resend the identical request, credentials
		// included.
		lastSignInPath = path;
		lastSignInParams = params;
		HttpUrlConnectioHelper.doGet(act, apiUrl(act, path, params), new HttpCallbackModelListener() {
			@Override
			public void onFinish(Object response) {
				onSignInReply(act, (JSONObject) response);
			}

			@Override
			public void onError(Exception e) {
				// Network errors are only logged: no toast and no delegate call.
				LogUtil.e(TAG, "sign in failed: " + e);
			}
		});
	}

	private void onSignInReply(final Activity act, final JSONObject json) {
		LogUtil.d_permission(TAG, "sign in reply: " + json);
		// The reply may arrive off the UI thread, but toasts, activity starts and the web view
		// need it.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int ret = json.optInt("ret", -1);
				if (ret == RET_OK) {
					String notice = json.optString("notice");
					// The notice page appears only when the reply landed on the login screen.
					// Elsewhere, such as an autologin from MainActivity, the notice is ignored and
					// sign-in completes at once.
					if (notice.length() > 0 && act instanceof XDWayLoginActivity) {
						// 先显示公告页，页面的继续链接（comet://sdk_webview_signin_continue）再完成登录
						SP.putString(act, Constants.LOGIN_MSG, json.toString());
						Bundle bundle = new Bundle();
						bundle.putString("url", notice);
						CometUtility.webView((FragmentActivity) act, bundle);
					} else {
						loginSuccess(act, json.toString());
					}
				} else if (ret == RET_VERIFY_CODE) {
					if (verifyListener != null) {
						verifyListener.requestVerifyCode(true);
					}
				} else {
					XDHelper.showToast(act, json.optString("msg"));
					// Only a failed session retry from showSignIn clears the saved session and
					// opens the login screen; other failures just show the server's msg.
					if (signingInWithSession) {
						signingInWithSession = false;
						signOut(act);
						act.startActivity(new Intent(act, XDWayLoginActivity.class));
					}
				}
			}
		});
	}

	public void setIVerifyListener(IVerifyListener listener) {
		verifyListener = listener;
	}

	/** 关闭登录界面 */
	public void loginCallback(Activity act) {
		// Iterates a copy, because finishing can lead to release changing the list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity instanceof XDWayLoginActivity) {
				activity.finish();
			}
		}
	}

	/**
	 * 保存服务器回复 msg 中的会话，关闭登录界面，通知游戏（每次 showSignIn 只通知一次）
	 */
	public void loginSuccess(Activity act, String msg) {
		try {
			// uid, sid and uname are required. If one is missing, no screen closes and the
			// delegate is kept, but fields stored before the failure remain.
			JSONObject json = new JSONObject(msg);
			SP.putInt(act, Constants.UID, json.getInt("uid"));
			SP.putString(act, Constants.SID, json.getString("sid"));
			SP.putString(act, Constants.USERNAME, json.getString("uname"));
			SP.putString(act, Constants.LOGIN_MSG, msg);
		} catch (JSONException e) {
			LogUtil.e(TAG, "loginSuccess: " + e);
			return;
		}
		loginCallback(act);
		if (delegete != null) {
			// Clearing before the call stops a reentrant sign-in inside txwyDidPassport from
			// firing it again.
			SDKTxwyPassport.SignInDelegete d = delegete;
			delegete = null;
			d.txwyDidPassport();
		}
	}

	public void signOut(Activity act) {
		// A uid of 0 is what showSignIn and getPassportInfo treat as signed out; app ID, keys and
		// device ID are kept.
		SP.putInt(act, Constants.UID, 0);
		SP.putString(act, Constants.SID, "");
		SP.putString(act, Constants.USERNAME, "");
		SP.putString(act, Constants.LOGIN_MSG, "");
	}

	public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
		int uid = SP.getInt(ctx, Constants.UID, 0);
		if (uid == 0) {
			return null;
		}
		return new SDKTxwyPassportInfo(uid, SP.getString(ctx, Constants.SID, ""), SP.getString(ctx, Constants.USERNAME, ""));
	}

	public void iLikeWithSvrID(Activity ctx, String svrId, String nickname) {
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("type", "like");
		intent.putExtra("svrId", svrId);
		intent.putExtra("nickname", nickname);
		ctx.startActivityForResult(intent, 1);
	}

	/** 显示或隐藏社区小部件 */
	public void userControllerGlink() {
		Glink.showWidget(!Glink.isShowingWidget());
	}

	/**
	 * 把当前登录的游客账号绑定到 type（facebook、google、twitter）的账号
	 */
	public static void guestbinding(Activity act, String type) {
		// Set before starting the provider flow; thirdSignIn reads and clears it when the provider
		// reports back. An unrecognized type stays set until the next third-party sign-in.
		model().bindingType = type;
		if ("facebook".equals(type)) {
			FacebookHelper.model().doLogin(act);
		} else if ("google".equals(type)) {
			GoogleHelper.getUsername(act);
		} else if ("twitter".equals(type)) {
			TwitterHelper.getInstance().login(act);
		}
	}

	/** 结束游戏：关闭 SDK 持有的所有 Activity */
	public static void exist() {
		// Finishes a copy and then clears the list, so releases triggered by finishing do not
		// disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
