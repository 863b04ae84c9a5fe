/*
 * Singleton gateway to the stored AccountInfo table through ORMLite. The DAO is fetched lazily
 * from TcmDaoManager and cached in a static field until clearDao drops it, so the next access
 * fetches it again. The context is static and overwritten by every newInstance call, so the DAO is
 * built with whichever context was set last. The data methods print errors and return null or do
 * nothing, except deleteAccountInfo by user id, which throws SQLException to the caller.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calvidor.tcm.member.bean.AccountInfo;

import java.sql.SQLException;
import java.util.List;

public class AccountInfoManager {

	private static Context mContext;

	private static AccountInfoManager mAccountInfoManager;

	private static Dao<AccountInfo, Integer> mAccountInfoDao = null;

	/**
	 * Double-checked locking creates the instance once under the class lock, but the context is
	 * replaced outside the lock on every call.
	 */
	public static AccountInfoManager newInstance(Context context) {
		mContext = context;
		if (instanceIsNull()) {
			synchronized (AccountInfoManager.class) {
				if (instanceIsNull()) {
					mAccountInfoManager = new AccountInfoManager();
				}
			}
		}
		return mAccountInfoManager;
	}

	private AccountInfoManager() {

	}

	public Dao<AccountInfo, Integer> getAccountInfoDao() {
		if (daoIsNull()) {
			Dao<AccountInfo, Integer> dao = TcmDaoManager.newInstance(mContext)
					.getAccountInfoDao(mContext);
			setDao(dao);
		}
		return mAccountInfoDao;
	}

	public List<AccountInfo> getAllAccountInfo() {
		List<AccountInfo> data = null;
		try {
			// Catches any Exception, so a failure yields null rather than an empty list.
			data = getAccountInfoDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Each item is saved separately; a failed item is only printed and the loop continues, while a
	 * null list throws.
	 */
	public void saveAllAccountInfo(List<AccountInfo> data) {
		for (AccountInfo accountInfo : data) {
			saveAccountInfo(accountInfo);
		}
	}

	public void saveAccountInfo(AccountInfo accountInfo) {
		try {
			getAccountInfoDao().createOrUpdate(accountInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteAccountInfo(String loginUser) throws SQLException {
		QueryBuilder<AccountInfo, Integer> dBuilder = getAccountInfoDao()
				.queryBuilder();
		// Matches the userId column exactly; when no row matches, nothing is deleted.
		dBuilder.where().eq("userId", loginUser);
		List<AccountInfo> list = dBuilder.query();
		if ((list != null) && (list.size() > 0)) {
			getAccountInfoDao().delete(list);
		}
	}

	public void deleteAccountInfo(AccountInfo accountInfo) {
		try {
			getAccountInfoDao().delete(accountInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public AccountInfo getAccountInfoById(int id) {
		AccountInfo accountInfo = null;
		try {
			accountInfo = getAccountInfoDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return accountInfo;
	}

	private static boolean instanceIsNull() {
		return (mAccountInfoManager == null);
	}

	private static boolean daoIsNull() {
		return (mAccountInfoDao == null);
	}

	private static void setDao(Dao<AccountInfo, Integer> dao) {
		mAccountInfoDao = dao;
	}

	public static void clearDao() {
		mAccountInfoDao = null;
	}
}
