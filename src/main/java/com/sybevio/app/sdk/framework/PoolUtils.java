package com.sybevio.app.sdk.framework;

import android.content.Context;

public class PoolUtils {
	public static boolean isLandscape = false;

	public static void AdaptMultipleLanguages(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getManifestMeta(Context context, String name) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getIMEI(Context context) {
		throw new UnsupportedOperationException("part E");
	}
}
