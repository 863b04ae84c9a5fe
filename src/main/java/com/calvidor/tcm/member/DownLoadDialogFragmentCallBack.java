/*
 * Callbacks the host of DownLoadDialogFragment implements to learn whether the download failed,
 * finished or was cancelled.
 */
package com.calvidor.tcm.member;

public interface DownLoadDialogFragmentCallBack {

	public void downloadError();
	
	public void downloadFinish();
	
	public void downloadCancel();
		
}
