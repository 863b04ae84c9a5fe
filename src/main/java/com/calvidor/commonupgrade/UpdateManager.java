/*
 * Runs an upgrade in two stages. checkUpgradeInformation posts the caller's version data as JSON
 * and turns the answer into UpgradeEntity items, each with a local target path. download then asks
 * the directory URL for a file-server address on a new thread and hands that address and the
 * entity to a DownLoader. The singleton shares the context, directory name, current DownLoader and
 * a stop flag across these calls. stopDownload may run on any thread to cancel a running or
 * pending download.
 */
package com.calvidor.commonupgrade;

import android.content.Context;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 升级管理：检测升级（HTTP，JSON），向目录服务器获取文件服务器地址，交给 DownLoader 通过TCP下载。
 *
 * 检测请求 POST checkUrl：{"Items":[{"ProjectCode","UpgradeClientType","BusinessCode","BusinessName","BusinessType","CurrentVersion"}]}
 * 应答：{"ErrorCode":0,"ErrorMsg":"","Items":[{"Id","DeviceType","BusinessType","BusinessName","Version","Guid","FileId","FileSize","MD5","Desc","enforceupgrade"}]}
 * 目录请求 POST downloadUrl：{"Type":"FileServer"}；应答：{"ErrorCode":0,"ErrorMsg":"","FileServer":"地址:端口"}
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/** 文件请求的包类型及协议版本 */
	private static final int FILE_REQUEST_TYPE = 3;
	private static final int FILE_REQUEST_VERSION = 1;
	private static final int HTTP_TIMEOUT = 10000;
	/**
	 * There is one shared instance, and getInstance replaces its context and directory name on
	 * every call, so the latest caller's dirName decides where later checks place files.
	 */
	private static UpdateManager sInstance;
	private Context mContext;
	private String mDirName;
	private DownLoader mDownLoader;
	/**
	 * Volatile because stopDownload sets it on the caller's thread while the download thread reads
	 * it at each checkpoint.
	 */
	private volatile boolean mStopped;

	private UpdateManager() {
	}

	/**
	 * @param dirName 下载目录名（应用文件目录下）
	 */
	public static synchronized UpdateManager getInstance(Context context, String dirName) {
		if (sInstance == null) {
			sInstance = new UpdateManager();
		}
		sInstance.mContext = context.getApplicationContext();
		sInstance.mDirName = dirName;
		return sInstance;
	}

	/**
	 * 检测升级（阻塞，在工作线程中调用）
	 * @return 服务器应答的升级信息，每条带本地保存路径；请求失败返回 null
	 */
	public List<UpgradeEntity> checkUpgradeInformation(List<UpgradeData> upgradeDatas, String checkUrl, String downloadUrl)
			throws UnsupportedEncodingException, JSONException {
		JSONArray items = new JSONArray();
		for (UpgradeData data : upgradeDatas) {
			JSONObject item = new JSONObject();
			item.put("ProjectCode", data.getProjectcode());
			item.put("UpgradeClientType", data.getUpgradeClientType());
			item.put("BusinessCode", data.getBusinessCode());
			item.put("BusinessName", data.getBusinessName());
			item.put("BusinessType", data.getBusinessType());
			item.put("CurrentVersion", data.getCurrentVersion());
			items.put(item);
		}
		String answerText;
		try {
			// A network failure or a non-200 status returns null; a malformed answer body escapes
			// as JSONException from the parse below.
			answerText = post(checkUrl, new JSONObject().put("Items", items).toString().getBytes("UTF-8"));
		} catch (IOException e) {
			Logcat.e(TAG, "check upgrade fail: " + e);
			return null;
		}
		Logcat.i(TAG, "check answer: " + answerText);
		List<UpgradeEntity> result = new ArrayList<UpgradeEntity>();
		JSONObject answer = new JSONObject(answerText);
		// A missing ErrorCode counts as -1, so both an error answer and an answer without the code
		// give an empty list rather than null.
		if (answer.optInt("ErrorCode", -1) != 0) {
			Logcat.w(TAG, "check upgrade error: " + answer.optString("ErrorMsg"));
			return result;
		}
		JSONArray answerItems = answer.optJSONArray("Items");
		File dir = new File(getStorageRoot(), mDirName);
		for (int i = 0; answerItems != null && i < answerItems.length(); i++) {
			JSONObject o = answerItems.getJSONObject(i);
			UpgradeEntity entity = new UpgradeEntity();
			entity.setId(o.optInt("Id"));
			entity.setDeviceType(o.optInt("DeviceType"));
			entity.setBusinessType(o.optInt("BusinessType"));
			entity.setBusinessName(o.optString("BusinessName"));
			// Version, FileId, FileSize and MD5 are read with get*, so one item lacking any of
			// them throws JSONException and fails the whole check. The other fields fall back to 0
			// or an empty string.
			entity.setVersion(o.getString("Version"));
			entity.setGuid(o.optString("Guid"));
			entity.setFileId(o.getString("FileId"));
			entity.setFileSize(o.getLong("FileSize"));
			entity.setMD5(o.getString("MD5"));
			entity.setDesc(o.optString("Desc"));
			entity.setEnforceupgrade(o.optString("enforceupgrade"));
			entity.setUrl(downloadUrl);
			// The file is named by version, e.g. Version 2.1.0 gives <storage
			// root>/<dirName>/2.1.0.apk.
			entity.setFilePath(new File(dir, entity.getVersion() + ".apk").getAbsolutePath());
			result.add(entity);
		}
		return result;
	}

	/**
	 * 开始下载，立即返回；在下载线程中向目录服务器获取文件服务器地址后由 DownLoader 下载
	 * @param downloadUrl 目录服务器地址
	 */
	public void download(final UpgradeEntity upgradeEntity, final DownloadProgressListener listener, final String downloadUrl) {
		// Any earlier download is cancelled first, and the flag is cleared afterwards so the new
		// thread does not start out stopped.
		stopDownload();
		mStopped = false;
		new Thread("UpdateManager download") {
			@Override
			public void run() {
				String fileServer = null;
				try {
					JSONObject answer = new JSONObject(post(downloadUrl, new JSONObject().put("Type", "FileServer").toString().getBytes("UTF-8")));
					if (answer.optInt("ErrorCode", -1) == 0) {
						fileServer = answer.getString("FileServer");
					} else {
						Logcat.w(TAG, "directory error: " + answer.optString("ErrorMsg"));
					}
				} catch (IOException e) {
					Logcat.e(TAG, "directory request fail: " + e);
				} catch (JSONException e) {
					Logcat.e(TAG, "directory answer: " + e);
				}
				// A stop during the directory request ends the thread quietly, without an error
				// callback.
				if (mStopped) {
					return;
				}
				// A directory failure, a null entity or an empty path each report
				// downloadError(true).
				if (fileServer == null || upgradeEntity == null || UpdateUtils.isNullOrEmpty(upgradeEntity.getFilePath())) {
					listener.downloadError(true);
					return;
				}
				File file = new File(upgradeEntity.getFilePath());
				file.getParentFile().mkdirs();
				// Zero downloaded bytes means a fresh start, so a leftover temporary file such as
				// 2.1.0.apk.dat is deleted first.
				if (upgradeEntity.getmTmpDownloadedSize() == 0) {
					// 未续传时丢弃上次中断留下的临时文件
					UpdateUtils.deleteFile(new File(file.getPath() + ".dat"));
				}
				Logcat.i(TAG, "file server: " + fileServer);
				// The flag is checked again under the same lock stopDownload uses, so a stop that
				// lands after the earlier check cannot miss the DownLoader created here.
				synchronized (UpdateManager.this) {
					if (mStopped) {
						return;
					}
					mDownLoader = new DownLoader(mContext, fileServer, file.getParent());
					// Only a false return is turned into an error here; other outcomes are left to
					// the listener calls DownLoader makes.
					if (!mDownLoader.download(upgradeEntity, listener, FILE_REQUEST_TYPE, FILE_REQUEST_VERSION, upgradeEntity.getFileId())) {
						listener.downloadError(true);
					}
				}
			}
		}.start();
	}

	public void stopDownload() {
		mStopped = true;
		DownLoader downLoader;
		// The DownLoader is taken and cleared under the lock, then stopped outside it.
		synchronized (this) {
			downLoader = mDownLoader;
			mDownLoader = null;
		}
		if (downLoader != null) {
			downLoader.stop();
		}
	}

	/** 外部存储的应用文件目录，不可用时为内部文件目录 */
	private File getStorageRoot() {
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback to internal storage.
		File root = mContext.getExternalFilesDir(null);
		return root != null ? root : mContext.getFilesDir();
	}

	private static String post(String url, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// Any status other than 200 is thrown as an IOException carrying the code, so callers
			// treat it like a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws.
			conn.disconnect();
		}
	}
}
