/*
 * Lazily created singleton that appends log text to one file in the app's cache directory.
 * Directory and file name are computed once in the constructor, so every write in the process goes
 * to the file named from the date string taken at that first call. The first write to an empty or
 * absent file adds a header of timestamp and device information; later writes add only a timestamp
 * before the text.
 */
package com.calvidor.tcm.member.log;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 日志文件的操作工具类<br>
 * LogMessageUtils.getErrorMsg(ex)获得异常信息
 */
public class LogFile {

	// Log操作对象
	private static LogFile mLogFile = null;
	private static Context mContext = null;
	// 日志文件名称
	private String fileName = null;
	// 生成文件的路径
	private String filePath = null;

	private LogFile(Context context) {
		mContext = context;
		filePath = getFilePath(context);
		fileName = getFileName();
	}

	/**
	 * 实例化
	 * 
	 * @param context
	 *            Context
	 * @return LogFile日志文件对象
	 */
	public static LogFile getLogFileInstance(Context context) {
		// The static context is replaced on every call, even when the instance exists, so device
		// information comes from the latest context.
		mContext = context;
		if (mLogFile == null) {
			mLogFile = new LogFile(mContext);
		}
		return mLogFile;
	}

	// 获取文件名称
	private String getFileName() {
		return String.format(LogConstants.LOG_FILE_NAME, LogMessageUtils
				.getCurrentDateString(false));
	}

	/**
	 * 获得log的存储路径
	 * 
	 * @param context
	 *            Context
	 * @return 缓存目录路径(外部缓存不可用时为内部缓存)
	 */
	public String getFilePath(Context context) {
		// External cache is preferred, with internal cache used when it is unavailable; a null
		// context yields a null path.
		String filePath = null;
		if (context != null) {

			File cacheFile = context.getExternalCacheDir();
			if (cacheFile == null) {
				cacheFile = context.getCacheDir();
			}
			filePath = cacheFile.getAbsolutePath();
		}
		return filePath;
	}

	/**
	 * 保存Log信息
	 * 
	 * @param str
	 *            输入文本(规范的文本)
	 * @return 成功或失败
	 */
	public boolean saveTheStringAsAFile(String str) {
		boolean bResult = false;
		String outPutStr;
		try {
			// 生成日志文件的名称
			String path = filePath + File.separator + fileName;
			File file = new File(path);
			// File.length also returns 0 for a missing file, so the first write gets the device
			// header.
			if (file.length() == 0) {
				outPutStr = LogMessageUtils.getCurrentDateString(true)
						+ LogMessageUtils.getDeviceInformation(mContext)
						+ "\n\n" + str;
			} else {
				outPutStr = LogMessageUtils.getCurrentDateString(true) + str
						+ "\n\n";
			}
			// 创建日志文件
			FileOutputStream trace = new FileOutputStream(file, true);
			try {
				// 生成日志文件
				trace.write((outPutStr + "\n").getBytes("UTF-8"));
				trace.flush();
			} finally {
				// 关闭数据流，写入失败时也关闭
				trace.close();
			}
			bResult = true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * 获得指定位置中的所有文件
	 * 
	 * @return 文件列表
	 */
	public File[] getLogFiles() {
		// Lists every entry in the cache directory, not just log files; listFiles returns null
		// when the path is not a readable directory.
		File rootFolder = new File(filePath);
		return rootFolder.listFiles();
	}

}
