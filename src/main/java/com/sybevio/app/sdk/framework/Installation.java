/*
 * Returns a random UUID kept for each install. The first call writes it as UTF-8 to an
 * INSTALLATION file in the app's files directory, and every call then reads that file back. The
 * method is synchronized so two calls in one process cannot both create the file; an I/O error is
 * logged and gives "".
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 设备 id：第一次用到时生成，保存在应用 files 目录的文件中，以后都读这个文件。
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	public static synchronized String reportDeviceId(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			FileInputStream in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int n = in.read(bytes);
			in.close();
			// Math.max covers read returning -1 for an empty file.
			return new String(bytes, 0, Math.max(n, 0), "UTF-8");
		} catch (IOException e) {
			PoolSdkLog.logError("reportDeviceId", e);
			return "";
		}
	}
}
