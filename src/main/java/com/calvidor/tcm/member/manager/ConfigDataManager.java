/*
 * Reads and writes app configuration in three private SharedPreferences files: ids and hospital
 * info, upgrade-server settings, and web API endpoints. One instance serves the whole process, and
 * every call to newInstance rebinds it to the caller's application context when one exists. Every
 * save uses commit(), which writes synchronously and blocks the calling thread until the data is
 * on disk. Getters differ on missing data: ids and the upgrade config come back null, while the
 * web API config comes back with empty strings.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calvidor.tcm.member.bean.HospitalInfo;
import com.calvidor.tcm.member.bean.UpgradeConfig;
import com.calvidor.tcm.member.bean.WebApiConfig;
import com.calvidor.tcm.member.mode.ConfigConstants;

/**
 * 本地配置信息管理: 医院id、用户id、医院信息(ConfigConstants.CONFIG_FILE_NAME)，
 * 升级配置(ConfigConstants.UDATE_CONFIG_FILE_NAME)，web api配置(ConfigConstants.WEB_CONFIG_FILE_NAME)
 */
public class ConfigDataManager {

	private static final String HOSPITAL_INFO = "hospital_info";
	private static final String UPDATE_URL = "updateUrl";
	private static final String DOWNLOAD_URL = "downloadUrl";
	private static final String PROJECT_CODE = "projectCode";
	private static final String OAUTH_API = "TCMOAuthAPI";
	private static final String IM_API = "TCMIMAPI";
	private static final String DOCTOR_URL = "TCMDoctorUrl";
	private static final String MEMBER_URL = "TCMMemberUrl";

	private static ConfigDataManager mConfigDataManager;

	private Context mContext;

	public static synchronized ConfigDataManager newInstance(Context context) {
		if (mConfigDataManager == null) {
			mConfigDataManager = new ConfigDataManager();
		}
		// The context is replaced on every call, even when the singleton already exists. The given
		// context is kept only when it has no application context.
		mConfigDataManager.mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		return mConfigDataManager;
	}

	private ConfigDataManager() {
	}

	/**
	 * MODE_PRIVATE limits the file to this app. The framework caches each file, so repeated
	 * lookups return the same SharedPreferences object.
	 */
	private SharedPreferences sp(String fileName) {
		return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void saveHospitalId(String hospitalId) {
		sp(ConfigConstants.CONFIG_FILE_NAME).edit()
				.putString(ConfigConstants.HOSPITAL_ID, hospitalId).commit();
	}

	/**
	 * @return 医院id，未保存时为null
	 */
	public String getHospitalId() {
		return sp(ConfigConstants.CONFIG_FILE_NAME).getString(ConfigConstants.HOSPITAL_ID, null);
	}

	public void saveUserId(String userId) {
		sp(ConfigConstants.CONFIG_FILE_NAME).edit()
				.putString(ConfigConstants.USER_ID, userId).commit();
	}

	/**
	 * @return 当前用户id，未保存时为null
	 */
	public String getUserId() {
		return sp(ConfigConstants.CONFIG_FILE_NAME).getString(ConfigConstants.USER_ID, null);
	}

	public void saveHospitalInfo(HospitalInfo hospitalInfo) {
		// Stored as fastjson text under hospital_info. No getter in this class reads it back, so
		// any reader must parse the same JSON.
		sp(ConfigConstants.CONFIG_FILE_NAME).edit()
				.putString(HOSPITAL_INFO, JSON.toJSONString(hospitalInfo)).commit();
	}

	public void saveUpgradeConfig(UpgradeConfig config) {
		// config must be non-null. All three fields overwrite their keys in one commit.
		sp(ConfigConstants.UDATE_CONFIG_FILE_NAME).edit()
				.putString(UPDATE_URL, config.getUpdateUrl())
				.putString(DOWNLOAD_URL, config.getDownloadUrl())
				.putString(PROJECT_CODE, config.getProjectCode()).commit();
	}

	/**
	 * @return 保存的升级配置，未保存时为null
	 */
	public UpgradeConfig getUpgradeConfig() {
		SharedPreferences sp = sp(ConfigConstants.UDATE_CONFIG_FILE_NAME);
		// Returns null only when none of the three keys exists. If any one was saved, the missing
		// ones come back as null fields. Example: saving a config whose downloadUrl is null
		// removes that key, because putString with null acts as a removal, yet the config is still
		// returned.
		if (!sp.contains(UPDATE_URL) && !sp.contains(DOWNLOAD_URL)
				&& !sp.contains(PROJECT_CODE)) {
			return null;
		}
		UpgradeConfig config = new UpgradeConfig();
		config.setUpdateUrl(sp.getString(UPDATE_URL, null));
		config.setDownloadUrl(sp.getString(DOWNLOAD_URL, null));
		config.setProjectCode(sp.getString(PROJECT_CODE, null));
		return config;
	}

	public void saveWebApiConfig(WebApiConfig config) {
		sp(ConfigConstants.WEB_CONFIG_FILE_NAME).edit()
				.putString(OAUTH_API, config.getTCMOAuthAPI())
				.putString(IM_API, config.getTCMIMAPI())
				.putString(DOCTOR_URL, config.getTCMDoctorUrl())
				.putString(MEMBER_URL, config.getTCMMemberUrl()).commit();
	}

	/**
	 * @return 保存的web api配置；未保存时为各项为空串的配置，不返回null
	 */
	public WebApiConfig getWebApiConfig() {
		SharedPreferences sp = sp(ConfigConstants.WEB_CONFIG_FILE_NAME);
		// Missing keys become empty strings, so callers must test for emptiness, not null.
		return new WebApiConfig(sp.getString(OAUTH_API, ""), sp.getString(IM_API, ""),
				sp.getString(DOCTOR_URL, ""), sp.getString(MEMBER_URL, ""));
	}
}
