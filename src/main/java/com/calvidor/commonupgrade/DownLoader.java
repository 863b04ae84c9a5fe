/*
 * Downloads an upgrade file over TCP, resuming a partial transfer, then rebuilds the target file
 * from the received packages. download stores the entity and listener in fields and starts two
 * threads: one runs downloadInner, which authenticates, connects, sends the request and appends
 * raw packages to a ".dat" file next to the target path; the other reports progress to the
 * listener every 500 ms. Once the .dat file reaches its expected length, parseTempFileData writes
 * it package by package into the target file through UpdateUtils.writeFileData and checks the MD5.
 * mRunning is shared by all threads and is cleared by stop() or by any failure, which ends both
 * the receive loop and the progress thread.
 */
package com.calvidor.commonupgrade;

import android.content.Context;
import android.util.Log;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.tcp.TcpClient;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownLoader {
	private static String TAG = "DownLoader2";
	private Context mContext;
	/**
	 * Header bytes in front of every package in the temp file; the expected temp length adds this
	 * once per package, and header bytes 20 and 21 carry the result code and the last-package
	 * flag.
	 */
	public static final int HEAD_INFORMATIOM_SIZE = 22;
	/**
	 * Payload bytes per package; parseTempFileData reads the temp file in chunks of this plus the
	 * header, 306022 bytes, and expects each read to return exactly one package.
	 */
	public static final int PACKAGE_SIZE = 306000;
	private static final int PACKAGE_DATA_LEN_START_INDEX = 2; // 包长度起始索引位
	private String mUpdateDirPath;
	private String mDownloadAddress;
	private int mDownloadPort = -1;
	private TcpClient mDownloadTcpClient = null;
	private Thread mDownloadThread = null;
	private Thread mUIThread = null;
	private UpgradeEntity mUpgradeInfo = null;
	private DownloadProgressListener mListener = null;
	/**
	 * Shared by the caller, the download thread and the progress thread; clearing it stops the
	 * receive loop and, at its next check, the progress thread.
	 */
	private volatile boolean mRunning = false;
	/**
	 * Ends the UIThread loop; stop() sets it and download() clears it again before it starts a new
	 * progress thread.
	 */
	private volatile boolean isStopChecking=false;
	/**
	 * 
	 * @param context
	 * @param downloadUrl
	 *            文件服务器下载地址
	 * @param updateDirPath
	 *            文件下载目录
	 */
	public DownLoader(Context context, String downloadUrl, String updateDirPath) {
		mContext = context;
		mUpdateDirPath = updateDirPath;
		// Expects "host:port"; without a colon strs[1] throws ArrayIndexOutOfBoundsException, and
		// a non-numeric port throws NumberFormatException.
		String[] strs = downloadUrl.split(":");
		mDownloadAddress = strs[0];
		mDownloadPort = Integer.valueOf(strs[1]);
	}

	/**
	 * 启动下载
	 * 
	 * @param upgradeInfo
	 * @param listener
	 * @return
	 */
	public boolean download(final UpgradeEntity upgradeInfo, final DownloadProgressListener listener,
			final int packType, final int version,final String targetString) {
		boolean result = false;
		// Stored before validation because UIThread reads them through these fields; the method
		// returns true only when both threads were started.
		mUpgradeInfo = upgradeInfo;
		mListener = listener;
		if (upgradeInfo != null && !UpdateUtils.isNullOrEmpty(upgradeInfo.getFilePath()) 
				&&  listener != null) {
			Logcat.d(TAG, "preparing to download, file path: " + upgradeInfo.getFilePath());
			// Closes any earlier connection and ends the earlier progress thread before the flags
			// are reset for the new run.
			stop();
			isStopChecking=false;
			mRunning = true;
			mUIThread=new UIThread();
			mUIThread.start();
			mDownloadThread = new Thread("Downloader Thread") {
				@Override
				public void run() {
					Log.d(TAG, "启动下载线程");
					downloadInner(upgradeInfo, listener, packType, version,targetString);
				}
			};
			mDownloadThread.start();
			result = true;
		} else {
			Logcat.w(TAG, "upgradeInfo or handler is null or empty");
		}
		return result;
	}

	/**
	 * 下载
	 * 
	 * @param upgradeInfo
	 * @param listener
	 */
	private void downloadInner(UpgradeEntity upgradeInfo,DownloadProgressListener listener, int packType, int version,final String targetString) {
		// Reached only if stop() ran between download() starting this thread and this check.
		if (!mRunning) {
			listener.downloadError(true);
		}else if (UpdateUtils.checkDownloadFinish(upgradeInfo)) {
			listener.downloadSuccess(true);
		}else {
			mDownloadTcpClient = new TcpClient(mDownloadAddress, mDownloadPort, 2);
			Authenticate authenticate = new Authenticate();
			boolean isAuthorization=authenticate.obtainAuthorization(mDownloadTcpClient,5);
			if (!isAuthorization) {
				Logcat.i(TAG, "  Authorization   fail");
				listener.downloadError(true);
				mRunning = false;
			}else {
				boolean isConnected = connectDownloadTcpClient(mDownloadTcpClient);
				if (!isConnected) {
					Logcat.i(TAG, "connectDownloadTcpClient fail");
					listener.downloadError(true);
					mRunning = false;
				} else{
					// A temp file that already holds the full expected length, headers included,
					// is parsed directly without a new request; otherwise the request is sent and
					// receiving resumes at the stored offset.
					if ( upgradeInfo.getmTmpDownloadedSize() == UpdateUtils.getTmplSize(upgradeInfo.getFileSize())) {
						parseTempFileData(upgradeInfo, listener);
					}else {
						byte[] fomatData = UpdateUtils.getRequestFomatData(packType, version,targetString);
						mDownloadTcpClient.send(fomatData);
						saveDataAsTemporaryFiles(mDownloadTcpClient,upgradeInfo,listener);
					}
				}
			}
		}
	}
	
	/**
	 * 连接服务器。
	 * @param mTcpClient
	 * @return
	 */
	private boolean connectDownloadTcpClient(TcpClient mTcpClient){
		boolean  result=false;
		int connectFailCount=0;
		// Retries with 500 ms pauses: failures one and two sleep, the third breaks out, so at most
		// three attempts are made; an interrupt is only logged and the loop tries again.
		while (!mTcpClient.connect(false)) {
			connectFailCount++;
			try {
				if (connectFailCount<3) {
					Thread.sleep(500);
				}else {
					result=false;
					break;
				}
			} catch (InterruptedException e) {
				Logcat.i(TAG, "DownloadThread   InterruptedException");
				e.printStackTrace();
			}	
		}
		if (connectFailCount<3) {
			result=true;
		}else {
			Logcat.e(TAG, "DownloadTcpClient connect fail");
			result=false;
		}
		return result;
	}

	/**
	 * 以临时文件保存数据
	 * @param tcpClient
	 * @param upgradeInfo
	 * @param listener
	 * @return
	 */
	private boolean saveDataAsTemporaryFiles(TcpClient tcpClient,UpgradeEntity upgradeInfo,final DownloadProgressListener listener) {
		boolean result=true;
		if (tcpClient == null) {
			// 下载失败
			listener.downloadError(true);
			mRunning = false;
			result= false;
		}else {
			try {
			InputStream is = tcpClient.getTcpClientInputStream();
			// Raw packages, headers included, go to FilePath plus ".dat"; seeking to
			// mTmpDownloadedSize appends after what an earlier run saved, so the transfer resumes
			// instead of restarting.
			RandomAccessFile tmpFile = new RandomAccessFile(upgradeInfo.getFilePath() + ".dat", "rw");
			tmpFile.seek(upgradeInfo.getmTmpDownloadedSize());
			boolean downloadFinish = UpdateUtils.checkDownloadFinish(upgradeInfo);
			if (downloadFinish) {
				listener.downloadSuccess(true);
				mRunning = false;
				return true;
			}
			
			long fileSize = upgradeInfo.getFileSize();
			long packageCount = UpdateUtils.getPackageCountFromRealityFiles(fileSize);
			// Every package carries a 22-byte header, so a 500000-byte file sent in 2 packages
			// should give a temp file of 500044 bytes; the loop ends as soon as the file reaches
			// that length.
			long tempTotalLength = fileSize + HEAD_INFORMATIOM_SIZE * packageCount;
			byte[] buffer = new byte[307200];
            // Also ends when stop() clears mRunning or when the server closes the stream and read
            // returns -1.
            while (mRunning) {
				// 如果文件的总大小等于预期大小，则跳出循环,说明数据接收完毕
            	if (tempTotalLength == tmpFile.length()) {
					Logcat.i(TAG, " 数据接收完成");
					break;
				}
				int len = is.read(buffer);
				// 连接已关闭
				if (len == -1) {
					break;
				}
				tmpFile.write(buffer, 0, len);
				// Advancing the resume offset after every write keeps it equal to the bytes on
				// disk, so a later run seeks to the right place; storing into mUpgradeInfo lets
				// the progress thread see it.
				upgradeInfo.setmTmpDownloadedSize(mUpgradeInfo.getmTmpDownloadedSize() + len);
				mUpgradeInfo = upgradeInfo;
				System.out.println("当前接收长度：=" + len);
				System.out.println("总接收长度：：=" + upgradeInfo.getmTmpDownloadedSize());
			}
			is.close();
			// Length is taken before closing; a short file is kept for resuming rather than
			// parsed.
			boolean received = tempTotalLength == tmpFile.length();
			tmpFile.close();
			// 数据未收完时不解析临时文件，保留它以便续传
			if (received) {
				parseTempFileData(upgradeInfo,listener);
			} else {
				result = downloadFailed(listener);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = downloadFailed(listener);
		} catch (IOException e) {
			e.printStackTrace();
			result = downloadFailed(listener);
		}
		}
		return result;
	}

	/**
	 * 数据未收完或接收出错（连接中断、写文件失败）：报告下载失败，停止下载时不报
	 * @return false
	 */
	private boolean downloadFailed(DownloadProgressListener listener) {
		// Stays silent when stop() already cleared mRunning, so a cancelled download is not
		// reported as an error.
		if (mRunning) {
			listener.downloadError(true);
		}
		mRunning = false;
		return false;
	}
	
	
	/**
	 * 从原始文件数据读取出原始数据
	 * @param upgradeInfo
	 * @param listener
	 */
	private synchronized void parseTempFileData(UpgradeEntity upgradeInfo,final DownloadProgressListener listener){
		 // Synchronized on this instance, so two runs cannot rebuild the target file at the same
		 // time.
		 File  apkfile;
		try {
			// A non-empty earlier target file is deleted so the append stream below starts from
			// zero instead of adding after old data.
			apkfile = new File(upgradeInfo.getFilePath());
			if (apkfile.exists()&&apkfile.length()>0) {
				apkfile.delete();
				apkfile =new File(upgradeInfo.getFilePath());
			}
			FileOutputStream fos = new FileOutputStream(apkfile, true);
			File tempFile = new File(upgradeInfo.getFilePath() + ".dat");
			FileInputStream tempIs = new FileInputStream(tempFile);
			byte[] buffer;
			
			int len = 0;
			while (true) {
				 // Each read should return one whole package, header first; a read of 22 bytes or
				 // fewer, including -1 at end of file before any last-package flag, counts as
				 // corrupt and deletes both files.
				 buffer = new byte[DownLoader.PACKAGE_SIZE + DownLoader.HEAD_INFORMATIOM_SIZE];
				 len=tempIs.read(buffer);
				 if (len>HEAD_INFORMATIOM_SIZE) {
					 //下载结果
					 int errCode = buffer[20];
						if (errCode != 0) {
							listener.downloadError(true);
							deleteErrorFile(apkfile, tempFile);
							break;
						}
					 UpdateUtils.writeFileData(buffer, fos);
					 upgradeInfo.setDownloadedSize(apkfile.length());
					 mUpgradeInfo=upgradeInfo;
					 // Header byte 21 equal to 1 marks the last package; only then is the MD5
					 // checked, removing the temp file on success and both files on mismatch.
					 if (buffer[21] == 1) {
						 boolean isSuccess = UpdateUtils.checkFileMD5(upgradeInfo, apkfile);
						 if (isSuccess) {
							listener.getDownloadProgress(100d);
							listener.downloadSuccess(true);
							UpdateUtils.deleteFile(tempFile);
						 }else {
							 deleteErrorFile(apkfile,tempFile);
							 listener.downloadError(true);
						 }
						 Logcat.i(TAG, "checkFileMD5" + String.valueOf(isSuccess));
						 break;
					}
				 }else {
					 deleteErrorFile(apkfile,tempFile);
					 listener.downloadError(true);
					 break;
				 }
			}
			fos.close();
			tempIs.close();
			// Ends the progress thread and closes the connection whatever the outcome of the loop.
			stop();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.downloadError(true);
		} catch (IOException e) {
			e.printStackTrace();
			listener.downloadError(true);
		}

	}
	
	/**
	 * Removes both the rebuilt target file and its .dat temp file.
	 */
	public void deleteErrorFile(File upgradeFile,File dat){
		UpdateUtils.deleteFile(upgradeFile);
		UpdateUtils.deleteFile(dat);
	}

	/**
	 * 停止下载线程
	 * 
	 * @return
	 */
	public boolean stop() {
		// Clearing mRunning before closing the connection means downloadFailed does not report
		// failures caused by the close; the progress thread exits after its current cycle.
		mRunning = false;
		isStopChecking=true;
		closeDownLoader(mDownloadTcpClient);
		return true;
	}
	
	
	
	private void closeDownLoader(TcpClient tcpClient) {
		if (tcpClient != null) {
			tcpClient.close();
		}
		
	}
	
	 /**
	  * Every 500 ms passes the current entity to UpdateUtils.refreshDownloadProgressBar; once
	  * mRunning is false it refreshes one last time and then exits.
	  */
	 class UIThread extends Thread{
		public void run() {
			super.run();
			Log.d(TAG, "启动刷新线程");
			while(!isStopChecking){
				try {
					UpdateUtils.refreshDownloadProgressBar(mUpgradeInfo, mListener);
					//检测是否已经停止检测
					if (!mRunning) {
						isStopChecking=true;
					}
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	} 
}
