/*
 * Opens the platform's share chooser with plain text taken from the "text" field of a JSON string;
 * optString gives "" when the field is missing, and JSON that does not parse is only logged, with
 * no chooser shown.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享：用系统分享面板分享 JSON 中的 "text"。
 */
public class PoolSdkShare {

	/** callbackFunction 是游戏的回调编号；系统分享面板不返回结果，不回调 */
	public static void openShareSDK(Activity activity, String jsonString, int callbackFunction) {
		try {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, new JSONObject(jsonString).optString("text"));
			activity.startActivity(Intent.createChooser(send, null));
		} catch (JSONException e) {
			PoolSdkLog.logError("openShareSDK " + jsonString, e);
		}
	}
}
