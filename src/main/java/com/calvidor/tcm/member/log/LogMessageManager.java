package com.calvidor.tcm.member.log;

import android.content.Context;

import java.io.File;

/**
 * Log信息操作类
 * <p>
 * 此类是日志信息初始化及信息操作的管理类
 */
public class LogMessageManager {

	/**
	 * 单实例
	 */
	private static LogMessageManager mMessageManager = null;

	/**
	 * 类文件操作用Context
	 */
	private static Context mContext = null;

	/**
	 * 实例化
	 * 
	 * @param context
	 *            Context
	 * @return LogMessageManager当前类对象
	 */
	public static LogMessageManager getMessageManagerInstance(Context context) {
		// The first caller's context wins; later calls return the same instance without updating
		// it.
		if (mMessageManager == null) {
			mMessageManager = new LogMessageManager(context);
		}
		return mMessageManager;
	}

	/**
	 * 构造函数用以确保此类只生成一个对象
	 * 
	 * @param context
	 *            Context
	 */
	private LogMessageManager(Context context) {
		mContext = context;
		// Logcat gets its context here, before init sets its mode.
		Logcat.setContext(context);// 打印日志初始化
	}

	/**
	 * Log信息管理初始化<br>
	 * 当软件启动时，要先进行此类的初始化，此后再进行此类的其它交互
	 * 
	 * @param isDebug
	 *            测试状态
	 */
	public void init(boolean isDebug) {

		// The mode is set before the crash handler is created, so crash logging already follows
		// it.
		Logcat.setModle(isDebug);
		CrashHandler.getCrashHandlerInstance(mContext);
	}

	/**
	 * 执行发送log文件的操作
	 * 
	 * @param serverUrl
	 *            服务器路径
	 */
	public void sendLogFile(String serverUrl) {
		LogFile mLogFile = LogFile.getLogFileInstance(mContext);
		File[] logfiles = mLogFile.getLogFiles();
		// Nothing more happens when the folder holds no files.
		if (logfiles.length < 1) {
			return;
		}

	}

}
