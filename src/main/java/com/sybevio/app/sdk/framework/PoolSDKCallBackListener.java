package com.sybevio.app.sdk.framework;

/**
 * General SDK callback that carries a numeric code and a message.
 */
public interface PoolSDKCallBackListener {
	void poolSdkCallBack(int code, String msg);
}
