/*
 * A checked exception whose message is always "invalid number".
 */
package com.calvidor.tcm.member.util;

/**
 * 数值无效(如不存在的年份、月份)时抛出
 */
public class InvalidNumberException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidNumberException() {
		super("invalid number");
	}
}
