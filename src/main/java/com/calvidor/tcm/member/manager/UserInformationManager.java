/*
 * Stores and reads UserInformation rows through a DAO that is fetched once from TcmDaoManager and
 * cached in a static field until TcmDaoManager.close() clears it. Reads return null on
 * SQLException instead of throwing. Saving one user first deletes any rows with the same UserId,
 * so that path keeps one row per user.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calvidor.tcm.member.bean.UserInformation;

import java.sql.SQLException;
import java.util.List;

/**
 * 用户信息管理类
 */
public class UserInformationManager {

	private static UserInformationManager mUserInformationManager;
	private static Dao<UserInformation, Integer> mUserInformationDao;
	
	private static Context mContext;
	
	/**
	 * The Context is replaced on every call, and the DAO is fetched with whichever Context is
	 * current at that time.
	 */
	public static UserInformationManager newInstance(Context context) {
		mContext = context;
		if (instanceIsNull()) {
			synchronized (UserInformationManager.class) {
				if (instanceIsNull()) {
					mUserInformationManager = new UserInformationManager();
				}
			}
		}
		return mUserInformationManager;
	}
	
	private UserInformationManager() {
	
	}

	/**
	 * get dao of UserInformation
	 * @return Dao<UserInformation, Integer>
	 */
	public synchronized Dao<UserInformation, Integer> getUserInformationDao() {
		// After clearDao(), the next call fetches a DAO from the helper that TcmDaoManager
		// currently holds.
		if (mUserInformationDao == null) {
			mUserInformationDao = TcmDaoManager.newInstance(mContext).getUserInformationDao(mContext);
		}
		return mUserInformationDao;
	}

	/**
	 * get all user information data
	 * @return List<UserInformation> or null
	 */
	public List<UserInformation> getAllUserInformationData() {
		List<UserInformation> data = null;
		try {
			data = getUserInformationDao().queryForAll();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * save all user information data
	 * @param allDatas
	 */
	public void saveAllUserInformationData(List<UserInformation> allDatas) {

		try {
			// Inserts every item. Existing rows with the same user ids are not removed first,
			// unlike in saveUserInformation.
			getUserInformationDao().create(allDatas);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * get user information data by id
	 * @param id
	 * @return UserInformation
	 */
	public UserInformation getUserInformationDataById(int id) {
		UserInformation UserInformationData = null;
		try {
			UserInformationData = getUserInformationDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return UserInformationData;
	}

	/**
	 * get user information by user id
	 * @param userId
	 * @return UserInformation or null
	 */
	public UserInformation getUserInformationByUserId(String userId) {
		try {

			QueryBuilder<UserInformation, Integer> builder = getUserInformationDao().queryBuilder();
			Where<UserInformation, Integer> where = builder.where();
			where.eq("UserId", userId);
			List<UserInformation> list = builder.query();
			// Several rows with the same UserId can exist through saveAllUserInformationData. Only
			// the first row returned is used, and no match gives null.
			if(list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * save user information
	 * @param userInformation
	 */
	public void saveUserInformation(UserInformation userInformation) {

		try {
			// If the delete throws, the create is skipped and the error is only printed, so the
			// old rows stay.
			deleteUserInformation(userInformation.getUserId());
			getUserInformationDao().create(userInformation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * delete user information
	 * @param userId
	 */
	public void deleteUserInformation(String userId) throws Exception {
		// Unlike the other methods, this one passes errors to the caller; when nothing matches,
		// nothing is deleted.
		QueryBuilder<UserInformation, Integer> builder = getUserInformationDao().queryBuilder();
		Where<UserInformation, Integer> where = builder.where();
		where.eq("UserId", userId);
		List<UserInformation> list = builder.query();
		if (list != null && list.size() > 0) {
			getUserInformationDao().delete(list);
		}
	}
	
	public static boolean instanceIsNull() {
		return mUserInformationManager == null;
	}
	
	public static void clearDao() {
		mUserInformationDao = null;
	}
}
