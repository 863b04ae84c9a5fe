/*
 * Keeps one static Toast built on the application context, so repeated calls replace the visible
 * text instead of stacking new toasts.
 */
package com.calvidor.tcm.member.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示: 连续提示时复用同一个Toast，只更新文字
 */
public class MyToast {

	private static Toast mToast;

	public static void showToast(Context context, String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
