// Stand-in for the szxys common RPC client library's logger: writes to android.util.Log.
package com.android.szxys.common.log;

import android.util.Log;

public class Logcat {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
