/*
 * Plain holder for one application's upgrade request values. checkUpgradeInformation reads only
 * the project code, client type, business code, name, type and current version, and it receives
 * the check and download URLs as separate arguments.
 */
package com.calvidor.mhub.virtual.upgrade.bean;

/**
 * 检测升级的请求参数
 */
public class UpgradeData {
	private String filePath; // 下载目录名
	private String upgradeClientType; // 升级端类型
	private String businessCode; // 业务码
	private String businessName; // 业务名称
	private String businessType; // 业务类型
	/**
	 * Like the other request fields, a null here leaves its key out of the request, because
	 * org.json drops a key that is put with null.
	 */
	private String currentVersion; // 当前版本
	private String projectcode; // 工程码
	private String checkUrl; // 检测更新链接
	private String downloadUrl; // 下载（目录服务器）链接

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUpgradeClientType() {
		return upgradeClientType;
	}

	public void setUpgradeClientType(String upgradeClientType) {
		this.upgradeClientType = upgradeClientType;
	}

	public String getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getProjectcode() {
		return projectcode;
	}

	public void setProjectcode(String projectcode) {
		this.projectcode = projectcode;
	}

	public String getCheckUrl() {
		return checkUrl;
	}

	public void setCheckUrl(String checkUrl) {
		this.checkUrl = checkUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
