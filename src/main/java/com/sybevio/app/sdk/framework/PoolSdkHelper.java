/*
 * Static facade through which a game drives a channel SDK. Init stores the activity and the proxy
 * from PoolProxyChannel.getInstance(), loads config, reports startup events and shows the splash.
 * Most other methods then forward to that single proxy. The activity and the proxy sit in static
 * fields shared by every method, so init must run first and onDestroy clears both. After
 * onDestroy, null-guarded methods become no-ops, while methods without a guard, such as
 * setPayListener or hasExitDialog, need a live proxy. Calls that show UI hop onto the UI thread
 * and register the caller's listener on the proxy just before invoking it.
 */
package com.sybevio.app.sdk.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sybevio.app.sdk.PoolProxyChannel;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolSdkHelper {
	/**
	 * Activity passed to init; every UI-thread call runs on it and hands it to the proxy.
	 * onDestroy resets it to null.
	 */
	private static Activity context;
	/**
	 * Channel proxy obtained in init; every forwarding method goes through it. onDestroy resets it
	 * to null.
	 */
	private static PoolProxy gameProxy;
	protected static boolean isDebug = false;
	public static boolean hasInit = false;
	public static boolean needShowThirdSdkSplash = false;
	public static long thirdSdkSplashShowTime = 2000;
    static boolean isActive = true;
    /**
     * Needs the context and gameProxy fields set beforehand, which the public init does just
     * before calling this. It reads orientation from the stored activity, not from the parameter.
     * Orientations other than landscape or portrait leave PoolUtils.isLandscape unchanged. Config
     * is read before the proxy fetches channel params, and the proxy's onCreate runs last, after
     * the startup reports.
     */
    @Deprecated
	private static void init(Activity context) {
		Configuration configuration = PoolSdkHelper.context.getResources().getConfiguration(); //获取设置的配置信息
	    int ori = configuration.orientation; //获取屏幕方向
	    if (ori == Configuration.ORIENTATION_LANDSCAPE) {
	    	PoolUtils.isLandscape = true;
	    } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
	    	PoolUtils.isLandscape = false;
	    }
	    PoolUtils.AdaptMultipleLanguages(context);
	    PoolSdkConfig.readPoolSdkConfigData(PoolSdkHelper.context);
		gameProxy.getChannelParams();
		
		PoolReport.reportEventWithEventType("SDKinit");
		PoolReport.reportOpenSDK();
		gameProxy.onCreate(PoolSdkHelper.context);
	}

	/**
	 * Hands the saved state to the channel proxy's restore hook only after init has created it, so
	 * the call cannot be skipped by the null guard.
	 */
	public static void init(Activity activity, PoolSDKCallBackListener callBackListener, Bundle savedInstanceState) {
		init(activity, callBackListener);
		onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Order matters: the two fields are set first because the private init reads both. The proxy
	 * gets the callback listener before onCreate runs, so any callback fired during onCreate has a
	 * target.
	 */
	public static void init(final Activity activity, final PoolSDKCallBackListener callBackListener) {
		context = activity;
		gameProxy = PoolProxyChannel.getInstance();
		PoolSplashView splashView = new PoolSplashView();
	    gameProxy.setPoolSDKCallBackListener(callBackListener);
	    PoolReport.init(activity);
	    PoolLoginChecker.init(activity);
	    init(activity);
	    // Below API 23 the open event is reported at once; from API 23 it waits for the permission
	    // result handled in onRequestPermissionsResult under request code 56.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
	    	PoolSdkLog.logInfo("reportOpen");
	    	if(PoolReport.isFirstStart(activity)){
				PoolReport.reportOpen();
			}
	    }else{
	    	activity.requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 56);
	    }
		// The init-success callback (code 11) fires only after the splash finishes, and only while
		// hasInit is false and a listener was given.
		splashView.showSplashView(activity, new PoolSplashListener() {
			@Override
			public void onFinish() {
				if(!hasInit && callBackListener != null){
					callBackListener.poolSdkCallBack(11, "初始化成功");
				}
			}
		});
	}

	/**
	 * Like the other lifecycle forwarders below, this passes the event to the proxy and does
	 * nothing before init or after onDestroy.
	 */
	public static void onStart() {
		if (gameProxy != null) {
			gameProxy.onStart(context);
		}
	}

	public static void onStop() {
		if (gameProxy != null) {
			gameProxy.onStop(context);
		}
	}

	/**
	 * Clearing both fields makes later null-guarded calls no-ops. The pay-order handler is torn
	 * down even when init never ran.
	 */
	public static void onDestroy() {
		if (gameProxy != null) {
			gameProxy.onDestroy(context);
			context = null;
			gameProxy = null;
		}
		PoolPayOrderConfirmHandler.getInstance().destrory();
	}

	public static void onResume() {
		if (gameProxy != null) {
			gameProxy.onResume(context);
		}
	}

	public static void onPause() {
		if (gameProxy != null) {
			gameProxy.onPause(context);
		}
	}

	public static void onRestart() {
		if (gameProxy != null) {
			gameProxy.onRestart(context);
		}
	}

	public static void onNewIntent(Intent intent) {
		if (gameProxy != null) {
			gameProxy.onNewIntent(context, intent);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (gameProxy != null) {
			gameProxy.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		if (gameProxy != null) {
			gameProxy.onConfigurationChanged(newConfig);
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		if (gameProxy != null) {
			gameProxy.onSaveInstanceState(outState);
		}
	}

	public static void onRestoreInstanceState(Bundle savedInstanceState) {
		if (gameProxy != null) {
			gameProxy.onRestoreInstanceState(savedInstanceState);
		}
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		if (gameProxy != null) {
			gameProxy.onWindowFocusChanged(hasFocus);
		}
	}

	public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		if (gameProxy != null) {
			gameProxy.onWindowAttributesChanged(params);
		}
	}

	/**
	 * The proxy gets the result first. Then, for each entry equal to READ_PHONE_STATE
	 * (case-insensitive), the first-start open event is reported. grantResults is not consulted,
	 * so this happens whether or not the permission was granted.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (gameProxy != null) {
			gameProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permission)) {
				PoolSdkLog.logInfo("reportOpen");
				if (PoolReport.isFirstStart(context)) {
					PoolReport.reportOpen();
				}
			}

		}

	}

	/**
	 * The login event is reported before the context check, so it is sent even when login is then
	 * skipped.
	 */
	public static void login(final String custom, final PoolLoginListener poolLoginListener) {
		PoolReport.reportEventWithEventType("openSDKLogin");
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper login context is null");
			return;
		}
		// Like the other UI calls in this class, this silently returns with a log line when init
		// has not run, and otherwise runs on the UI thread.
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PoolSdkLog.logInfo("[接收登录自定义参数]:" + custom);

				// The wrapper forwards both outcomes to the caller. On failure it also reports an
				// event: "timeout" becomes "SDKLoginFailed|timeout", while a message already
				// containing "|", such as "A|b", is reported unchanged.
				PoolLoginListener wrapListener = new PoolLoginListener(){
					@Override
					public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
						poolLoginListener.onLoginSuccess(poolLoginInfo);
					}

					@Override
					public void onLoginFailed(String errorMsg) {
						poolLoginListener.onLoginFailed(errorMsg);
						PoolReport.reportEventWithEventType(!errorMsg.contains("|") ? "SDKLoginFailed|" + errorMsg : errorMsg);
					}
				};
				gameProxy.setLoginListener(wrapListener);
				gameProxy.login(context, custom);
			}
		});
	}

	/**
	 * No null check here: needs init to have run and onDestroy not yet.
	 */
	public static void setPayListener(PoolPayListener poolPayListener) {
		gameProxy.setPayListener(poolPayListener);
	}

	public static void pay(final PoolPayInfo poolPayInfo, final PoolPayListener poolPayListener) {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper pay context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				gameProxy.setPayListener(poolPayListener);
				gameProxy.pay(context, poolPayInfo);
			}
		});
	}

	public static boolean hasChannelCenter() {
		return gameProxy.hasChannelCenter(context);
	}

	public static boolean enterAmount() {
		return gameProxy.enterAmout();
	}

	public static void openChannelCenter() {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper openChannelCenter context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				PoolSdkLog.logInfo("打开渠道中心");
				gameProxy.openChannelCenter(context);
			}
		});
	}

	public static void openForum() {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper openForum context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				PoolSdkLog.logInfo("打开论坛");
				gameProxy.openForum(context);
			}
		});
	}

	/**
	 * Looks up a public method named funcName that takes one Map on the proxy's runtime class and
	 * casts its result to String. Any failure (no such method, non-String result, invocation
	 * error) is printed and null is returned.
	 */
	public static String callFunc(String funcName, Map<Object, Object> param) {
		String result=null;
		try {
			Method func = ((PoolProxyChannel) gameProxy).getClass().getMethod(funcName, Map.class);
			result=(String) func.invoke(gameProxy, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * A null param selects the no-argument overload and a non-null param the Map overload. For
	 * example, callFunction("foo", null) invokes foo(). Failures are printed and null is returned.
	 */
	public static Object  callFunction(String funcName,Map<Object,Object> param){
		Object result=null;
		try{
			if(param==null){
				Method func = ((PoolProxyChannel)gameProxy).getClass().getMethod(funcName,null);
				result = func.invoke(gameProxy, null);
			}else{
				Method func = ((PoolProxyChannel)gameProxy).getClass().getMethod(funcName,Map.class);
				result = func.invoke(gameProxy, param);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Invokes a no-argument proxy method that must return Boolean. Any failure, including a
	 * missing method, yields false.
	 */
	public static boolean hasFunction(String functionName) {
		boolean booleanValue = false;
		try {
			Method func = ((PoolProxyChannel) gameProxy).getClass().getMethod(functionName, null);
			booleanValue = (Boolean) func.invoke(gameProxy, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return booleanValue;
	}

	public static void trackEvent(Context context, String eventType, Map<String, Object> eventValue) {
		if (gameProxy != null) {
			gameProxy.trackEvent(context, eventType, eventValue);
		}
	}

	public static void setLogoutCallback(final PoolLogoutListener poolLogoutListener) {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper setLogoutCallback context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				gameProxy.setLogoutListener(poolLogoutListener);
			}
		});
	}

	public static PoolLogoutListener getLogoutListener() {
		return gameProxy.logoutListener;
	}
	
	public static PoolSDKCallBackListener getInitListener(){
		return gameProxy.callBackListener;
	}

	/**
	 * The role level must be a numeric string, because it is parsed with Integer.valueOf before
	 * reporting.
	 */
	public static void submitRoleData(final PoolRoleInfo poolRoleInfo, final PoolRoleListener poolRoleListener) {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper submitRoleData context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				gameProxy.setRoleDataListener(poolRoleListener);
				gameProxy.submitRoleData(context, poolRoleInfo);
				String callType = poolRoleInfo.getCallType();
	            // Only call type "1" (reported as enter game) and "3" (reported as role upgrade)
	            // produce a report. Any other value, such as "2", reaches only the proxy.
	            if (!TextUtils.isEmpty(callType)) {
	            	if("1".equalsIgnoreCase(callType)){
	                	PoolReport.reportRoleDataEvent(PoolReport.ENTERGAME, poolRoleInfo.getRoleID(), poolRoleInfo.getRoleName(),
	    						Integer.valueOf(poolRoleInfo.getRoleLevel()), poolRoleInfo.getServerID(), poolRoleInfo.getServerName());
	    			}else if("3".equalsIgnoreCase(callType)){
	    				PoolReport.reportRoleDataEvent(PoolReport.ROLE_UPGRADE, poolRoleInfo.getRoleID(), poolRoleInfo.getRoleName(),
	    						Integer.valueOf(poolRoleInfo.getRoleLevel()), poolRoleInfo.getServerID(), poolRoleInfo.getServerName());
	    			}
	            }
			}
		});
	}

	public static void expansionInterface(final String custom, final PoolExpansionListener poolExpansionListener) {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper expansionInterface context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				PoolSdkLog.logInfo("[接收扩展接口参数]:" + custom);
				gameProxy.setExpansionListener(poolExpansionListener);
				gameProxy.expansionInterface(context, custom);
			}
		});
	}

	/**
	 * Returns false and logs an error when init has not run, instead of throwing.
	 */
	public static boolean hasLogout() {
		boolean hasLogout=false;
		if (gameProxy != null) {
			hasLogout = gameProxy.hasLogout();
		} else {
			PoolSdkLog.logError("sdk not init");
		}
		return hasLogout;
	}

	/**
	 * Uses the stored context only to reach the UI thread; the proxy receives the activity passed
	 * in.
	 */
	public static void logout(final Activity activity) {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper logout context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				gameProxy.logout(activity);
			}
		});
	}


	public static  boolean hasSwitchAccount(){
		return gameProxy.hasSwitchAccount();
	}

	public static void switchAccount(final Activity activity) {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper switchAccount context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {

			public void run() {
				gameProxy.switchAccount(activity);
			}

		});
	}

	public static boolean hasExitDialog() {
		return gameProxy.hasExitDialog();
	}

	public static void showExitDialog(final PoolExitDialogListener exitDialogListener) {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper showExitDialog context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				gameProxy.setExitDialogListener(exitDialogListener);
				gameProxy.showExitDialog(context);
			}
		});
	}

	public static void exitGame(final PoolExitListener poolExitListener) {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper exitGame context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				gameProxy.setExitListener(poolExitListener);
				gameProxy.exitGame(context);
			}
		});
	}

	public static void openShareSDK(final String jsonString, final int callbackFunction) {
		if (context == null) {
			PoolSdkLog.logInfo("PoolSdkHelper openShareSDK context is null");
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				PoolSdkShare.openShareSDK(context, jsonString, callbackFunction);
			}
		});
	}

	/**
	 * These getters read keys from the config that init loaded through
	 * PoolSdkConfig.readPoolSdkConfigData.
	 */
	public static String getGameChannelId() {
		return PoolSdkConfig.getConfigByKey("gamechannelid");
	}

	public static String getChannelParameter1() {
		return PoolSdkConfig.getConfigByKey("channelparameter1");
	}

	public static String getChannelParameter2() {
		return PoolSdkConfig.getConfigByKey("channelparameter2");
	}

	public static String getCustomValue() {
		return PoolSdkConfig.getConfigByKey("custom");
	}

	public static String getUserType() {
		return PoolSdkConfig.getConfigByKey("usertype");
	}

	public static void reportChat(String content, String type, String accountId, String accountName, int level, String serverId,
			String serverName) {
		PoolReport.reportChat(content, type, accountId, accountName, level, serverId, serverName);
	}

	public static void paymentSuccess(Activity context, String jsonQueryIdStr){
		if (gameProxy != null) {
			gameProxy.paymentSuccess(context, jsonQueryIdStr);
		}
	}
	
	/**
	 * Reads manifest meta-data through the stored activity, so it depends on init having run.
	 */
	public static String getAndroidManifestMeta(String name) {
		return PoolUtils.getManifestMeta(context, name);
	}

	public static String getGameChannelIdFromManifest(Activity context) {
		return PoolUtils.getManifestMeta(context, "POOLSDK_CHANNEL_ID");
	}

	public static String getCustomValueFromManifest(Activity context) {
		return PoolUtils.getManifestMeta(context, "POOLSDK_CUSTOM_ID");
	}

	/**
	 * Works without init, because it takes its own activity and calls PoolReport.init before
	 * reading PoolReport values. Several values are stored under both a long key and a short key,
	 * e.g. deviceId and di. A JSONException stops filling midway and returns whatever was put so
	 * far.
	 */
	public static String getPlatformInfo(Activity activity) {

		JSONObject json = new JSONObject();
		try {

			PoolReport.init(activity);
			json.put("isFirst", PoolReport.isFirstStart(activity) ? "1" : "0");

			json.put("versionCode", PoolReport.getVersion());
			json.put("model", DeviceUtil.getDeviceModel());
			json.put("manufacturer", DeviceUtil.getDeviceManufacturer());
			json.put("platform", "Android");
			json.put("OSVersion", DeviceUtil.getDeviceSystemVersion());
			json.put("provider", DeviceUtil.getProvidersName(activity));
			json.put("networkType", PoolReport.GetNetworkType());
			json.put("mac", DeviceUtil.getDeviceMacAddress(activity));
			json.put("ip", DeviceUtil.getLocalIpAddress());
			json.put("imei", PoolUtils.getIMEI(activity));

			json.put("serialNumber", DeviceUtil.getSimSerialNumber(activity));
			json.put("androidID", DeviceUtil.getAndroidID(activity));
			json.put("resolution", DeviceUtil.getScreenSize(activity));
			json.put("totalMemory", DeviceUtil.getTotalMemorySize(activity));
			json.put("availableMemory", DeviceUtil.getAvailableMemory(activity));
			json.put("totalInternalBlockSize", DeviceUtil.getTotalInternalBlockSize());
			json.put("availableInternalBlockSize", DeviceUtil.getAvailableInternalBlockSize());
			json.put("sdcard", DeviceUtil.isSdcardExist() ? "1" : "0");
			json.put("totalSDCardBlockSize", DeviceUtil.formatFileSize(DeviceUtil.sdCardTotal()));
			json.put("availableSDCardBlockSize", DeviceUtil.formatFileSize(DeviceUtil.sdCardFree()));

			json.put("IDFA", "");
			String deviceId = Installation.reportDeviceId(activity);
			json.put("deviceId", deviceId);
			json.put("eventType", "Setup");			
			json.put("eventTime", DeviceUtil.getNowDate());

			json.put("di", deviceId);
			json.put("nt", PoolReport.GetNetworkType());
			json.put("gv", PoolReport.getVersion());
			json.put("ot", PoolReport.getBuildInfo() + "|" + PoolReport.getBuildInfo2());
			json.put("rl", PoolReport.getPhoneResolution());
			json.put("imei", PoolUtils.getIMEI(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Returns an empty string when init has not run.
	 */
	public static String verifyRealName(final Activity activity){
		return gameProxy!=null?gameProxy.verifyRealName(activity):"";
	}
}
