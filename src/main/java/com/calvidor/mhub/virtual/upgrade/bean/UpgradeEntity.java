/*
 * Serializable description of one upgrade: its identity (id, device and business type, version,
 * file id, guid), its source, the save path, the expected size and MD5, and two progress figures.
 * DownLoader reads FilePath, FileSize and the temp-file offset from it and advances that offset as
 * data arrives, so the same object carries the resume state between download runs. Apart from
 * getDownloadedSize, every accessor only reads or writes its own field.
 */
package com.calvidor.mhub.virtual.upgrade.bean;

import com.calvidor.mhub.virtual.upgrade.log.Logcat;

import java.io.File;
import java.io.Serializable;

/**
 * 此类用于描述升级的实体
 * 
 */
public class UpgradeEntity implements Serializable {
	private int Id = 0; // id
	private int DeviceType; // 设备类型
	private int BusinessType; // 业务类型
	private String BusinessName; // 业务子类型
	private String Version; // 版本
	private String Url; // 下载地址，服务器地址
	private String Guid;
	/**
	 * Starts as an empty string rather than null.
	 */
	private String FileId = ""; // 软件Id
	private String FilePath; // 保存路径
	private long FileSize; // 软件大小
	private long DownloadedSize; // 已下载大小
	private String MD5; // 软件的MD5码
	private String Desc; // 软件描述
	private String enforceupgrade;
	private long mTmpDownloadedSize; // 临时文件的已下载大小，包括包头，用来进行TCP断点续传
	public String getEnforceupgrade() {
		return enforceupgrade;
	}

	public void setEnforceupgrade(String enforceupgrade) {
		this.enforceupgrade = enforceupgrade;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public int getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(int deviceType) {
		this.DeviceType = deviceType;
	}

	public int getBusinessType() {
		return BusinessType;
	}

	public void setBusinessType(int bizType) {
		this.BusinessType = bizType;
	}

	public String getBusinessName() {
		return BusinessName;
	}

	public void setBusinessName(String businessName) {
		this.BusinessName = businessName;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		this.Version = version;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}



	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		this.Guid = guid;
	}

	public String getFileId() {
		return FileId;
	}

	public void setFileId(String fileId) {
		this.FileId = fileId;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		this.FilePath = filePath;
	}

	public long getFileSize() {
		return FileSize;
	}

	public void setFileSize(long fileSize) {
		this.FileSize = fileSize;
	}

	/**
	 * Ignores the DownloadedSize field and measures the file at FilePath instead: -1 when no path
	 * is set, 0 when the file does not exist, otherwise its current length, which grows while data
	 * is appended to it.
	 */
	public long getDownloadedSize() {
		String path = getFilePath();
		if (null == path) {
			return -1;
		}
		File file = new File(path);
		long downloadfielsize = file.length();
		Logcat.i(UpgradeEntity.class.getSimpleName(),
				"downloadfielsize:" + downloadfielsize);
		return downloadfielsize;
	}

	/**
	 * Only stores the field, which nothing here reads except toString; getDownloadedSize does not
	 * return this value.
	 */
	public void setDownloadedSize(long downloadedSize) {
		this.DownloadedSize = downloadedSize;
	}

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String mD5) {
		this.MD5 = mD5;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		this.Desc = desc;
	}
	
	

	/**
	 * A byte offset into the .dat temp file, so it counts package headers and is larger than the
	 * matching amount of file data.
	 */
	public long getmTmpDownloadedSize() {
		return mTmpDownloadedSize;
	}

	public void setmTmpDownloadedSize(long mTmpDownloadedSize) {
		this.mTmpDownloadedSize = mTmpDownloadedSize;
	}

	@Override
	public String toString() {
		return "UpgradeEntity [Id=" + Id + ", DeviceType=" + DeviceType + ", BusinessType=" + BusinessType
				+ ", BusinessName=" + BusinessName + ", Version=" + Version + ", Url=" + Url + ", Guid=" + Guid
				+ ", FileId=" + FileId + ", FilePath=" + FilePath + ", FileSize=" + FileSize + ", DownloadedSize="
				+ DownloadedSize + ", MD5=" + MD5 + ", Desc=" + Desc + ", mTmpDownloadedSize=" + mTmpDownloadedSize
				+ ", enforceupgrade=" + enforceupgrade + "]";
	}
}
