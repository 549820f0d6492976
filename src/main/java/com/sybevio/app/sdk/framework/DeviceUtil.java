/*
 * Reads device facts as strings for reporting: model, OS version, operator, hardware and network
 * identifiers, screen, memory and storage. Identifier getters turn null results, and
 * SecurityException where it is caught, into an empty string. Byte counts go through
 * formatFileSize, except for the SD card methods, which return raw bytes and 0 when no card is
 * mounted.
 */
package com.sybevio.app.sdk.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 设备信息；设备拒绝提供的值为 ""。
 */
public class DeviceUtil {

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 运营商名称 */
	public static String getProvidersName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm.getSimOperatorName();
		return name == null ? "" : name;
	}

	public static String getDeviceMacAddress(Context context) {
		try {
			// Fetched through the application Context, which Android recommends for WIFI_SERVICE
			// to avoid holding an Activity. The catch covers a missing permission.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 第一个非回环的 IPv4 地址，没有时为 "" */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are scanned in enumeration order and the first non-loopback
			// IPv4 address is returned, so on a device with several networks the result depends on
			// that order. IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list the interfaces is logged and falls through to the empty result.
			PoolSdkLog.logError("getLocalIpAddress", e);
		}
		return "";
	}

	public static String getSimSerialNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String serial = tm.getSimSerialNumber();
			return serial == null ? "" : serial;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 宽*高，像素 */
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width comes first in the current orientation, for example "1080*2400" in portrait and
		// "2400*1080" in landscape.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getTotalMemorySize(Context context) {
		return formatFileSize(memoryInfo(context).totalMem);
	}

	public static String getAvailableMemory(Context context) {
		return formatFileSize(memoryInfo(context).availMem);
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// getMemoryInfo fills the passed object in place, which is why a fresh MemoryInfo is
		// created and returned.
		return info;
	}

	public static String getTotalInternalBlockSize() {
		// getDataDirectory is the internal data partition. A new StatFs is built on each call, so
		// the figure is current.
		return formatFileSize(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
	}

	public static String getAvailableInternalBlockSize() {
		return formatFileSize(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
	}

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD 卡总字节数，没有 SD 卡时为 0 */
	public static long sdCardTotal() {
		// The mount check comes first so StatFs is built only for a mounted card; the result is 0
		// otherwise.
		return isSdcardExist() ? sdCard().getTotalBytes() : 0;
	}

	/** SD 卡可用字节数，没有 SD 卡时为 0 */
	public static long sdCardFree() {
		return isSdcardExist() ? sdCard().getAvailableBytes() : 0;
	}

	private static StatFs sdCard() {
		File dir = Environment.getExternalStorageDirectory();
		return new StatFs(dir.getPath());
	}

	/** 字节数写成 B / KB / MB / GB */
	public static String formatFileSize(long size) {
		// The thresholds are powers of 1024: 1536 gives "1.50KB" and 3221225472 gives "3.00GB".
		// Locale.US keeps '.' as the decimal mark.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	public static String getNowDate() {
		// Uses the local time zone, and Locale.US keeps the digits ASCII on every device.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
