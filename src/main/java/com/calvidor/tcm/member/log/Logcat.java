/*
 * Static switch in front of android.util.Log. Each method forwards to the matching Log level only
 * after setModle(true) and does nothing otherwise, so logging stays off until the app turns it on.
 */
package com.calvidor.tcm.member.log;

import android.content.Context;
import android.util.Log;

/**
 * 日志打印类<br>
 * 调试模式(setModle(true))下输出到系统日志，发布模式下不输出
 */
public class Logcat {

	/** 调试模式时输出日志 */
	private static boolean isDebug = false;

	/**
	 * setContext stores this value, but no method here reads it.
	 */
	private static Context mContext = null;

	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * @param debug true:调试模式，输出日志; false:发布模式，不输出
	 */
	public static void setModle(boolean debug) {
		isDebug = debug;
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			// String.valueOf turns a null message into the text null, because android.util.Log
			// throws on a null message.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
