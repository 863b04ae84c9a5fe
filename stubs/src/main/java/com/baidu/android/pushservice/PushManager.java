// Stand-in for the Baidu push service SDK's PushManager: startWork binds this device to the api key
// (channel id computed from the key and the device) and delivers the bind result to the app's
// manifest-declared PushMessageReceiver; stopWork forgets the binding. No network.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PushManager {

	/** Bind error code when no api key is given. */
	private static final int ERROR_NO_API_KEY = 10001;
	/** Channel id of the current binding, null when not bound. */
	private static String sChannelId;
	private static int sRequestCount;

	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(device)) {
			device = context.getPackageName();
		}
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", PushMessageReceiver.METHOD_BIND);
		intent.putExtra("request_id", String.valueOf(++sRequestCount));
		if (TextUtils.isEmpty(apiKey)) {
			sChannelId = null;
			intent.putExtra("error_msg", ERROR_NO_API_KEY);
		} else {
			sChannelId = number("channel:" + apiKey + ":" + device);
			intent.putExtra("error_msg", 0);
			intent.putExtra("channel_id", sChannelId);
			intent.putExtra("user_id", number("user:" + device));
			intent.putExtra("app_id", number("app:" + apiKey).substring(0, 8));
		}
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		sChannelId = null;
	}

	/** A stable decimal id (up to 19 digits) derived from the text. */
	private static String number(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return new BigInteger(1, md5).shiftRight(65).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
