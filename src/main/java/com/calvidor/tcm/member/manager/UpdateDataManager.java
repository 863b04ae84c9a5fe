/*
 * Stores the last UpgradeEntity by Java-serializing it, Base64-encoding the bytes without line
 * breaks and keeping the text under one key of the upgrade-config preferences file, the same file
 * that holds ConfigDataManager's upgrade keys. Reading reverses these steps. Failures in either
 * direction are only logged, and the reader always returns an object.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.mode.ConfigConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 最近一次检测到的升级信息(UpgradeEntity)的本地保存与读取
 */
public class UpdateDataManager {

	private static final String TAG = "UpdateDataManager";
	private static final String UPGRADE_ENTITY = "upgrade_entity";

	/**
	 * 保存升级信息(序列化后Base64存入ConfigConstants.UDATE_CONFIG_FILE_NAME)
	 */
	public static void saveUpdateData(Context context, UpgradeEntity upgradeEntity) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// UpgradeEntity and everything it references must be Serializable, or writeObject
			// throws and nothing is saved.
			oos.writeObject(upgradeEntity);
			oos.close();
			context.getSharedPreferences(ConfigConstants.UDATE_CONFIG_FILE_NAME,
					Context.MODE_PRIVATE).edit().putString(UPGRADE_ENTITY,
					Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			Logcat.e(TAG, "saveUpdateData: " + e);
		}
	}

	/**
	 * 读取保存的升级信息
	 * 
	 * @return 未保存(或无法读取)时返回一个没有版本信息的UpgradeEntity，不返回null
	 */
	public static UpgradeEntity getUpdateData(Context context) {
		String data = context.getSharedPreferences(ConfigConstants.UDATE_CONFIG_FILE_NAME,
				Context.MODE_PRIVATE).getString(UPGRADE_ENTITY, null);
		if (!TextUtils.isEmpty(data)) {
			try {
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
						Base64.decode(data, Base64.NO_WRAP)));
				Object object = ois.readObject();
				ois.close();
				// A stored null or an object of another class fails this check and falls through
				// to the empty default.
				if (object instanceof UpgradeEntity) {
					return (UpgradeEntity) object;
				}
			} catch (Exception e) {
				Logcat.e(TAG, "getUpdateData: " + e);
			}
		}
		// Missing, undecodable and mismatched data all end here, so callers get an object whose
		// fields hold their defaults.
		return new UpgradeEntity();
	}
}
