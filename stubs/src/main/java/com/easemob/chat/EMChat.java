package com.easemob.chat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the IM SDK's entry point: app key, debug logging and the login state. No network.
 */
public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	Context appContext;
	String appkey;
	boolean debugMode;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		log("init, app key " + appkey);
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	void log(String msg) {
		if (debugMode) {
			Log.d("EMChat", msg);
		}
	}
}
