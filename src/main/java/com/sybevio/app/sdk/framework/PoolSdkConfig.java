/*
 * Loads key/value settings from a properties file in the app's assets into one static Properties
 * that every caller shares, and builds pool server addresses from them. readPoolSdkConfigData must
 * run first; before it, or if the file cannot be read, every lookup gives "".
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 池 SDK 配置：读取 assets 中的配置文件。
 */
public class PoolSdkConfig {
	private static final String CONFIG_FILE = "poolsdk_config.properties";
	private static final Properties config = new Properties();

	public static void readPoolSdkConfigData(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			config.load(in);
			in.close();
		} catch (IOException e) {
			PoolSdkLog.logError("read " + CONFIG_FILE + " error", e);
		}
	}

	/** 没有该项时返回 "" */
	public static String getConfigByKey(String key) {
		return config.getProperty(key, "");
	}

	/** 池服务器上 path 的地址，服务器由配置项 poolserver 指定 */
	static String getPoolServerUrl(String path) {
		return "https://" + getConfigByKey("poolserver") + path;
	}
}
