package com.easemob;

/**
 * Stand-in for the IM SDK's operation callback (login answers through it, on a worker thread).
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
