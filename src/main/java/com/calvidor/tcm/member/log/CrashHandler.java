/*
 * Process-wide handler for uncaught exceptions, kept as a lazily created singleton whose
 * constructor registers it as the default handler and obtains the log file. On a crash it shows a
 * toast from a helper thread, then writes the error text to logcat and appends it to the log file.
 * It then waits two seconds so the toast can appear, asks MyFragmentActivityManager to finish all
 * activities, and ends the process.
 */
package com.calvidor.tcm.member.log;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.calvidor.tcm.member.manager.MyFragmentActivityManager;

/**
 * 异常信息的捕获<br>
 * 捕获后将异常信息写到文件中去。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;
	// CrashHandler实例
	private static CrashHandler mCrashHandler = null;
	// 程序的Context对象
	private Context mContext = null;
	// 异常信息日志
	private LogFile mLogFile = null;// 日志操作对象

	private Toast toast = null;

	/**
	 * 私有的构造函数，用以确保只生成一个CrashHandler实例。
	 */
	private CrashHandler(Context context) {
		mContext = context;
		// The previous default handler is read before it is replaced, so it is kept in
		// mDefaultHandler rather than lost.
		if (mDefaultHandler == null) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理类
			Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理类
		}
		if ((mLogFile == null) && (context != null)) {
			mLogFile = LogFile.getLogFileInstance(context);// 有Context参数时实例化LogFile(日志操作对象)
		}
	}

	/**
	 * 获得CrashHandler实例
	 * 
	 * @param context
	 *            Context
	 * @return CrashHandler一个CrashHandler实例
	 */
	public static CrashHandler getCrashHandlerInstance(Context context) {
		if (mCrashHandler == null) {
			mCrashHandler = new CrashHandler(context);
		}

		return mCrashHandler;
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// 显示消息
		toastMsg("很抱歉,程序出现异常,即将退出!");
		// 保存错误信息
		saveErrorInformation(ex);

		// 延时两秒关闭程序
		threadSleep(2000);
		//关闭所有类型的Activity
		MyFragmentActivityManager.newInstance(mContext).finishAllActivity();
		// 退出程序
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// 当前线程睡眠
	private void threadSleep(long sleepTime) {
		// An interrupt ends the wait early; the exception is only printed and shutdown continues.
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 *            Throwable
	 */
	private void saveErrorInformation(Throwable ex) {

		Logcat.e(TAG, "保存异常信息");
		String msg = LogMessageUtils.getErrorMsg(ex);
		Logcat.e(TAG, msg);
		// 保存到文件
		mLogFile.saveTheStringAsAFile(msg);
	}

	private void toastMsg(final String msg) {
		new Thread() {
			@Override
			public void run() {
				// The first call prepares a Looper on this new thread, because Toast needs one,
				// and Looper.loop keeps the thread alive while the toast shows; later calls only
				// replace the text of the existing toast.
				if (toast == null) {
					Looper.prepare();
					toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
					toast.show();
					Looper.loop();
				} else {
					toast.setText(msg);
				}
			}
		}.start();
	}
}
