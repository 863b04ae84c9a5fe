/*
 * Enum of fixed lowercase words for log and data keys; each constant carries its text, which
 * getValue returns.
 */
package com.calvidor.tcm.member.log;

/**
 * 信息常量类<br>
 * 此处存放打印日志、错误信息、传输数据用到的常量
 */
public enum LogConstantsString {

	/**
	 * 数据传递常用词
	 */
	DATA("data"), 
	BEAN("bean"), 
	INTENT("intent"),
	BUNDLE("bundle"),	
	ACTION("action"),
	
	/**
	 * 时间常用词
	 */
	DATE("date"),
	TIME("time"),
	SECOND("second"),
	MINUTE("minute"),
	HOUR("hour"),
	
	/**
	 * 行业词
	 */
	KEYWORDS_1("keywords_1"),
	KEYWORDS_2("keywords_2"),
	KEYWORDS_3("keywords_3"),
	KEYWORDS_4("keywords_4"),
	KEYWORDS_5("keywords_5");
	
	private String value;

	private LogConstantsString(String value) {
		this.value = value;
	}

	/**
	 * 返回打印日志的名词对应字符
	 * 
	 * @return 日志命名用的字符
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * For DATA this gives CommonConstantsString{value='data'}, while getValue returns only the
	 * bare text.
	 */
	@Override
	public String toString() {
		return "CommonConstantsString{" + "value='" + value + '\'' + '}';
	}

}
