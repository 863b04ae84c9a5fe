package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.chat.EMChat;

/**
 * Stand-in for the chat UI library's controller: initialises the IM stand-in once per application.
 */
public class EaseUI {
	private static final EaseUI INSTANCE = new EaseUI();
	private Context appContext;

	public static EaseUI getInstance() {
		return INSTANCE;
	}

	/** @return true when this call initialised the IM service for the context's application */
	public synchronized boolean init(Context context) {
		Context app = context.getApplicationContext();
		if (app == appContext) {
			return false;
		}
		appContext = app;
		EMChat.getInstance().init(app);
		return true;
	}
}
