package com.easemob.exceptions;

/**
 * Stand-in for the IM SDK's checked exception (thrown e.g. for a missing message attribute).
 */
public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
