/*
 * Date format patterns and the log file name template, whose %s LogFile fills with a date string.
 */
package com.calvidor.tcm.member.log;

/**
 * 信息常量类<br>
 * 此处存放打印日志、错误信息、传输数据用到的常量
 */
public class LogConstants {

	public static final String DATE_FORMAT_SHORT_STRING = "yyyy-MM-dd";
	public static final String DATE_FORMAT_LONG_STRING = "yyyy-MM-dd-HH-mm-ss";

	/**
	 * 输出的日志文件名(%s为日期)
	 */
	public static final String LOG_FILE_NAME = "log_%s.txt";

}
