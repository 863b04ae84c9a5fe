/*
 * Builds text pieces for log entries: the full stack trace of a throwable, the current time in one
 * of two LogConstants formats, and a newline-separated block of app and device details. All
 * methods are static and keep no state.
 */
package com.calvidor.tcm.member.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志信息工具类: 异常信息、当前时间、设备信息
 */
public class LogMessageUtils {

	/**
	 * 获得异常信息(含cause的堆栈)
	 */
	public static String getErrorMsg(Throwable ex) {
		// A null throwable gives an empty string rather than the text null.
		if (ex == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// printStackTrace also writes each cause and suppressed exception, so the result holds the
		// whole chain.
		ex.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}

	/**
	 * 当前时间
	 * 
	 * @param isLong
	 *            true:LogConstants.DATE_FORMAT_LONG_STRING; false:LogConstants.DATE_FORMAT_SHORT_STRING
	 */
	public static String getCurrentDateString(boolean isLong) {
		String format = isLong ? LogConstants.DATE_FORMAT_LONG_STRING
				: LogConstants.DATE_FORMAT_SHORT_STRING;
		// A new SimpleDateFormat is created on each call, so no instance of that non-thread-safe
		// class is shared between threads. The default locale follows the device.
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}

	/**
	 * 设备及软件版本信息(每项一行)
	 */
	public static String getDeviceInformation(Context context) {
		// The leading newline puts the block on its own lines after whatever text it is appended
		// to.
		StringBuilder sb = new StringBuilder("\n");
		if (context != null) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				sb.append("package=").append(info.packageName).append('\n');
				sb.append("versionName=").append(info.versionName).append('\n');
				sb.append("versionCode=").append(info.versionCode).append('\n');
			} catch (Exception e) {
				sb.append("package=").append(context.getPackageName()).append('\n');
			}
		}
		sb.append("brand=").append(Build.BRAND).append('\n');
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("device=").append(Build.DEVICE).append('\n');
		// Produces a line of the form android=<release> (sdk <level>).
		sb.append("android=").append(Build.VERSION.RELEASE).append(" (sdk ")
				.append(Build.VERSION.SDK_INT).append(")\n");
		return sb.toString();
	}
}
