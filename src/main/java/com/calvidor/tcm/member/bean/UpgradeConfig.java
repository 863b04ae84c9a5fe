/*
 * Holds the three upgrade-server strings that ConfigDataManager writes to and reads back from
 * shared preferences, and any of them may be null.
 */
package com.calvidor.tcm.member.bean;

/**
 * 升级服务器配置: 检测更新地址、下载(目录服务)地址、工程码
 */
public class UpgradeConfig {
	private String updateUrl;
	private String downloadUrl;
	private String projectCode;

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	@Override
	public String toString() {
		// Prints all three fields, including nulls, for logging, not as a storage format.
		return "UpgradeConfig [updateUrl=" + updateUrl + ", downloadUrl="
				+ downloadUrl + ", projectCode=" + projectCode + "]";
	}
}
