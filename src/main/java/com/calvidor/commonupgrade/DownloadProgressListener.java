/*
 * Callbacks that report percentage progress, success and failure; UpdateManager always passes true
 * as the flag.
 */
package com.calvidor.commonupgrade;

/**
 * 下载进度及结果的回调（在下载线程中调用）
 */
public interface DownloadProgressListener {

	/** 下载进度，百分比 0~100 */
	void getDownloadProgress(Double progress);

	void downloadSuccess(boolean flag);

	void downloadError(boolean flag);
}
