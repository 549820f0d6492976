/*
 * Abstract base for a channel integration. The game-facing code forwards lifecycle events, login,
 * payment, role data, account actions and exit to the abstract methods, and registers listeners
 * through the setters so subclasses can report results. Optional hooks such as onActivityResult
 * default to doing nothing. A few actions have default behaviour that contacts the pool server or
 * replies straight to the game's listener.
 */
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
	/**
	 * Each listener is null until its setter is called. The default exitGame and
	 * expansionInterface call their listener without a check, so those setters must run first.
	 */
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

	public abstract void onCreate(Activity activity);

	public abstract void onStart(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onRestart(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onNewIntent(Activity activity, Intent intent);

	public abstract void onConfigurationChanged(Configuration configuration);

	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public abstract void login(Activity activity, String custom);

	public abstract void pay(Activity activity, PoolPayInfo poolPayInfo);

	public abstract void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo);

	public abstract boolean hasChannelCenter(Activity activity);

	public abstract void openChannelCenter(Activity activity);

	/**
	 * Each has* query pairs with the action below it, so a caller can check that the channel
	 * supports an action before calling it.
	 */
	public abstract boolean hasLogout();

	public abstract void logout(Activity activity);

	public abstract boolean hasSwitchAccount();

	public abstract void switchAccount(Activity activity);

	public abstract boolean hasExitDialog();

	public abstract void showExitDialog(Activity activity);

	/**
	 * Default no-op hooks; a channel overrides only the callbacks it needs.
	 */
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
		// The context and the eventValue map are not used. Only the event type reaches PoolReport,
		// which adds the app and device fields itself.
		PoolReport.reportEventWithEventType(eventType);
	}

	public boolean enterAmout() {
		return false;
	}

	/** 渠道没有论坛 */
	public void openForum(Activity activity) {
	}

	/** 扩展接口：把游戏的参数交回给它的监听 */
	public void expansionInterface(Activity activity, String custom) {
		expansionListener.onSuccess(custom);
	}

	/** 渠道没有退出流程，直接告诉游戏退出 */
	public void exitGame(Activity activity) {
		exitListener.onExitGame();
	}

	/** 把支付成功的订单号（JSON 数组）交给 PoolPayOrderConfirmHandler 向池服务器确认 */
	public void paymentSuccess(Activity activity, String jsonQueryIdStr) {
		// Hands off to the shared confirm handler, which returns at once and sends the requests on
		// its own thread.
		PoolPayOrderConfirmHandler.getInstance().confirm(jsonQueryIdStr);
	}

	/** 渠道没有实名认证 */
	public String verifyRealName(Activity activity) {
		return "";
	}

	protected PoolLoginInfo createLoginInfo() {
		// Overridable factory, so a channel can supply its own PoolLoginInfo subclass.
		return new PoolLoginInfo();
	}

	/** 池服务器的下单地址 */
	protected String createPayCreateOrderUrl() {
		// Overridable, so a channel can point PoolPayCreateOrder at another create-order address.
		return PoolSdkConfig.getPoolServerUrl("/pool/order/create");
	}
}
