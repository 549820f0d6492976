package com.sybevio.app.sdk.framework;

import android.content.Context;

/**
 * 设备信息；设备拒绝提供的值为 ""。
 */
public class DeviceUtil {

	public static String getDeviceModel() {
		throw new UnsupportedOperationException("part E");
	}

	public static String getDeviceManufacturer() {
		throw new UnsupportedOperationException("part E");
	}

	public static String getDeviceSystemVersion() {
		throw new UnsupportedOperationException("part E");
	}

	public static String getProvidersName(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getDeviceMacAddress(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getLocalIpAddress() {
		throw new UnsupportedOperationException("part E");
	}

	public static String getSimSerialNumber(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getAndroidID(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getScreenSize(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getTotalMemorySize(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getAvailableMemory(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getTotalInternalBlockSize() {
		throw new UnsupportedOperationException("part E");
	}

	public static String getAvailableInternalBlockSize() {
		throw new UnsupportedOperationException("part E");
	}

	public static boolean isSdcardExist() {
		throw new UnsupportedOperationException("part E");
	}

	public static long sdCardTotal() {
		throw new UnsupportedOperationException("part E");
	}

	public static long sdCardFree() {
		throw new UnsupportedOperationException("part E");
	}

	public static String formatFileSize(long size) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getNowDate() {
		throw new UnsupportedOperationException("part E");
	}
}
