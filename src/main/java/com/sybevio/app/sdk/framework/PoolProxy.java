package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Map;

/**
 * 渠道代理基类：PoolSdkHelper 通过它调用渠道（PoolProxyChannel）。
 */
public abstract class PoolProxy {
	protected PoolSDKCallBackListener callBackListener;
	protected PoolLoginListener loginListener;
	protected PoolPayListener payListenter;
	protected PoolLogoutListener logoutListener;
	protected PoolExitDialogListener exitDialogListener;
	protected PoolExitListener exitListener;
	protected PoolRoleListener roleDataListener;
	protected PoolExpansionListener expansionListener;

	/** 游戏登录时传入的自定义参数 */
	protected String loginCustomString;
	/** 池服务器校验登录后返回的用户 id */
	protected String sdkUserId;

	public void setPoolSDKCallBackListener(PoolSDKCallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}

	public void setLoginListener(PoolLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setPayListener(PoolPayListener payListenter) {
		this.payListenter = payListenter;
	}

	public void setLogoutListener(PoolLogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	public void setExitDialogListener(PoolExitDialogListener exitDialogListener) {
		this.exitDialogListener = exitDialogListener;
	}

	public void setExitListener(PoolExitListener exitListener) {
		this.exitListener = exitListener;
	}

	public void setRoleDataListener(PoolRoleListener roleDataListener) {
		this.roleDataListener = roleDataListener;
	}

	public void setExpansionListener(PoolExpansionListener expansionListener) {
		this.expansionListener = expansionListener;
	}

	public abstract void getChannelParams();

	public abstract void onCreate(Activity paramActivity);

	public abstract void onStart(Activity paramActivity);

	public abstract void onStop(Activity paramActivity);

	public abstract void onResume(Activity paramActivity);

	public abstract void onPause(Activity paramActivity);

	public abstract void onRestart(Activity paramActivity);

	public abstract void onDestroy(Activity paramActivity);

	public abstract void onNewIntent(Activity paramActivity, Intent paramIntent);

	public abstract void onConfigurationChanged(Configuration paramConfiguration);

	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public abstract void login(Activity paramActivity, String paramCustom);

	public abstract void pay(Activity paramActivity, PoolPayInfo poolPayInfo);

	public abstract void submitRoleData(Activity paramActivity, PoolRoleInfo poolRoleInfo);

	public abstract boolean hasChannelCenter(Activity paramActivity);

	public abstract void openChannelCenter(Activity paramActivity);

	public abstract boolean hasLogout();

	public abstract void logout(Activity paramActivity);

	public abstract boolean hasSwitchAccount();

	public abstract void switchAccount(Activity paramActivity);

	public abstract boolean hasExitDialog();

	public abstract void showExitDialog(Activity paramActivity);

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
	}

	/** 事件上报到池服务器 */
	public void trackEvent(Context context, String eventType, Map<String, Object> eventValue) {
		PoolReport.reportEventWithEventType(eventType);
	}

	public boolean enterAmout() {
		return false;
	}

	/** 渠道没有论坛 */
	public void openForum(Activity paramActivity) {
	}

	/** 扩展接口：把游戏的参数交回给它的监听 */
	public void expansionInterface(Activity paramActivity, String paramCustom) {
		expansionListener.onSuccess(paramCustom);
	}

	/** 渠道没有退出流程，直接告诉游戏退出 */
	public void exitGame(Activity paramActivity) {
		exitListener.onExitGame();
	}

	/** 把支付成功的订单号（JSON 数组）交给 PoolPayOrderConfirmHandler 向池服务器确认 */
	public void paymentSuccess(Activity paramActivity, String jsonQueryIdStr) {
		PoolPayOrderConfirmHandler.getInstance().confirm(jsonQueryIdStr);
	}

	/** 渠道没有实名认证 */
	public String verifyRealName(Activity paramActivity) {
		return "";
	}

	protected PoolLoginInfo createLoginInfo() {
		return new PoolLoginInfo();
	}

	/** 池服务器的下单地址 */
	protected String createPayCreateOrderUrl() {
		return PoolSdkConfig.getPoolServerUrl("/pool/order/create");
	}
}
