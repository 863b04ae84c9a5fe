/*
 * Application subclass whose onCreate sets up logging in non-debug mode, which also installs the
 * crash handler.
 */
package com.calvidor.tcm.member.log;

import android.app.Application;

/**
 * 程序Log基础设施初始化管理<br>日志信息生成相关模块在此处进行初始化
 */
public class BaseLogApplication extends Application {


	@Override
	public void onCreate() {
		super.onCreate();
		LogMessageManager.getMessageManagerInstance(getApplicationContext())
				.init(false);
	}
}
