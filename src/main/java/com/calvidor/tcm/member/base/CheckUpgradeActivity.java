/*
 * Checks for a newer app version on a background thread and hands the result to subclass hooks.
 * startUpgrade starts a CheckThread whose run gets the local version and endpoints from
 * getUpgradeData, queries UpdateManager, passes the whole reply to saveUpgradeInformation, takes
 * the first entry, compares its version with the local one and reports through updateVersion. Both
 * hooks run on that worker thread, so implementations that touch views must move to the UI thread
 * themselves.
 */
package com.calvidor.tcm.member.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.calvidor.commonupgrade.UpdateManager;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;
import com.calvidor.tcm.member.log.Logcat;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class CheckUpgradeActivity extends FragmentActivity {
	private static final String TAG = "CheckUpgradeActivity";
	private UpgradeData mUpgradeData;
	protected static final int CHECK_OVER = 10004;
	/**
	 * A Thread can be started only once, so each startUpgrade starts a new one; only the newest one,
	 * and none after onDestroy, reports through updateVersion.
	 */
	private volatile CheckThread mCheckThread = new CheckThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 判断是否是更新
	 * 
	 * @param info
	 * @return true:需要更新 false：不需要更新
	 */
	protected boolean isUpdate(UpgradeEntity info) {
		boolean updateFlag = false;
		// A null entity, which checkUpgrade returns on a failed or empty check, counts as no
		// update.
		if (info == null) {
			updateFlag = false;
			return updateFlag;
		}
		String Version = info.getVersion();
		// Reads mUpgradeData set by checkUpgrade, so this is valid only after a check has run.
		String localVersionStr = mUpgradeData.getCurrentVersion();

		int retVal = UpdateUtils.compareVersion(Version, localVersionStr);

		// Only a positive comparison result sets the flag; zero or a negative result leaves it
		// false.
		if (retVal > 0) {
			updateFlag = true;
			Logcat.i(TAG, "有新版本");
		}
		return updateFlag;
	}

	/**
	 * 检测升级
	 */
	private UpgradeEntity checkUpgrade() {
		UpgradeEntity data = null;

		// Refreshed on every check, and isUpdate later reads this same field.
		mUpgradeData = getUpgradeData();
		// 将数据添加到集合中
		List<UpgradeData> reqUpgradeData = new ArrayList<UpgradeData>();
		reqUpgradeData.add(mUpgradeData);
		UpdateManager updateManager = UpdateManager.getInstance(getApplicationContext(), mUpgradeData.getFilePath());
		try {
			List<UpgradeEntity> infoList = updateManager
					.checkUpgradeInformation(reqUpgradeData,
							mUpgradeData.getCheckUrl(),
							mUpgradeData.getDownloadUrl());
			// Saved before the null and empty test, so saveUpgradeInformation can receive null or
			// an empty list.
			saveUpgradeInformation(infoList);
			if (infoList != null && infoList.size() > 0) {
				// Only the first entry is used, which matches the one-item request built above.
				data = infoList.get(0);
				Logcat.i(TAG, data + "    :获取到的升级信息");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	protected abstract UpgradeData getUpgradeData();

	protected abstract void updateVersion(boolean isUpdate, UpgradeEntity info);

	/**
	 * 将版本信息进行保存，比如插入数据库
	 * @param infoList
	 */
	protected abstract void saveUpgradeInformation(List<UpgradeEntity> infoList);
	
	public void startUpgrade() {
		mCheckThread = new CheckThread();
		mCheckThread.start();
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCheckThread != null) {
			Handler handler = new Handler();
			handler.removeCallbacks(mCheckThread);
			// Clearing the field is what makes a running thread fail the identity check in run;
			// the network call itself still runs to completion.
			mCheckThread = null;
		}
	}

	class CheckThread extends Thread {
		public CheckThread() {
			
		}
		
		@Override
		public void run() {
			super.run();

			UpgradeEntity data = checkUpgrade();
			Logcat.i(TAG, data + "：：下载回来的信息");
			boolean isUpdate = isUpdate(data);

			// Compares against the volatile field, so this thread sees the latest write from
			// startUpgrade or onDestroy.
			if (mCheckThread == this) {
				updateVersion(isUpdate, data);
			}
		}
		
	}


}
